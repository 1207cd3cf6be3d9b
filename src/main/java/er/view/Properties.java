/*
 * Shows one property editor for the current project. A component's editor appears when a component
 * is focused, or when exactly one is selected and a component was clicked; otherwise the diagram's
 * editor appears. Model changes and change events both lead to stateChanged, which removes the
 * previously shown editor and adds a fresh one, so the panel holds at most one child. The border
 * title is re-read on locale changes.
 */
package er.view;

import er.Project;
import er.model.ComponentModel;
import er.model.DiagramModel;
import er.util.Locale;
import er.util.PropertyUtilities;
import er.util.ViewUpdater;
import er.view.diagram.Component;
import er.view.properties.ComponentProperties;
import er.view.properties.DiagramProperties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Properties extends JPanel implements ViewUpdater.ModelListener, ChangeListener {
  
  private static Properties instance = new Properties();
  
  private Properties () {    
    setBackground(new Color(Integer.parseInt(PropertyUtilities.getConfig("color.background"), 16)));
    setLayout(new BorderLayout());
    // Kept in a final local so the locale listener can retitle the same border.
    final TitledBorder border = new TitledBorder(PropertyUtilities.getMessage("label.properties"));
    border.setTitleColor(new Color(Integer.parseInt(PropertyUtilities
        .getConfig("color.foreground"), 16)));
    Locale.addLocaleListener(new Locale.LocaleListener() {
      @Override
      public void localeChanged(Locale.LocaleChangeEvent e) {
        border.setTitle(PropertyUtilities.getMessage("label.properties"));
        repaint();
      }
    });
    setBorder(border);
    int width = Integer.parseInt(PropertyUtilities.getConfig(
        "size.width." + this.getClass().getSimpleName()));
    int height = Integer.parseInt(PropertyUtilities
        .getConfig("size.height." + this.getClass().getSimpleName()));
    Dimension dim = new Dimension(width, height);
    setMinimumSize(dim);    
    setPreferredSize(dim);
  }
  
  public static Properties getInstance () {
    return instance;    
  }
  
  /**
   * Adds without removing, relying on stateChanged having removed the previous editor so only one
   * child remains.
   */
  public void showComponentProperties (ComponentModel model) {
    add(ComponentProperties.getComponentProperties(model));
    validate();
    repaint();
  }
  
  public void showDiagramProperties (DiagramModel model) {
    add(DiagramProperties.getDiagramProperties(model));
    validate();
    repaint();
  }
  
  /**
   * @see ViewUpdater.ModelListener#modelChanged(ViewUpdater.ModelChangeEvent)
   */
  @Override
  public void modelChanged(ViewUpdater.ModelChangeEvent mce) {
    // Passes null, which is harmless because stateChanged never reads its event.
    stateChanged(null);
  }
  
  /**
   * @see ChangeListener#stateChanged(ChangeEvent)
   */
  @Override
  public void stateChanged(ChangeEvent e) {
    // Drops the earlier editor first; with no project open the panel stays empty.
    if (getComponentCount() > 0) {
      remove(0);
    }
    Project project = DrawingField.getInstance().getCurrentProject();
    Component component = null;
    if (project != null) {
      component = project.getMarker().getFocusedComponent();
      // With nothing focused, zero or several selections show the diagram; exactly one selection
      // falls back to the clicked component, and to the diagram again if none was clicked.
      if (component == null && project.getMarker().getSelectedComponents().size() != 1) {
        showDiagramProperties(project.getModel());
      } else {
        if (component == null) {
          component = project.getMarker().getClickedComponent();
        }
        if (component == null) {
          showDiagramProperties(project.getModel());
        } else {
          showComponentProperties(component.getModel());
        }
      }
    }
  }
  
}
