/*
 * Adapts RadialGradientPaint to a constructor taking a centre, a radius vector and two colours;
 * both Paint methods delegate to the wrapped paint.
 */
package er.util;

import java.awt.Color;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

/**
 * Paint with pointColor at (x, y), blending to backgroundColor at the distance |radius| and beyond.
 */
public class RoundGradientPaint implements Paint {

  private RadialGradientPaint paint;

  public RoundGradientPaint(double x, double y, Color pointColor, Point2D radius, Color backgroundColor) {
    // Only the length of radius counts, so (3, 4) gives 5. A zero vector gives radius 0, which
    // RadialGradientPaint rejects with IllegalArgumentException. NO_CYCLE keeps backgroundColor
    // beyond the circle.
    paint = new RadialGradientPaint(new Point2D.Double(x, y), (float) radius.distance(0, 0),
            new float[] { 0f, 1f }, new Color[] { pointColor, backgroundColor },
            MultipleGradientPaint.CycleMethod.NO_CYCLE);
  }

  public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
          AffineTransform xform, RenderingHints hints) {
    return paint.createContext(cm, deviceBounds, userBounds, xform, hints);
  }

  public int getTransparency() {
    return paint.getTransparency();
  }
}
