/*
 * Draws a diagram edge as a scaled stroke and, when this edge alone is selected and clicked, marks
 * both ends with filled circles. Subclasses supply the outline through getShape; getLine turns the
 * model's two anchors into diagram points for them. paint and paintEditArea both skip attribute
 * edges whose renderer reports VISIBILITY_NO, and paint blends half-visible attribute edges and
 * docking mode through disabledAlpha. Stroke widths and circle sizes are fractions of the model's
 * scale size, so all geometry follows the zoom.
 */
package er.view.diagram.rendering;

import er.model.Anchor;
import er.model.errors.ModelError;
import er.util.PropertyUtilities;
import er.view.diagram.AttributeEdge;
import er.view.diagram.Edge;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

public abstract class EdgeRenderer<T extends Edge> extends ComponentRenderer<Edge> {
	
	protected EdgeRenderer(T component) {
		super(component);
	}
	
	/**
	 * Edges hand out no anchors of their own, so both lookups return null here.
	 */
	public Anchor.NodeAnchor getNodeAnchor(Point2D point) {return null;}
	public Anchor.PointAnchor getPointAnchor(Anchor.NodeAnchor anchor) {return null;}
	
	/**
	 * A straight horizontal or vertical line can have zero width or height bounds; forcing each
	 * side to at least 1 keeps the rectangle non-empty.
	 */
	public Rectangle getBounds() {
		Rectangle bounds = getShape().getBounds();
		if (bounds.width <= 0) bounds.width = 1;
		if (bounds.height <= 0) bounds.height = 1;
		return bounds;
	}
	
	public void paint(Graphics2D g) {
    boolean alpha = false;
    if (component instanceof AttributeEdge) {
	    // VISIBILITY_NO returns before anything is drawn, VISIBILITY_HALF only turns on blending,
	    // and any other value paints normally.
	    switch (((AttributeEdge) component).getRenderer().getVisibility()) {
	    	case AttributeRenderer.VISIBILITY_NO : return;
	      case AttributeRenderer.VISIBILITY_HALF  : alpha = true;
	    }
    }
    int scale = component.getDiagram().getModel().getScaleSize();

    // Stays null unless the composite is replaced, so the final restore happens only when
    // something was changed.
    Composite oldComp = null;
    if (component.getDiagram().isInDockingMode() || alpha) {
	    oldComp = g.getComposite();
    	g.setComposite(disabledAlpha);
    }
		// The line width is 4% of the scale size, e.g. 2 pixels at scale 50.
		BasicStroke st = new BasicStroke(0.04f * scale, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
		g.setStroke(st);
		Shape shape = getShape();
    
    // An error colour from the model takes precedence over the normal line colour.
    Color color = ModelError.getConditionedErrorColor(component.getModel());
    if (color != null)
	    g.setColor(color);
    else
	    g.setColor(getLineColor());
		g.draw(shape);
		// render circles
		if (component.isClicked() && (component.getDiagram().getProject().getMarker().getSelectedComponents().size() == 1)) {
      // The original composite is kept if blending already saved it, so the final restore still
      // returns to the caller's composite and not to disabledAlpha.
      if (oldComp == null)
        oldComp = g.getComposite();
			// Src writes the circle colours as they are, so they are not faded by the translucent
			// composite used for the line.
			g.setComposite(AlphaComposite.Src);
      st = new BasicStroke(0.02f * scale);
      g.setStroke(st);
      // anchor 0
      shape = getCircleForAnchor(0);
      g.setColor(getColorForAnchor(0));
      g.fill(shape);
      g.setColor(getAnchorBorderColor(0));
      g.draw(shape);
      // anchor 1
      shape = getCircleForAnchor(1);
      g.setColor(getColorForAnchor(1));
      g.fill(shape);
      g.setColor(getAnchorBorderColor(1));
      g.draw(shape);
		}
    if (oldComp != null)
      g.setComposite(oldComp);
	}

  /**
   * Widens the edit area into a band around the cached shape field: (2 + 3) / 50 of the scale,
   * e.g. 5 pixels at scale 50.
   */
  protected void reshapeEditArea() {
    int scale = component.getDiagram().getModel().getScaleSize();
    int pixelOffset = 3;
    BasicStroke st = new BasicStroke((2.0f + pixelOffset) / 50.0f * scale, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
    editArea = st.createStrokedShape(shape);
  }
	
	public void paintEditArea(Graphics2D g) {
    if (component instanceof AttributeEdge) {
	    switch (((AttributeEdge) component).getRenderer().getVisibility()) {
	    	case AttributeRenderer.VISIBILITY_NO : return;
	    }
    }
    // The end circles are filled and outlined in whatever colour the superclass left set, not in
    // the anchor colours used by paint.
    super.paintEditArea(g);
    int scale = component.getDiagram().getModel().getScaleSize();
    BasicStroke st = new BasicStroke(0.02f * scale);
		// render circles
    g.setStroke(st);
    Shape shape = getCircleForAnchor(0);
    g.fill(shape);
    g.draw(shape);
    shape = getCircleForAnchor(1);
    g.fill(shape);
    g.draw(shape);
  }

	public abstract Shape getShape();
	
	/**
	 * For a node anchor the diagram renderer picks the matching point anchor, and that point is
	 * written back into the model's anchor array, so calling this also updates the model; a point
	 * anchor is used directly.
	 */
	public Line2D getLine() {
		Anchor.PointAnchor pAnchor;
		Anchor anchor = component.getModel().getAnchor(0);
		if (anchor instanceof Anchor.NodeAnchor) {
			pAnchor = component.getDiagram().getRenderer().getPointAnchor((Anchor.NodeAnchor) anchor);
			((Anchor.NodeAnchor) component.getModel().getAnchors()[0]).setPointAnchor(pAnchor);
		}
		else
			pAnchor = (Anchor.PointAnchor) anchor;
		Point from = component.getDiagram().getPoint(pAnchor);
		anchor = component.getModel().getAnchor(1);
		if (anchor instanceof Anchor.NodeAnchor) {
			pAnchor = component.getDiagram().getRenderer().getPointAnchor((Anchor.NodeAnchor) anchor);
			((Anchor.NodeAnchor) component.getModel().getAnchors()[1]).setPointAnchor(pAnchor);
		}
		else
			pAnchor = (Anchor.PointAnchor) anchor;
		Point to = component.getDiagram().getPoint(pAnchor);
		return new Line2D.Double(from, to);
	}
	
	public Ellipse2D getCircleForAnchor(int edgeEnd) {
    int scale = component.getDiagram().getModel().getScaleSize();
    Anchor anchor = component.getModel().getAnchor(edgeEnd);
		Point point = component.getDiagram().getPoint(anchor);
    // The circle is centred on the anchor point with an odd diameter 2r + 1, e.g. scale 50 gives r
    // = 2 and a 5-pixel box from x - 2 to x + 2.
    int r = Math.round(0.04f * scale);
    int d = r + r + 1;
    return new Ellipse2D.Double(point.x - r, point.y - r, d, d);
	}

	/**
	 * Order of precedence: the model's own foreground, then dummy, selected and focused states,
	 * falling back to the default border colour; configured colours are hexadecimal RGB strings.
	 */
	public Color getLineColor() {
		Color c = component.getModel().getForeground();
    if (c != null)
    	return c;
		else if (component.isDummy())
			return new Color(Integer.parseInt(PropertyUtilities.getConfig("color.border.default.component"), 16));
		else if (component.isSelected())
			return new Color(Integer.parseInt(PropertyUtilities.getConfig("color.border.selected.component"), 16));
		else if (component.isFocused())
			return new Color(Integer.parseInt(PropertyUtilities.getConfig("color.border.focused.component"), 16));
		else
			return new Color(Integer.parseInt(PropertyUtilities.getConfig("color.border.default.component"), 16));
	}
	
	public Color getColorForAnchor(int edgeEnd) {
		// The clicked end always shows the clicked colour; other ends are coloured by anchor kind.
		if (component.getClickedPoint() == edgeEnd)
			return new Color(Integer.parseInt(PropertyUtilities.getConfig("color.anchor.clicked"), 16));
		else
			return getColorForAnchor(component.getModel().getAnchor(edgeEnd));
	}
	
	public Color getColorForAnchor(Anchor anchor) {
		if (anchor instanceof Anchor.NodeAnchor)
			return new Color(Integer.parseInt(PropertyUtilities.getConfig("color.anchor.node"), 16));
		else
			return new Color(Integer.parseInt(PropertyUtilities.getConfig("color.anchor.point"), 16));
	}
	
	public Color getAnchorBorderColor(int edgeEnd) {
		// A clicked end gets a border in its own fill colour, so it looks solid; other ends get
		// the shared anchor border colour.
		if (component.getClickedPoint() == edgeEnd)
			return getColorForAnchor(edgeEnd);
		else
			return new Color(Integer.parseInt(PropertyUtilities.getConfig("color.anchor.border"), 16));
	}
	
}
