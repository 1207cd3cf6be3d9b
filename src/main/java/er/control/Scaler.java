package er.control;

import er.Project;
import er.util.PropertyUtilities;
import er.view.DrawingField;
import er.view.Navigator;
import er.view.diagram.Component;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.geom.Point2D;

import javax.swing.JSlider;

/**
 * Singleton that sets the diagram zoom in percent through the slider. Does nothing until a slider
 * is set.
 */
public class Scaler extends MouseAdapter {

  // Singleton
  private static Scaler instance = new Scaler();
  private JSlider scaleSlider;

  private Scaler() {
  }

  public static Scaler getInstance() {
    return instance;
  }

  public void setScaleSlider(JSlider scaleSlider) {
    this.scaleSlider = scaleSlider;
  }

  /**
   * perCent is relative to the slider value; setScaleSize clamps the result.
   */
  public void increaseScaleSize(int perCent) {
    if (scaleSlider != null)
      setScaleSize(scaleSlider.getValue() + perCent);
  }

  /**
   * Zooms so the whole diagram fits the view. With scale 100, default 100, a view of 800x600 and a
   * diagram of 1600x900: q = min(0.5, 0.667) = 0.5, which gives 50, then 42 after the trim.
   */
  public void fit() {
    if (scaleSlider != null) {
      // get current project or return
      Project project =
          DrawingField.getInstance().getCurrentProject();
      if (project != null) {
        // get default size
        int defaultSize = Integer.parseInt(PropertyUtilities.getConfig(
            "size.default"));
        // get current size of diagram, stored to model
        int scaleSize = project.getModel().getScaleSize();

        // get view port visible area
        Rectangle viewBounds = project.getViewPort().getBounds();
        // get bounds of painting diagram
        Rectangle diagramBounds = project.getDiagram().getRenderer().getBounds();

        // get maximal-possible ratios by width and by height
        double wq = viewBounds.getWidth() / diagramBounds.getWidth();
        double hq = viewBounds.getHeight() / diagramBounds.getHeight();

        // calculate minimal ratio
        double q = Math.min(wq, hq);
        // recalculate scale percent according new ratio
        int newScaleSize = (int)Math.round(scaleSize * q * 100.d / defaultSize);
        // a little trimming to nice look-and-feel
        newScaleSize -= 8;

        // setting to model
        setScaleSize(newScaleSize);
      }
    }
  }

  /**
   * Clamps perCent to the configured limits and stores the model size perCent * default / 100, in
   * integer math: 150% of 20 gives 30.
   */
  public void setScaleSize(int perCent) {
    if (scaleSlider != null) {
      // get current project or return
      Project project =
          DrawingField.getInstance().getCurrentProject();
      if (project != null) {
        // get predefined values from conf for scaling level limits
        int min = Integer.parseInt(PropertyUtilities.getConfig(
            "size.min%"));
        int max = Integer.parseInt(PropertyUtilities.getConfig(
            "size.max%"));
        perCent = Math.min(Math.max(perCent, min), max);

        int defaultSize = Integer.parseInt(PropertyUtilities.getConfig(
            "size.default"));

        // denying custom repainting, let now scrolling
        project.getDiagram().setWaitForDrawing(true);

        // view bounds for center it later
        Rectangle viewBounds = project.getViewPort().getViewBounds();
        // scale size of model
        int newScaleSize = perCent * defaultSize / 100;
        double q = (double)newScaleSize / project.getModel().getScaleSize(); // size now

        // some math tricks
        Point2D center =
            new Point2D.Double(viewBounds.getCenterX() * q, viewBounds.getCenterY() * q);

        // save actual size
        project.getModel().setScaleSize(newScaleSize);

        // The slider shows the clamped value, not the one asked for.
        scaleSlider.setValue(perCent);

        // trim hands of viewport
        project.getViewPort().trim();
        // center to previous position
        project.getViewPort().center(center);

        // if some components should move on diagram,
        // so know about scaling...
        // (only floating components should use this)
        Component c = Adder.getInstance().getComponentToAdd(true);
        if (c != null)
          c.modelChanged(null);

        // recover repainting flag
        project.getDiagram().setWaitForDrawing(false);

        Navigator.getInstance().actualize();
      }
    }
  }
}
