/*
 * Turns a diagram into derived forms. Eliminating the selected generalization, or all of them,
 * yields a model that is wrapped in a new Project; each entity of that Project gets its edge
 * docking refreshed before the Project is made current. The SQL methods build a script from either
 * a diagram model or an XML document, getting a fresh ModelTransformer from ModelOperatorFactory
 * on each call. Failures are printed to the error stream; the elimination methods also show an
 * error dialog and return without switching project, and the SQL methods return null.
 */
package er.control;

import er.Project;
import er.model.ComponentModel;
import er.model.DiagramModel;
import er.model.Generalization;
import er.model.GeneralizationEdgeModel;
import er.model.operators.ModelOperatorFactory;
import er.model.operators.ModelTransformer;
import er.model.operators.ModelTransformerException;
import er.util.PropertyUtilities;
import er.view.MainFrame;
import er.view.diagram.Component;
import er.view.diagram.Entity;

import java.util.Iterator;

import javax.swing.JOptionPane;

import org.jdom.Document;

public class Transformer {
  // Singleton
  private static Transformer instance = new Transformer();

  private Transformer() {
  }

  public static Transformer getInstance() {
    return instance;
  }

  /**
   * Does nothing when the project is null or no generalization can be found from the clicked
   * component.
   */
  public void transformSingle(Project project) {
    if (project != null) {
      DiagramModel diagram = project.getModel();
      // transform marked generalization
      Generalization g = getSelectedGeneralization(project);
      if (g != null) {
        try {
        // Rebinds diagram to the model the transformer returns, which the new Project below is
        // built from.
        diagram =
          ModelOperatorFactory.newInstance().createModelTransformer().
                  eliminateGeneralization(diagram, g);
        } catch (ModelTransformerException exc) {
          exc.printStackTrace();
          JOptionPane.showMessageDialog(MainFrame.getInstance(),
              PropertyUtilities.getMessage("message.transformation_failed"),
              PropertyUtilities.getMessage("menu.transform"), JOptionPane.ERROR_MESSAGE);
          // Returning here keeps the current project shown.
          return;
        }

        Project dummy = new Project(diagram);
        Iterator<Entity> i = dummy.getDiagram().getEntities().iterator();
        while (i.hasNext()) {
          // force repainting edges
          Entity entity = i.next();
          // Done for each entity so edges are docked against the transformed model before the
          // Project is shown.
          entity.actualizeEdgeDocking(null);
        }

        // show project
        Project.setCurrentProject(dummy);
      }
    }
  }

  /**
   * The clicked component is either a generalization itself, or a generalization edge whose owning
   * spot is returned; anything else yields null.
   */
  public Generalization getSelectedGeneralization(Project project) {
    if (project != null) {
      // get selected component
      Component c = project.getMarker().getClickedComponent();
      if (c != null) {
        ComponentModel model = c.getModel();
        // return it's model as Generalization looking for
        if (model instanceof Generalization)
          return (Generalization) model;
        // else return it's aggregating generalization model
        else if (model instanceof GeneralizationEdgeModel)
          return ((GeneralizationEdgeModel)model).getGeneralizationSpot();
      }
    }

    return null;
  }

  /**
   * Same flow as transformSingle, but every generalization is eliminated and no selection is
   * needed.
   */
  public void transformAll(Project project) {
    if (project != null) {
      DiagramModel diagram = project.getModel();
      try {
        diagram =
          ModelOperatorFactory.newInstance().createModelTransformer().
                  eliminateGeneralizations(diagram);
      } catch (ModelTransformerException exc) {
        exc.printStackTrace();
        JOptionPane.showMessageDialog(MainFrame.getInstance(),
            PropertyUtilities.getMessage("message.transformation_failed"),
            PropertyUtilities.getMessage("menu.transform"), JOptionPane.ERROR_MESSAGE);
        return;
      }

      Project dummy = new Project(diagram);
      Iterator<Entity> i = dummy.getDiagram().getEntities().iterator();
      while (i.hasNext()) {
        // force repainting edges
        Entity entity = i.next();
        entity.actualizeEdgeDocking(null);
      }

      // show project
      Project.setCurrentProject(dummy);
    }
  }

  /**
   * An empty string means no input, while null means the transformation failed.
   */
  public String transformToSQL(DiagramModel diagram, ModelTransformer.SQLDialect dialect,
                               boolean autoKeys, boolean delimitedIdentifiers, int lastStep) {
    if (diagram == null)
      return "";

    try {
      ModelTransformer t = ModelOperatorFactory.newInstance().createModelTransformer();
      return t.createSQL(diagram, dialect, autoKeys, delimitedIdentifiers, lastStep);
    }
    catch (ModelTransformerException exc) {
      exc.printStackTrace();
    }

    // null: the transformation failed
    return null;
  }

  /**
   * Same contract as the model overload, taking the diagram as an XML document.
   */
  public String transformToSQL(Document diagram, ModelTransformer.SQLDialect dialect, boolean autoKeys,
                               boolean delimitedIdentifiers, int lastStep) {
    if (diagram == null)
      return "";

    try {
      ModelTransformer t = ModelOperatorFactory.newInstance().createModelTransformer();
      return t.createSQL(diagram, dialect, autoKeys, delimitedIdentifiers, lastStep);
    }
    catch (ModelTransformerException exc) {
      exc.printStackTrace();
    }

    // null: the transformation failed
    return null;
  }
}
