package er.control;

import er.Project;

import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.concurrent.locks.LockSupport;

/**
 *
 * This class provides a basic interface for the view.
 * The interface can be used as interface between the models and there views.
 *
 */
public class ActionControl {

    /**
     * list of listeners for the repaint events
     */
    private ArrayList<ActionListener> listeners;

    /**
     * While waitForChanges is true, redraw requests are only recorded in changed.
     */
    private Boolean waitForChanges;
    private boolean changed;

    private Project project;


    /**
     * creates the new action handler for the project
     */
    public ActionControl(Project project) {
        this.project = project;
        listeners = new ArrayList<ActionListener>();
        waitForChanges= false;
    }

    /**
     * adds a new listener to the list of listeners
     */
    public boolean addActionListener(ActionListener listener) {
        return listeners.add(listener);
    }

    /**
     * removes a listener from the list
     */
    public boolean removeActionListener(ActionListener listener) {
        return listeners.remove(listener);
    }

    public void holdBackChanges() {
        waitForChanges = true;
    }

    /**
     * This ends the hold; exactly one redraw is made if any request arrived during it.
     */
    public void checkForChanges() {
        waitForChanges = false;
        if (changed) {
            mustRedraw();
        }
    }

    public boolean isWaitForChanges() {
        return waitForChanges;
    }

    /**
     * wird verwendet um benachrichtigt zu neuzeichnen
     */
    public void mustPaint(Graphics g) {
        // A paint while changes are pending triggers the deferred redraw.
        if (changed) {
            System.out.println("debug2AWT changed draw\n");
            mustRedraw();
        } else {
            System.out.println("debug2AWT draw\n");            
        }
    }

    /**
     * calls all listeners to redraw the model
     */
    public void mustRedraw() {
        if (!waitForChanges) {
            changed = false;
            // The painter paints at once and its thread is woken; then every listener gets a null
            // event.
            Painter.getInstance().instantPaint();
            LockSupport.unpark(Painter.getInstance());
            // The index loop reads size() on each pass, so listeners added during notification are
            // called as well.
            for (int i = 0; i < listeners.size(); i++) {
                ActionListener listener = listeners.get(i);
                listener.actionPerformed(null);
            }
        } else {
            changed = true;
        }

    }
}
