package er.view.diagram.rendering;

import er.model.Anchor;
import er.model.DescribableNodeModel;
import er.model.RelationshipModel;
import er.util.PropertyUtilities;
import er.util.Util;
import er.view.diagram.Relationship;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * Draws a relationship as a rhombus sized around its name. Identifying relationships get a second,
 * inner rhombus.
 */
public class RelationshipRenderer extends NodeRenderer<Relationship> {

	public RelationshipRenderer(Relationship component) {
		super(component);
	}

	@Override
	protected void drawText(Graphics2D g) {
		String name = ((DescribableNodeModel)component.getModel()).getName();
		// Uses the gaps set by getOuterRhombus, so getShape must have run before text is drawn.
		Rectangle textBounds = getTextBounds(hgap, vgap);
		g.setColor(getTextColor());
		g.drawString(name, textBounds.x, textBounds.y + textBounds.height -
			g.getFontMetrics().getDescent() - g.getFontMetrics().getLeading());
	}

	/**
	 * The width is at least 1 so that an empty name still gives a non-empty rectangle, which the
	 * containment test in getOuterRhombus needs.
	 */
	private Rectangle getTextBounds(int hgap, int vgap) {
		int scale = component.getDiagram().getModel().getScaleSize();
		// determine size of name
		Graphics g = component.getDiagram().getBuffer().getGraphics();
		Font font = new Font(PropertyUtilities.getConfig("font.name"), Font.PLAIN, component.getDiagram().getModel().getFontSize());
		g.setFont(font);

		//	determine location of node
		Anchor.PointAnchor position = component.getModel().getPosition();
		// compute x and y components of draught node's bounds
		int x = (int)Math.round(position.x * scale);
		int y = (int)Math.round(position.y * scale);

		String name = ((DescribableNodeModel)component.getModel()).getName();
		Rectangle textBounds = new Rectangle(x + hgap,
			y + vgap, Math.max(g.getFontMetrics().stringWidth(name), 1),
			g.getFontMetrics().getHeight());
		g.dispose();

		return textBounds;
	}

	/**
	 * Starts with a gap of 0.4 of the scale (8 at scale 20) and grows it by one pixel until the
	 * inner rhombus contains the name. As a side effect, hgap and vgap are set.
	 */
	private Shape getOuterRhombus() {
			int scale = component.getDiagram().getModel().getScaleSize();
			// the gap for the writing grows with the diagram's scale
			int gap = Math.round(0.4f * scale);
			Rectangle textBounds;

			Anchor.PointAnchor position = component.getModel().getPosition();
			// compute x and y components of draught node's bounds
			float x = (float)(position.x * scale);
			float y = (float)(position.y * scale);

			// outer rhombus
			GeneralPath gp;
			do {
				textBounds = getTextBounds(gap, gap);
				float width = textBounds.width + 2 * gap;
				float height = textBounds.height + 2 * gap;
				gp = new GeneralPath();
				//	move to top-middle
				gp.moveTo(x + (width / 2f), y);
				//	draw to middle-left
				gp.lineTo(x, y + (height / 2f));
				//	draw to down-middle
				gp.lineTo(x + (width / 2f), y + (height));
				//	draw to middle-right
				gp.lineTo(x + width, y + (height / 2f));
				gp.closePath();
				gap++;
			//	test if the inner rhombus contains the writing
			} while (!getInnerRhombus(gp).contains(textBounds));

			// reinit gap to the propper value, as the above loop runs one
			// iteration.. too much
			hgap = gap - 1;
			vgap = hgap;
			return gp;
	}

	/**
	 * Shrinks by one factor s, the smaller of the two, keeping proportions, then shifts by half
	 * the size lost. Example: outer 100x60, scale 20, gives gap 2 and s≈0.933. The inner rhombus
	 * is 93.3x56, shifted by (3.3, 2).
	 */
	private Shape getInnerRhombus(Shape outerRhombus) {
		int scale = component.getDiagram().getModel().getScaleSize();
		// compute length of shape's border
		double shapeGap = scale / 10d;

		// determine scales
		Rectangle2D outerBounds = outerRhombus.getBounds2D();
		double sx = (outerBounds.getWidth() - (2 * shapeGap)) / outerBounds.getWidth();
		double sy = (outerBounds.getHeight() - (2 * shapeGap)) / outerBounds.getHeight();
		double s = Math.min(sx, sy);
		Shape innerRhombus = Util.getScaleTransformation(s, s,
			outerRhombus.getBounds().getLocation()).createTransformedShape(outerRhombus);
		Rectangle2D innerBounds = innerRhombus.getBounds2D();

		//	appropriately translate the inner rhombus so that the shapeGap
		//	between inner and outer rhombus is approximately the same as all
		//	over
		double tx = (outerBounds.getWidth() - innerBounds.getWidth()) / 2;
		double ty = (outerBounds.getHeight() - innerBounds.getHeight()) / 2;
		innerRhombus = AffineTransform.getTranslateInstance(tx, ty).
			createTransformedShape(innerRhombus);

		return innerRhombus;
	}

	@Override
	public Shape getShape() {
		handleChanges();
		if (shape == null) {
			// The inner rhombus is appended unconnected, so both stay separate closed outlines.
			if((((RelationshipModel)component.getModel()).getType() & RelationshipModel.TYPE_IDENTIFYING) != 0) {
				GeneralPath shape = new GeneralPath(getOuterRhombus());
				shape.append(getInnerRhombus(shape), false);
				this.shape = shape;
			}
			else {
				this.shape = getOuterRhombus();
			}
		}
		return this.shape;
	}
}
