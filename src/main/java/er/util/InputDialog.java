/*
 * Shows a modal or modeless, undecorated text-editing dialog and returns the edited text, or the
 * text it opened with when the user cancels. The static getInput helpers build a dialog, preload
 * its text and call get, which stores the starting text in a second text area, shows the dialog
 * and reads the main area afterwards. The OK button and the close-window path both dispose the
 * dialog. Cancel and closing first copy the stored text back, so get then returns the original
 * text.
 */
package er.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

/**
 * Simple text input dialog.
 */
public class InputDialog extends JDialog {
    /**
     * Simple method to open a dialog and return the text. This method blocks till the user selects the action. You should
     * remember that this method creates a modal dialog.
     * 
     * @param owner
     * @param title
     * @param initialText
     * @return
     */
    public static String getInput(Frame owner, String title, String initialText) {
        // A dialog built by the two-argument constructor is modal, so this call blocks inside get
        // until OK or Cancel disposes the dialog.
        InputDialog dialog = new InputDialog(owner, title);
        
        dialog.setText(initialText);
        return dialog.get();
    }

    /**
     * Simple method to open a dialog and return the text. This method blocks till the action is selected by the user if the
     * dialog is modal.
     * 
     * @param owner
     * @param title
     * @param initialText
     * @param modal
     * @return
     */
    public static String getInput(Frame owner, String title, String initialText, boolean modal) {
        // With modal false, get's setVisible returns at once, so the result is the initial text
        // rather than anything the user types later.
        InputDialog dialog = new InputDialog(owner, title, modal);
        
        dialog.setText(initialText);
        return dialog.get();
    }
    
    private JTextArea area = new JTextArea();
    // text before updated.
    private JTextArea cache = new JTextArea();
    
    public InputDialog(Frame owner, String title) {
        this(owner, title, true);
    }
    
    /**
     * Components must be added before setLocationRelativeTo at the end, and the fixed 300x300 size
     * is set first so the centring uses the final bounds.
     */
    public InputDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        super.setLayout(new BorderLayout());
        ((JPanel) getContentPane()).setBorder(new TitledBorder(title));
        
        setResizable(false);
        
        setUndecorated(true);
        getContentPane().setBackground(Color.white);
        setSize(300, 300);
        
        // The listener reads the area field only when the event fires, so it sees the text area
        // that is reassigned below.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                area.setText(cache.getText());
            }            
        }); //WindowListener
        
        area = new JTextArea();
        area.setOpaque(false);
        area.setFont(getFont());
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        
        JScrollPane scroll = new JScrollPane(area);
        scroll.setOpaque(false);
        add(scroll, BorderLayout.CENTER);
        
        JPanel buttons = new JPanel(new GridLayout(1, 2));
        buttons.setOpaque(false);
        
        JButton ok = new JButton(PropertyUtilities.getMessage("label.ok"));
        ok.setOpaque(false);
        ok.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        }); //ActionListener            
        
        JButton cancel = new JButton(PropertyUtilities.getMessage("label.cancel"));
        cancel.setOpaque(false);
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                area.setText(cache.getText());
                dispose();
            }
        }); //ActionListener
        
        buttons.add(ok);
        buttons.add(cancel);
        
        add(buttons, BorderLayout.SOUTH);
        // The dialog is undecorated, so it has no title bar; dragging with the left mouse button
        // is the only way to move it.
        WindowDragger dragger = new WindowDragger(this, new int[]{MouseEvent.BUTTON1});
        dragger.start();
        
        setLocationRelativeTo(owner);
    } //InputDialog
    
    /**
     * The cache snapshot must be taken before setVisible, because Cancel and window closing
     * restore exactly this text; for a modal dialog the return line runs only after dispose.
     */
    public String get() {
        cache.setText(area.getText());
        setVisible(true);
        return area.getText();
    }
    
    public String getText() {
        return area.getText();
    }
    
    public void setText(String text) {
        area.setText(text);
    }
    
    public static void main(String args[]) {
        final JFrame frame = new JFrame("FRAME");
        frame.setResizable(false);
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        
        JButton button = new JButton("Open dialog");
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println(getInput(frame, "Title", "initial text"));
            }
        });
        frame.add(button);
        
        frame.pack();
        
        Util.centerWindow(frame);
        
        frame.setVisible(true);
    }
} //class InputDialog
