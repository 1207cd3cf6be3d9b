/*
 * Draws an attribute node as an ellipse sized around its name, as a double ellipse for multivalued
 * attributes and with a dashed outline for derived ones, underlining key names. getShape builds
 * the outline and caches it until handleChanges discards it. Building it also stores the text gaps
 * that drawText uses to place the name. getVisibility chooses full, half or no visibility from the
 * attribute's own state and from the node its edge docks to.
 */
package er.view.diagram.rendering;

import er.model.Anchor;
import er.model.AttributeModel;
import er.model.DescribableNodeModel;
import er.util.PropertyUtilities;
import er.util.Util;
import er.view.diagram.Attribute;
import er.view.diagram.Component;
import er.view.diagram.Node;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;

public class AttributeRenderer extends NodeRenderer<Attribute> {
	/**
	 * Visibility levels returned by getVisibility and read by the edge renderer and by
	 * ComponentRenderer.paintEditArea.
	 */
	public static final int VISIBILITY_NO = -1;
	public static final int VISIBILITY_HALF = 0;
	public static final int VISIBILITY_FULL = 1;

	public AttributeRenderer(Attribute component) {
		super(component);
	}

	protected Stroke getStroke() {
		int type = ((AttributeModel) component.getModel()).getType();
		// dashed outline for a derived attribute
		if (type == AttributeModel.TYPE_DERIVED) {
			int s = component.getDiagram().getModel().getScaleSize();
			// Width and dash lengths scale with the diagram; at a scale size of 50 the line is 2.0
			// wide, with 3.0 drawn and then 3.0 skipped.
			return new BasicStroke(0.04f * s, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_ROUND, 1.0f, new float[] { 0.06f * s, 0.06f * s }, 0.0f);
		}
		return super.getStroke();
	}

	@Override
	protected void drawText(Graphics2D g) {
		String text = ((DescribableNodeModel) component.getModel()).getName();
		if (text.length() > 0) {
			AttributeModel attr = (AttributeModel) component.getModel();
			int type = ((AttributeModel) component.getModel()).getType();
			AttributedString name = new AttributedString(text);
			name.addAttribute(TextAttribute.FONT, g.getFont());
			// key attributes are underlined, partial keys with a dashed line
			if (type == AttributeModel.TYPE_KEY) {
				if (!attr.isPartialKey()) {
					name.addAttribute(TextAttribute.UNDERLINE,
							TextAttribute.UNDERLINE_LOW_ONE_PIXEL);
				} else {
					name.addAttribute(TextAttribute.UNDERLINE,
							TextAttribute.UNDERLINE_LOW_DASHED);
				}
			}
			// hgap and vgap are the fields last stored by getInnerEllipse, so the name lines up
			// with the ellipse only after getShape has run.
			Rectangle box = getTextBounds(hgap, vgap);
			g.setColor(getTextColor());
			// The baseline sits at the bottom of the text box, raised by the font's descent and
			// leading, so underlines stay inside the box.
			g.drawString(name.getIterator(), box.x, box.y + box.height
					- g.getFontMetrics().getDescent()
					- g.getFontMetrics().getLeading());
		}
	}

	private Rectangle getTextBounds(int hgap, int vgap) {
		int scale = component.getDiagram().getModel().getScaleSize();
		// The text is measured on a separate Graphics from the diagram buffer, using the
		// configured font and model font size, and that Graphics is disposed afterwards.
		Graphics g = component.getDiagram().getBuffer().getGraphics();
		Font font = new Font(PropertyUtilities.getConfig("font.name"),
				Font.PLAIN, component.getDiagram().getModel().getFontSize());
		g.setFont(font);
		Anchor.PointAnchor position = component.getModel().getPosition();

		// Model positions are in scale units; for example x = 2.5 at a scale size of 40 gives
		// pixel 100.
		int x = (int) Math.round(position.x * scale);
		int y = (int) Math.round(position.y * scale);
		String name = ((DescribableNodeModel) component.getModel()).getName();
		Rectangle box = new Rectangle(x + hgap, y + vgap, g.getFontMetrics()
				.stringWidth(name), g.getFontMetrics().getHeight());
		g.dispose();
		return box;
	}

	private Shape getInnerEllipse() {
		int s = component.getDiagram().getModel().getScaleSize();
		// The padding around the text scales with the diagram: a scale size of 50 gives hgap 15
		// and vgap 8.
		int hgap = Math.round(0.30f * s);
		int vgap = Math.round(0.16f * s);
		Anchor.PointAnchor position = component.getModel().getPosition();
		double x = position.x * s;
		double y = position.y * s;
		Rectangle box = getTextBounds(hgap, vgap);
		double width = box.width + 2 * hgap;
		double height = box.height + 2 * vgap;
		// Storing the gaps is a side effect that drawText relies on.
		this.hgap = hgap;
		this.vgap = vgap;
		return new Ellipse2D.Double(x, y, width, height);
	}

	private Shape getOuterEllipse(Shape innerEllipse) {
		int scale = component.getDiagram().getModel().getScaleSize();
		double shapeGap = scale / 10.0;
		Rectangle2D r = innerEllipse.getBounds2D();
		// The factor enlarges each side by shapeGap; a width of 100 at a scale size of 50
		// (shapeGap 5) gives 110 / 100 = 1.1.
		double scaleX = (r.getWidth() + 2 * shapeGap) / r.getWidth();
		double scaleY = (r.getHeight() + 2 * shapeGap) / r.getHeight();
		Shape scaledShape = Util.getScaleTransformation(scaleX,scaleY, innerEllipse.getBounds().getLocation()).createTransformedShape(innerEllipse);
		Rectangle2D boundsAfterScaling = scaledShape.getBounds2D();
		// The translation is minus half the growth on each axis; a width growing from 100 to 110
		// shifts x by -5.
		double translateX = (r.getWidth() - boundsAfterScaling.getWidth()) / 2.0;
		double translateY = (r.getHeight() - boundsAfterScaling.getHeight()) / 2.0;
		scaledShape = AffineTransform.getTranslateInstance(translateX, translateY).createTransformedShape(scaledShape);
		return scaledShape;
	}

	public Shape getShape() {
		handleChanges();
		if (shape == null) {
			int type = ((AttributeModel) component.getModel()).getType();
			// a multivalued attribute is drawn as a double ellipse
			if (type == AttributeModel.TYPE_MULTI_VALUED) {
				GeneralPath gp = new GeneralPath(getInnerEllipse());
				// At this point gp holds only the inner ellipse, so the outer ellipse is derived
				// from the inner bounds.
				gp.append(getOuterEllipse(gp), false);
				shape = gp;
			} else {
				shape = getInnerEllipse();
			}
		}
		return shape;
	}

	public int getVisibility() {
		// Checks run in order: visible, then selected, then the state of the docked node.
		if (component.isVisible()) {
			return VISIBILITY_FULL;
		}
		if (component.isSelected()) {
			return VISIBILITY_HALF;
		}
		// The docked node comes through this attribute's edge and may be another attribute, as for
		// nested attributes.
		Component c = component.getDiagram().getComponent(
				((AttributeModel) component.getModel()).getAttributeEdge()
						.getDockedNode());
		if (c instanceof Attribute) {
			int vis = ((Attribute) c).getRenderer().getVisibility();
			// A hidden or half-visible parent attribute passes its level on, while a fully visible
			// parent falls through to the focus check below.
			switch (vis) {
			case VISIBILITY_NO:
				if (component.isSelected()) {
					return VISIBILITY_HALF;
				}
				return vis;
			case VISIBILITY_HALF:
				return vis;
			default:
				break;
			}
		}
		// A hidden attribute becomes half visible while the node it docks to is focused or
		// selected.
		if (c instanceof Node) {
			if (c.isFocused() || c.isSelected()) {
				return VISIBILITY_HALF;
			}
		}
		return VISIBILITY_NO;
	}
}
