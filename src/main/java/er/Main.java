/*
 * Starts the application on the main thread. It raises thread priority, prepares the user
 * directory, picks the default locale from the configured language and checks the Java version. It
 * then chooses a look and feel from the arguments, starts the painter and shows the main frame
 * with a fresh project. A minimum-priority background thread then round-trips a blank model
 * through serializer and builder and runs the transformer on it. Shutdown exits only once every
 * open project has been removed.
 */
package er;

import er.control.Painter;
import er.model.operators.ModelOperatorFactory;
import er.util.PropertyUtilities;
import er.util.Util;
import er.view.DrawingField;
import er.view.MainFrame;
import er.view.SQLGeneratorDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 *
 * starts the program
 *
 */

public class Main {
    
    /**
     * starts up the whole application. reads the configured language, sets the look and feel
     * and starts the main window.
     * 
     */
    public static void main(String[] args) {
        try{                
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            
            Util.initUserDir();

            System.out.println("program started");

            // The hook runs when the JVM exits, including through the System.exit calls here and
            // in shutdown.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {                                                            
                    System.out.println("program ended");
                }
            });


            // Only "en" or "de" change the default locale; a missing or other value keeps the
            // platform default. It is set before the version warning below fetches its message.
            String language = PropertyUtilities.getConfig("language");
            if (language != null) {
                if (language.equals(Locale.ENGLISH.getLanguage())) {
                    Locale.setDefault(Locale.ENGLISH);
                } else if (language.equals(Locale.GERMAN.getLanguage())) {
                    Locale.setDefault(Locale.GERMAN);
                }
            } 

            // The user is asked only when the version check fails; any answer other than Yes,
            // including closing the dialog, exits with status 1.
            if(!Util.checkJavaVersion() &&
               JOptionPane.showConfirmDialog(null, PropertyUtilities.getMessage("message.wrong_java_version"),"",JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    System.exit(1);                
            }   
            
            // With "noNative" as the first argument the Java look and feel is used directly;
            // otherwise Windows is tried, then Mac, with Java as the fallback when both return
            // false.
            if (args != null && args.length > 0) { //load the standard-lookAndFeel
                if (args[0].equals("noNative")) {
                    Util.setJavaLookAndFeel();
                } else {
                    // An argument equal to this fixed string is handed to SQLGeneratorDialog;
                    // look-and-feel selection then continues as for any other argument that is not
                    // "noNative".
                    if(args[0].equals("\u00f6o9npu,i")) {   
                        SQLGeneratorDialog.setString(args[0]);
                    }
                    if (!(Util.setWindowsLookAndFeel() || Util.setMacLookAndFeel())) {
                        Util.setJavaLookAndFeel();
                    }
                }
            } else {
                if (!(Util.setWindowsLookAndFeel() || Util.setMacLookAndFeel())) {
                    Util.setJavaLookAndFeel();
                }
            }

            // Started first because ActionControl.mustRedraw calls and unparks this same painter
            // thread.
            Painter.getInstance().start();

            MainFrame prog = MainFrame.getInstance();

            //create new project
            Project.setCurrentProject(new Project());

            // setCurrentProject above already registered the project and gave it to the drawing
            // field; focus then goes to the drawing field so it gets keyboard input.
            prog.setVisible(true);
            DrawingField.getInstance().requestFocusInWindow();        
            
            //do some stuff in an own Thread
            new Thread() {

                @Override
                public void run() {
                    // Results are discarded; each stage catches and prints its own failure, so a
                    // broken serializer does not stop the transformer test.
                    try {
                        //do additional initializations in another low priority thread
                        setPriority(Thread.MIN_PRIORITY);
                        new JFileChooser();    
                        Project project = new Project();

                        //test serializer
                            try{
                                // The serializer writes into memory and the builder reads the same
                                // bytes back.
                                ByteArrayOutputStream  output = new ByteArrayOutputStream ();
                                ModelOperatorFactory.newInstance().createModelSerializer().serialize(project.getModel(), output);
                                
                                //test builder
                                ByteArrayInputStream input = new ByteArrayInputStream(output.toByteArray());
                                ModelOperatorFactory.newInstance().createModelBuilder().buildDiagram(input);
                                
                            } catch (Exception e){
                                e.printStackTrace();
                            }

                        //test transformer
                        try {                        
                            ModelOperatorFactory.newInstance().createModelTransformer().eliminateGeneralizations(project.getModel());
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            // Startup errors are only printed; main then returns without exiting.
            e.printStackTrace();                
        }

    }

    /**
     * removeAllProjects makes each project current in turn and keeps going after a refusal.
     */
    public static void shutdown() {
        if(Project.removeAllProjects()) {
            System.exit(0);
        } else {
            // If any project stays open, there is no exit; the caller gets a ShutdownException,
            // which is unchecked because it extends NullPointerException.
            throw new ShutdownException();
        }
    }

    static class ShutdownException extends NullPointerException {}
}
