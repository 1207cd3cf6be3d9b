package er.view.diagram.rendering;

import er.view.diagram.SpecializationEdge;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;

/**
 * Draws a specialization edge as its line plus an arc at the line's middle.
 */
public class SpecializationEdgeRenderer extends EdgeRenderer<SpecializationEdge> {

	public SpecializationEdgeRenderer(SpecializationEdge component) {
		super(component);
	}

	@Override
  public Shape getShape() {
			handleChanges();
			if (shape == null) {
				GeneralPath gp = new GeneralPath(getLine());
				gp.append(getCurve(), false);
				shape = gp;
			}
			return shape;
		}

	/**
	 * Built in a frame whose origin is the line's start and whose x axis runs along the line.
	 * Example: scale 20 gives distance 4. For length 100 the arc runs from (46,-4) to (46,4)
	 * through control (58,0), bulging toward the line's end.
	 */
	private QuadCurve2D getCurve() {
		int scale = component.getDiagram().getModel().getScaleSize();
		// the distance of the curve from the line
		int distance = Math.round(0.2f * scale);
		//	compute the first and second control point of the curve
		Line2D line = getLine();
		AffineTransform at = AffineTransform.getTranslateInstance(line.getX1(), line.getY1());
		// For a zero-length line, atan2(0,0) is 0, so the arc points along +x.
		double theta = Math.atan2(line.getY2() - line.getY1(), line.getX2() - line.getX1());
		at.rotate(theta);
		double length = Point2D.distance(line.getX1(), line.getY1(), line.getX2(), line.getY2());
		//	start point
		Point2D p1 = new Point2D.Double(length / 2 - distance, -distance);
		//	end point
		Point2D p2 = new Point2D.Double(length / 2 - distance, distance);
		//	control
		Point2D ctrl = new Point2D.Double(length / 2 + 2 * distance, 0);

		//	transform the three points to the coord system of the edge
		at.transform(p1, p1);
		at.transform(p2, p2);
		at.transform(ctrl, ctrl);

		return new QuadCurve2D.Double(p1.getX(), p1.getY(), ctrl.getX(), ctrl.getY(),
			p2.getX(), p2.getY());
	}

	// (non-Javadoc)
	// @see er.view.diagram.rendering.EdgeRenderer#paintEditArea(java.awt.Graphics2D)
	@Override
  public void paintEditArea(java.awt.Graphics2D g) {
		// The arc belongs to the edit area as well.
		super.paintEditArea(g);
		Shape curve = getCurve();
		g.fill(curve);
		g.draw(curve);
	}
}
