/*
 * Single shared panel that hosts the current project's DiagramView inside a border titled with the
 * project. setProject swaps the hosted view, moves one model listener from the old model to the
 * new one, and refreshes other shared views. The listener renames the border whenever the model's
 * name changes. The panel stays hidden until a project is set and is hidden again when the project
 * is cleared.
 */
package er.view;

import er.Project;
import er.control.Adder;
import er.control.ModelChecker;
import er.util.PropertyUtilities;
import er.util.ViewUpdater;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class DrawingField extends JPanel {

    /**
     * Created when the class is initialized, so the configured colors must be readable by then.
     */
    private static DrawingField instance = new DrawingField();

    private DrawingField() {
        super(new BorderLayout());
        setBackground(new Color(Integer.parseInt(PropertyUtilities
                .getConfig("color.background"),16)));
        setForeground(new Color(Integer.parseInt(PropertyUtilities
                .getConfig("color.foreground"),16)));
        border = new TitledBorder("");
        border.setTitleColor(new Color(Integer.parseInt(PropertyUtilities
                .getConfig("color.foreground"),16)));
        // Empty padding of 7, 2, 3 and 2 pixels (top, left, bottom, right) outside the titled
        // border.
        EmptyBorder emptyBorder = new EmptyBorder(7, 2, 3, 2);
        setBorder(new CompoundBorder(emptyBorder, border));
        listener = new ViewUpdater.ModelListener() {

            @Override
            public void modelChanged(ViewUpdater.ModelChangeEvent changeEvent) {
                String name = currentProject.getModel().getName();
                // Repaints only when the name actually differs from the current title.
                if (!border.getTitle().equals(name)) {
                    border.setTitle(name);
                    repaint();
                }
            }
        };
        setVisible(false);
    }

    private ViewUpdater.ModelListener listener;

    public static DrawingField getInstance() {
        return instance;
    }

    public synchronized void setProject(Project project, boolean newFlag) {
        // Detaches the previous viewport and listener so the old model no longer renames this
        // border.
        if (currentProject != null) {
            remove(currentProject.getViewPort());
            currentProject.getModel().removeModelListener(listener);
        } else if (project != null) {
            // first call
            Elements.getInstance().setEnabled(true);
        }
        // A null project clears the title, disables element tools, cancels adding and hides this
        // panel and the error summary.
        currentProject = project;
        if (currentProject == null) {
            border.setTitle("");
            Elements.getInstance().setEnabled(false);
            Adder.getInstance().cancel();
            setVisible(false);
            ErrorSummaryFrame.getInstance().setVisible(false);
        } else {
            if (!isVisible()) {
                setVisible(true);
            }
            add(currentProject.getViewPort(), BorderLayout.CENTER);
            border.setTitle(currentProject.toString());
            currentProject.getModel().addModelListener(listener);
            // The layout is validated before centering because center and trim read the diagram's
            // laid-out bounds through getViewBounds.
            invalidate();
            validate();
            // Only new projects are scrolled so the center of their drawn content is in the middle
            // of the view.
            if (newFlag) {
                Rectangle diagramBounds = currentProject.getDiagram()
                        .getRenderer().getBounds();
                Point point = new Point(
                        (int) Math.round(diagramBounds.getCenterX()),
                        (int) Math.round(diagramBounds.getCenterY()));
                currentProject.getViewPort().center(point);
                currentProject.getViewPort().trim();
            }
            requestFocusInWindow();
            repaint();
            ModelChecker.getInstance().autoCheck(project.getModel());
        }
        // These refreshes run both when a project is set and when it is cleared.
        Menu.getInstance().repaint();
        Navigator.getInstance().actualize();
        Properties.getInstance().modelChanged(null);
        Adder.getInstance();
    }

    private TitledBorder border;

    private Project currentProject;

    public Project getCurrentProject() {
        return currentProject;
    }
}
