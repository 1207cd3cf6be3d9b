/*
 * Renders a relationship edge as its line plus a small ellipse at the line's middle holding the
 * cardinality character. With total participation the line is widened into a stroked outline. The
 * shape is cached in the inherited shape field and handleChanges runs first on each request. The
 * cardinality ellipse counts toward hit testing and the highlighted edit area, and its label is
 * drawn translucent while the diagram is docking.
 */
package er.view.diagram.rendering;

import er.model.RelationshipEdgeModel;
import er.model.errors.ModelError;
import er.view.diagram.RelationshipEdge;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class RelationshipEdgeRenderer extends EdgeRenderer<RelationshipEdge> {

	public RelationshipEdgeRenderer(RelationshipEdge component) {
		super(component);
	}

	@Override
  public boolean inEditArea(Point2D point) {
		// A point hits the edge if it lies in the inherited edit area or inside the cardinality
		// ellipse, so the label can be picked as well.
		if (super.inEditArea(point) || getCardinalityShape().contains(point))
			return true;
		else
			return false;
	}

	@Override
	public void paint(java.awt.Graphics2D g) {
		// paint line
		super.paint(g);

		// Only the label drawing that follows uses disabledAlpha; the line has already been
		// painted by super.
		Composite old = null;
		if (component.getDiagram().isInDockingMode())	{
			old = g.getComposite();
			g.setComposite(disabledAlpha);
		}

		Shape textBackground = getCardinalityShape();
		Color errorColor = ModelError.getConditionedErrorColor(component.getModel());

		// fill the cardinality's background
		if(errorColor != null) {
			g.setColor(errorColor);
		}
		else {
			// Without an error, the label background is white with alpha 200 of 255, so the line
			// stays faintly visible underneath.
			g.setColor(new Color(0xff, 0xff, 0xff, 0xc8));
		}
		g.fill(textBackground);

		//	draw the border
		g.setColor(getLineColor());
		g.setStroke(new BasicStroke(1));
		g.draw(textBackground);

		//	draw the cardinality char
		Font oldFont = g.getFont();
		int scale = component.getDiagram().getModel().getScaleSize();
		// Uses the same size formula as getCardinalityShape so the glyph fits the ellipse; for
		// example, scale 25 gives round(7.0) = 7.
		g.setFont(new Font(oldFont.getName(), Font.BOLD, Math.round(0.28f * scale)));
		Rectangle bounds = textBackground.getBounds();

		char card = ((RelationshipEdgeModel)component.getModel()).getCardinality();
		// The text starts 3 pixels right of the ellipse's left edge. The baseline is raised above
		// the ellipse bottom by the font's leading, descent and one more pixel.
		g.drawString("" + card, bounds.x + 3, (int)Math.round(bounds.getMaxY()) -
			g.getFontMetrics().getLeading() - g.getFontMetrics().getDescent() - 1);

		// reset alpha value of graphics object if neccessary
		if (old != null)
			g.setComposite(old);

		g.setFont(oldFont);
	}

	private Shape getCardinalityShape() {
		char card = ((RelationshipEdgeModel)component.getModel()).getCardinality();

		//	compute font size
		int scale = component.getDiagram().getModel().getScaleSize();
		Font font = new Font("", Font.BOLD, Math.round(0.28f * scale));
		// The character is measured with an identity render context, and 5 extra pixels widen the
		// ellipse beyond the glyph.
		Rectangle2D cardBounds = font.getStringBounds("" + card, new FontRenderContext(
			AffineTransform.getTranslateInstance(0, 0), true, false));

		double cardWidth = cardBounds.getWidth() + 5;
		double cardHeight = cardBounds.getHeight();

		// get middle of the line of the assigned relationship and put an ellipse around
		Rectangle bounds = getLine().getBounds();
		Ellipse2D e = new Ellipse2D.Double(0, 0, cardWidth, cardHeight);

		// center the ellipse on the middle of the line
		return AffineTransform.getTranslateInstance(bounds.getCenterX() - e.getCenterX(),
			bounds.getCenterY() - e.getCenterY()).createTransformedShape(e);
	}

	@Override
  public Shape getShape() {
		handleChanges();
		// A cached shape is returned as is; it is rebuilt only when the field is null.
		if (shape == null) {
			// determine if there is total participation
			if(((RelationshipEdgeModel)component.getModel()).isTotal()) {
				// compute the stroke thickness
				int scale = component.getDiagram().getModel().getScaleSize();
				// Total participation uses a stroke of 0.06 × scale, so scale 50 gives a 3-pixel
				// band. Butt caps keep the band from running past the line's ends.
				BasicStroke stroke = new BasicStroke(0.06f * scale, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
				shape = stroke.createStrokedShape(getLine());
			}
			else {
				shape = getLine();
			}
		}
		return shape;
	}

	// (non-Javadoc)
	// @see er.view.diagram.rendering.EdgeRenderer#paintEditArea(java.awt.Graphics2D)
	@Override
  public void paintEditArea(java.awt.Graphics2D g) {
		// Adds the cardinality ellipse to the highlighted edit area, using whatever paint g holds
		// after super returns.
		super.paintEditArea(g);
		Shape cShape = getCardinalityShape();
		g.fill(cShape);
		g.draw(cShape);
	}
}
