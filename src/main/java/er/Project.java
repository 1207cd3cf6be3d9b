package er;

import er.control.ActionControl;
import er.control.CursorControl;
import er.control.History;
import er.control.IO;
import er.control.Marker;
import er.control.Mover;
import er.control.SelectionBox;
import er.model.DiagramModel;
import er.model.operators.ModelOperatorFactory;
import er.view.DiagramView;
import er.view.DrawingField;
import er.view.IconBar;
import er.view.MainFrame;
import er.view.diagram.Diagram;

import java.util.ArrayList;
import java.util.Collection;

/**
 *
 * This class represents a project and handles static things of a project.
 * A project is a part of the workspace.
 *
 */
public class Project {

    //the static list of open projects
    private static ArrayList<Project> projects = new ArrayList<Project>();

    /**
     * the index of the current project in the list of projects,
     * -1 if there is no current project
     */
    private static int pointer = -1;

    /**
     * adds a new project
     * @param project is the new project
     * @return true the project was added
     */
    public static boolean addProject(Project project) {
        boolean b;
        // All static state is guarded by the monitor of the projects list; nested calls such as
        // setCurrentProject to addProject re-enter the same lock.
        synchronized (projects) {
            b = projects.add(project);
            if (b) {
                // The first project added becomes current by moving the pointer from -1 to 0;
                // later additions keep the pointer.
                if (pointer < 0) {
                    pointer = 0;
                }
                IconBar.getInstance().actualizeDiagramChooser();
            }
        }
        return b;
    }

    /**
     * removes the project if its IO agrees to close it
     * @return true: the project was removed, false: the project was not removed
     */
    public static boolean removeProject(Project project) {
        synchronized (projects) {
            // Nothing changes unless IO.checkClose returns true and the project is in the list.
            if (project.getIo().checkClose() && projects.contains(project)) {
                int index = projects.indexOf(project);
                if (index < pointer) {
                    // The removed project lies before the current one, so the pointer steps back
                    // to keep the same project. E.g. 3 projects, pointer 2, remove index 0: min(1,
                    // 1) = 1.
                    pointer = Math.min(Math.max(pointer - 1, 0), projects.size() - 2);
                    boolean b = projects.remove(project);
                    IconBar.getInstance().actualizeDiagramChooser();
                    return b;
                } else if (index == pointer) {
                    // The previous project becomes current, or the first one if index 0 was
                    // removed. size() - 2 is the last index after removal; with one project it
                    // gives -1, so no project is current. E.g. size 1: min(0, -1) = -1.
                    pointer = Math.min(Math.max(pointer - 1, 0), projects.size() - 2);
                    boolean b = projects.remove(project);
                    if (pointer < 0) {
                        Project.setCurrentProject(null);
                    } else {
                        Project.setCurrentProject(projects.get(pointer));
                    }
                    IconBar.getInstance().actualizeDiagramChooser();
                    return b;
                } else {
                    boolean b = projects.remove(project);
                    IconBar.getInstance().actualizeDiagramChooser();
                    return b;
                }
            } else {
                return false;
            }

        }
    }

    public static boolean removeCurrentProject() {
        synchronized (projects) {
            return removeProject(Project.getCurrentProject());
        }
    }

    public static boolean removeAllProjects() {
        synchronized (projects) {
            boolean r = true;
            // Each project is made current and repainted before IO is asked about closing it.
            // After a successful removal, i-- revisits the index, which now holds the next
            // project. Projects that refuse stay open, and the result is then false.
            for (int i = 0; i < projects.size(); i++) {
                setCurrentProject(i);
                MainFrame.getInstance().repaint();
                if (removeProject(projects.get(i))) {
                    i--;
                } else {
                    r = false;
                }
            }
            return r;
        }
    }


    /**
     * A project not yet in the list is added and passed on with newFlag true. A null project
     * leaves the pointer as it is but is still passed to the drawing field.
     */
    public static void setCurrentProject(Project project) {
        synchronized (projects) {
            boolean newFlag = false;
            if (project != null) {
                if (!projects.contains(project)) {
                    addProject(project);
                    newFlag = true;
                }
                pointer = projects.indexOf(project);
                IconBar.getInstance().actualizeDiagramChooser();
            }
            DrawingField.getInstance().setProject(project, newFlag);
            MainFrame.getInstance().refreshTitle();
        }
    }

    public static void setCurrentProject(int index) {
        synchronized (projects) {
            setCurrentProject(projects.get(index));
        }
    }

    /**
     * Returns a copy of the list of all projects as collection 
     * @return a collection of all projects
     */
    public static Collection<Project> getAllProjects() {
        synchronized (projects) {            
            // A copy is returned so callers can iterate without holding the lock.
            return new ArrayList<Project>(projects);
        }
    }

    /**
     * Returns the current project 
     * @return the current project or null if there is none
     */
    public static Project getCurrentProject() {
        synchronized (projects) {
            if (pointer >= 0 && pointer < projects.size()) {
                return projects.get(pointer);
            } else {
                return null;
            }
        }
    }



    //the model of this project (it includes all information about the diagram)
    private DiagramModel model;

    private Diagram diagram;

    private DiagramView viewPort;

    private ActionControl actionControl;

    private Marker marker;

    private Mover mover;

    private SelectionBox selector;

    private CursorControl cursorControl;

    private History history;

    private IO io;

    /**
     * the constructor creates a new project with a newly built model
     */
    public Project() {

        this(ModelOperatorFactory.newInstance().createModelBuilder().buildDiagram());
    }

    /**
     * the constructor create a new project and sets the model to the delivered model
     * @param model the model for the project
     */
    public Project(DiagramModel model) {
        
        // Each helper receives this partly built project and sees only the fields assigned above
        // it. The view is actualized before the marker exists.
        this.model = model;
        this.actionControl = new ActionControl(this);
        this.io = new IO(this);
        this.history = new History(this);
        this.mover = new Mover(this);
        this.selector = new SelectionBox(this);
        this.diagram = new Diagram(this);
        this.cursorControl = new CursorControl(this);
        this.viewPort = new DiagramView(this);
        this.viewPort.actualize();
        this.marker = new Marker(this);



    }


    public Project(Project copy) {
        // Only the model is copied; history, IO and view are created fresh for the copy.
        this(copy.model.copy());
    }

    public Project copy() {
        return new Project(this);
    }

    /**
     * Returns the model of the project
     * @return the model
     */
    public DiagramModel getModel() {
        return model;
    }

    public Diagram getDiagram() {
        return diagram;
    }

    public Marker getMarker() {
        return marker;
    }

    public Mover getMover() {
        return mover;
    }

    public SelectionBox getSelector() {
        return selector;
    }

    public DiagramView getViewPort() {
        return viewPort;
    }

    public History getHistory() {
        return history;
    }

    public IO getIo() {
        return io;
    }

    public ActionControl getActionControl() {
        return actionControl;
    }

    public CursorControl getCursorControl() {
        return cursorControl;
    }

    @Override
    public String toString() {
        String name = model.getName();
        // A trailing * marks a project whose history reports changes, e.g. "shop*".
        if (history.isModified()) {
            name += "*";
        }
        return name;
    }
}
