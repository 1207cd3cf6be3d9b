/*
 * Renders diagram nodes. It computes their bounds and converts between points on a node's outline
 * and side-relative anchors. It paints the fill, border and text, with colours chosen from the
 * node's selection, focus, dock and error state. Subclasses supply the outline through getShape
 * and the label through drawText, and may set hgap and vgap to place their text. A node with an
 * origin component takes that origin's bounds, shifted by the project mover's translation. A model
 * change is forwarded to the renderer of each edge the node's model reports, so attached edges
 * update with the node.
 */
package er.view.diagram.rendering;

import er.model.Anchor;
import er.model.EdgeModel;
import er.model.errors.ModelError;
import er.util.PropertyUtilities;
import er.util.Util;
import er.util.ViewUpdater;
import er.view.diagram.Attribute;
import er.view.diagram.Component;
import er.view.diagram.Diagram;
import er.view.diagram.Node;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Iterator;

public abstract class NodeRenderer<T extends Node> extends ComponentRenderer<Node> {

	private static final double editExtend = 5;

	/**
	 * Text insets that subclasses may fill in while building their shape, for use when drawing the
	 * label.
	 */
	protected int hgap;
	protected int vgap;

	protected NodeRenderer(T component) {
		super(component);
	}

	// (non-Javadoc)
	// @see er.view.diagram.rendering.Renderer#getBounds()
	@Override
  public Rectangle getBounds() {
		Component origin = component.getOrigin();
		if (origin != null) {
			// The node reuses its origin's bounds instead of its own shape.
			Rectangle oriBounds = origin.getRenderer().getBounds();
			Point translation = component.getDiagram().getProject().
				getMover().getAbsoluteTranslation();
			// Applies the mover's absolute translation; for example (10,-4) moves the rectangle 10
			// right and 4 up, and a zero translation leaves it as it is.
			if (translation.x != 0 || translation.y != 0)
				oriBounds.translate(translation.x, translation.y);
			return oriBounds;
		}
		else {
			return getShape().getBounds();
		}
	}

	@Override
  public void modelChanged(ViewUpdater.ModelChangeEvent mce) {
		super.modelChanged(mce);

		//	repaint all edges
		Iterator<? extends EdgeModel> iter = component.getAllEdges().iterator();
		Diagram diagram = component.getDiagram();
		// This local shadows the field component, so inside the loop it names the edge's view, not
		// this node.
		Component component;
		while (iter.hasNext()) {
			component = diagram.getComponent(iter.next());
			if (component != null)
				component.getRenderer().modelChanged(mce);
		}
	}

	public Anchor.NodeAnchor getNodeAnchor(Point2D point, Point2D intersectionDirection) {
		// Only points inside the edit area give an anchor. If intersectionDirection lies outside
		// the shape, the point is first moved onto the outline toward the bounds' centre when it
		// is outside, then replaced by the outline intersection on the line from
		// intersectionDirection, so the anchor sits where the edge enters the node.
		if (inEditArea(point)) {
			Shape shape = getShape();
			if (!shape.contains(intersectionDirection)) {
				// if the original (draught) point lies not inside the rhombus, compute intersection
				// point with a line between it and the node's middle (unfortunately
				//	there is no center)
				if (!shape.contains(point)) {
					point = Util.getFirstIntersectionPoint(shape, point,
						new Point2D.Double(shape.getBounds().getCenterX(),
							shape.getBounds().getCenterY()));
				}
				// compute intersection point between edge of node and line from
				//	original (draught) point to it's intersection point inside the
				//	rhombus
				point = Util.getFirstIntersectionPoint(shape, intersectionDirection, point);
			}

			return getNodeAnchor(point);
		}
		else {
			System.out.println("getNodeAnchor = null");
			return null;
		}
	}

	// (non-Javadoc)
	// @see er.view.diagram.rendering.Renderer#getNodeAnchor(java.awt.geom.Point2D)
	@Override
  public Anchor.NodeAnchor getNodeAnchor(Point2D point) {
		// The bounds are split into triangles meeting at the centre: top, left, right, and
		// whatever remains counts as the bottom. Position is the fraction along that side, using x
		// for top and bottom and y for left and right. Example: bounds at x=0 with width 100 and
		// height 60, point (30,5) falls in the top triangle and gives SIDE_ABOVE with position
		// 0.3. Points outside the shape give null.
		Shape shape = getShape();
		if (shape.contains(point)) {
			Rectangle bounds = shape.getBounds();
			GeneralPath _1stQuadrant = new GeneralPath();
				_1stQuadrant.moveTo(bounds.x, bounds.y);
				_1stQuadrant.lineTo(bounds.x + bounds.width, bounds.y);
				_1stQuadrant.lineTo(bounds.x + bounds.width / 2f, bounds.y + bounds.height / 2f);
				_1stQuadrant.lineTo(bounds.x, bounds.y);

			GeneralPath _2ndQuadrant = new GeneralPath();
				_2ndQuadrant.moveTo(bounds.x, bounds.y);
				_2ndQuadrant.lineTo(bounds.x, bounds.y + bounds.height);
				_2ndQuadrant.lineTo(bounds.x + bounds.width / 2f, bounds.y + bounds.height / 2f);
				_2ndQuadrant.lineTo(bounds.x, bounds.y);

			GeneralPath _3rdQuadrant = new GeneralPath();
				_3rdQuadrant.moveTo(bounds.x + bounds.width, bounds.y);
				_3rdQuadrant.lineTo(bounds.x + bounds.width, bounds.y + bounds.height);
				_3rdQuadrant.lineTo(bounds.x + bounds.width / 2f, bounds.y + bounds.height / 2f);
				_3rdQuadrant.lineTo(bounds.x + bounds.width, bounds.y);

			double position;
			if (_1stQuadrant.contains(point)) {
				position = (point.getX() - bounds.x) / (double)bounds.width;
				return new Anchor.NodeAnchor(component.getModel(), Anchor.NodeAnchor.SIDE_ABOVE, position);
			}
			else if (_2ndQuadrant.contains(point)) {
				position = (point.getY() - bounds.y) / (double)bounds.height;
				return new Anchor.NodeAnchor(component.getModel(), Anchor.NodeAnchor.SIDE_LEFT, position);
			}
			else if (_3rdQuadrant.contains(point)) {
				position = (point.getY() - bounds.y) / (double)bounds.height;
				return new Anchor.NodeAnchor(component.getModel(), Anchor.NodeAnchor.SIDE_RIGHT, position);
			}
			else {
				position = (point.getX() - bounds.x) / (double)bounds.width;
				return new Anchor.NodeAnchor(component.getModel(), Anchor.NodeAnchor.SIDE_DOWN, position);
			}
		}
		else {
			return null;
		}
	}

	// (non-Javadoc)
	// @see er.view.diagram.rendering.Renderer#getPointAnchor(er.model.Anchor.NodeAnchor)
	@Override
  public Anchor.PointAnchor getPointAnchor(Anchor.NodeAnchor anchor) {
		// An anchor that belongs to another node gives null.
		if (component.getModel() != anchor.getNode()) {
			return null;
		}

		Shape shape = getShape();
		Rectangle bounds = shape.getBounds();
		Point point = new Point(bounds.x, bounds.y);

		// The fraction picks a pixel along the side. q of 0 becomes 1, and q at or past the full
		// length becomes length minus 1, which keeps the point off the corners. The code then
		// steps inward from that bounds edge until the shape contains the point, and steps back
		// one so the point sits on the outline's outer edge. Example: width 100 and position 0.25
		// give q=25.
		int q;
		switch (anchor.getSide()) {
			case Anchor.NodeAnchor.SIDE_ABOVE:
				q = (int)Math.round(anchor.getPosition() * bounds.width);
				if (q >= bounds.width) {
					point.x += bounds.width - 1;
				}
				else if (q == 0) {
					point.x += 1;
				}
				else {
					point.x += q;
				}
				while (!shape.contains(point)) {
					point.y++;
				}
				point.y--;
				break;

			case Anchor.NodeAnchor.SIDE_RIGHT:
				q = (int)Math.round(anchor.getPosition() * bounds.height);
				if (q >= bounds.height) {
					point.y += bounds.height - 1;
				}
				else if (q == 0) {
					point.y++;
				}
				else {
					point.y += q;
				}
				point.x += bounds.width;
				while (!shape.contains(point)) {
					point.x--;
				}
				point.x++;
				break;

			// Handles SIDE_DOWN and any other side value by scanning upward from the bottom edge.
			default:
				q = (int)Math.round(anchor.getPosition() * bounds.width);
				if (q >= bounds.width) {
					point.x += bounds.width - 1;
				}
				else if (q == 0) {
					point.x += 1;
				}
				else {
					point.x += q;
				}
				point.y += bounds.height;
				while (!shape.contains(point)) {
					point.y--;
				}
				point.y++;
				break;

			case Anchor.NodeAnchor.SIDE_LEFT:
				q = (int)Math.round(anchor.getPosition() * bounds.height);
				if (q >= bounds.height) {
					point.y += bounds.height - 1;
				}
				else if (q == 0) {
					point.y++;
				}
				else {
					point.y += q;
				}
				while (!shape.contains(point)) {
					point.x++;
				}
				point.x--;
				break;
		}
		// Pixel coordinates are divided by scale to return model units; for example, scale 20
		// turns pixel (140,60) into (7.0,3.0).
		double scale = component.getDiagram().getModel().getScaleSize();
		return new Anchor.PointAnchor(point.x / scale, point.y / scale);
	}

	// (non-Javadoc)
	// @see er.view.diagram.rendering.Renderer#paint(java.awt.Graphics2D)
	@Override
  public void paint(java.awt.Graphics2D g) {
		// Attributes with VISIBILITY_NO are not painted at all, and VISIBILITY_HALF draws them
		// through disabledAlpha instead of filling them.
		boolean alpha = false;
		//	test for attribute visibility
		if (component instanceof Attribute) {
			switch (((Attribute)component).getRenderer().getVisibility()) {
				case AttributeRenderer.VISIBILITY_NO: return;
				case AttributeRenderer.VISIBILITY_HALF:
					alpha = true;
				break;
			}
		}
		Composite old = null;

		// set the stroke
		g.setStroke(getStroke());

		// obtain the shape
		Shape shape = getShape();

		// fill the shape if component is in a certain state
		if (component.isDummy() == false) {
			Color errorColor = ModelError.getConditionedErrorColor(component.getModel());

			// The fill is drawn only when the node's dock mode agrees with the diagram's docking
			// mode and the node is not half visible. An error colour takes precedence over the
			// selected or focused fill. Otherwise the composite is swapped for disabledAlpha and
			// restored after the border and text are drawn. Dummies get neither fill nor alpha.
			if (!component.isInDockMode() == !component.getDiagram().isInDockingMode()
					&& !alpha) {
				if (errorColor != null) {
					g.setColor(errorColor);
					g.fill(shape);
				}
				else if (component.isSelected() || component.isFocused()) {
					g.setColor(getFillColor());
					g.fill(shape);
				}
			}
			else {
				old = g.getComposite();
				g.setComposite(disabledAlpha);
			}
		}

		// fill the border and the text
		g.setColor(getBorderColor());
		g.draw(shape);
		drawText(g);

		// reset the alpha value if it was changed
		if (old != null)
			g.setComposite(old);
	}

	@Override
	protected void reshapeEditArea() {
		// Scales the shape about its bounds' centre so that each side grows by extend pixels,
		// which is 10% of scale but at least 2. Example: scale 30 gives extend 3, and a bounds 100
		// wide gives sx = 1 + 6/100 = 1.06, so it becomes 106 wide, 3 more on each side.
		Rectangle bounds = shape.getBounds();
		Point2D origin = new Point2D.Double(bounds.getCenterX(), bounds.getCenterY());
		int scale = component.getDiagram().getModel().getScaleSize();
		double extend = Math.max((0.1 * scale), 2.0);

		// compute scale factors to get the expected extend from the original
		// node's shape
		double sx = 1 + ((extend + extend) / bounds.getWidth());
		double sy = 1 + ((extend + extend) / bounds.getHeight());

		// reshape edit area
		editArea = Util.getScaleTransformation(sx, sy, origin).
			createTransformedShape(shape);
	}

	// (non-Javadoc)
	// @see er.view.diagram.rendering.Renderer#getShape()
	@Override
  public abstract Shape getShape();

	protected Stroke getStroke() {
		// compute border thickness
		int scale = component.getDiagram().getModel().getScaleSize();
		// Border width grows with scale; for example, 0.04 × 25 = 1.0 pixel.
		return new BasicStroke(0.04f * scale);
	}

	protected abstract void drawText(Graphics2D g);

	/**
	 * The model's foreground colour overrides everything. Otherwise the checks run in this order:
	 * dummy, dock mode with focus, selected, focused, default. The config values are parsed as
	 * hexadecimal RGB.
	 */
	public Color getBorderColor() {
		// for individual coloring
		Color c = component.getModel().getForeground();
		if (c != null)
			return c;

		if (component.isDummy()) {
			return new Color(Integer.parseInt(PropertyUtilities.
				getConfig("color.border.default.component"), 0x10));
		}
		if (component.isInDockMode() && component.isFocused()) {
			return new Color(Integer.parseInt(PropertyUtilities.
				getConfig("color.border.inDockMode.component"), 0x10));
		}
		else if (component.isSelected()) {
			return new Color(Integer.parseInt(PropertyUtilities.
				getConfig("color.border.selected.component"), 0x10));
		}
		else if (component.isFocused()) {
			return new Color(Integer.parseInt(PropertyUtilities.
				getConfig("color.border.focused.component"), 0x10));
		}
		else {
			return new Color(Integer.parseInt(PropertyUtilities.
				getConfig("color.border.default.component"), 0x10));
		}
	}

	/**
	 * Uses the same precedence as getBorderColor but reads the text keys, except that dummies use
	 * the default border key.
	 */
	public Color getTextColor() {
		// for individual coloring
		Color c = component.getModel().getForeground();
		if (c != null)
			return c;

		if (component.isDummy()) {
			return new Color(Integer.parseInt(PropertyUtilities.
				getConfig("color.border.default.component"), 0x10));
		}
		if (component.isInDockMode() && component.isFocused()) {
			return new Color(Integer.parseInt(PropertyUtilities.
				getConfig("color.text.inDockMode.component"), 0x10));
		}
		else if (component.isSelected()) {
			return new Color(Integer.parseInt(PropertyUtilities.
				getConfig("color.text.selected.component"), 0x10));
		}
		else if (component.isFocused()) {
			return new Color(Integer.parseInt(PropertyUtilities.
				getConfig("color.text.focused.component"), 0x10));
		}
		else {
			return new Color(Integer.parseInt(PropertyUtilities.
				getConfig("color.text.default.component"), 0x10));
		}
	}

	public Color getFillColor() {
		// for individual coloring
		Color background = component.getModel().getBackground();
		if (background != null)
			return background;

		// The value is parsed as a long so that an eight-digit hex value above Integer.MAX_VALUE
		// still parses. The cast keeps the low 32 bits, and the true flag treats the top byte as
		// alpha.
		return new Color((int)Long.parseLong(PropertyUtilities.
			getConfig("color.fill.default.node"), 0x10), true);
	}
}
