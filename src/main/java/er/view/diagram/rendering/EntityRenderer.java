/*
 * Draws an entity as a rounded rectangle sized around its name, with a second inset rectangle for
 * weak entities. getShape caches the outline after handleChanges; getOuterRectangle measures the
 * name through getTextBounds and stores the gaps in hgap and vgap, which drawText then reuses to
 * place the name. Text is measured with the configured font name and the model's font size on a
 * graphics taken from the diagram buffer.
 */
package er.view.diagram.rendering;

import er.model.Anchor;
import er.model.DescribableNodeModel;
import er.model.EntityModel;
import er.util.PropertyUtilities;
import er.util.Util;
import er.view.diagram.Entity;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

public class EntityRenderer extends NodeRenderer<Entity> {
	
	public EntityRenderer(Entity component) {
		super(component);
	}
	
	protected void drawText(Graphics2D g) {
		String name = ((DescribableNodeModel) component.getModel()).getName();
    // set coordinates for drawing string
    Rectangle textBounds = getTextBounds(hgap, vgap);
    
    g.setColor(getTextColor());
    // The baseline is the bottom of the text box minus the font's descent and leading, so the
    // glyphs sit inside the measured box.
    g.drawString(name, textBounds.x, textBounds.y + textBounds.height - g.getFontMetrics().getDescent() - g.getFontMetrics().getLeading());
	}
	
	/**
	 * Uses a fresh graphics from the diagram buffer and disposes it; the box starts at the scaled
	 * position offset by the gaps and is as wide as the name and as tall as the font height.
	 */
	private Rectangle getTextBounds(int hgap, int vgap) {
    int scale = component.getDiagram().getModel().getScaleSize();
    Graphics g = component.getDiagram().getBuffer().getGraphics();
    Font font = new Font(PropertyUtilities.getConfig("font.name"), Font.PLAIN, component.getDiagram().getModel().getFontSize());
    g.setFont(font);
    // get bounds of text
    Anchor.PointAnchor position = component.getModel().getPosition();
    // Positions are in model units; multiplying by the scale size gives pixels.
    int x = (int) Math.round(position.x * scale);
    int y = (int) Math.round(position.y * scale);
    String name = ((DescribableNodeModel) component.getModel()).getName();
    Rectangle textBounds = new Rectangle(x + hgap, y + vgap, g.getFontMetrics().stringWidth(name), g.getFontMetrics().getHeight());
    g.dispose();
    return textBounds;
	}
	
	private Shape getInnerRectangle(Shape outerRectangle) {
    int scale = component.getDiagram().getModel().getScaleSize();
    double innerScale = scale / 10.0;
    
    Rectangle2D outerBounds = outerRectangle.getBounds2D();
    // Each side shrinks by scale / 10, e.g. at scale 50 an outer width of 100 gives sx = (100 -
    // 10) / 100 = 0.9, so the inner width is 90.
    double sx = (outerBounds.getWidth() - 2.0 * innerScale)/ outerBounds.getWidth();
    double sy = (outerBounds.getHeight() - 2.0 * innerScale)/ outerBounds.getHeight();
    
    Shape innerRectangle = Util.getScaleTransformation(sx, sy, outerRectangle.getBounds().getLocation()).createTransformedShape(outerRectangle);
    Rectangle2D innerBounds = innerRectangle.getBounds2D();
    
    // Moves the shrunken shape back by half the size difference, 5 pixels in the example, so it
    // sits centred inside the outer one.
    double tx = (outerBounds.getWidth() - innerBounds.getWidth()) / 2;
    double ty = (outerBounds.getHeight() - innerBounds.getHeight()) / 2;
    
    innerRectangle = AffineTransform.getTranslateInstance(tx, ty).createTransformedShape(innerRectangle);
    return innerRectangle;
	}
	
	private Shape getOuterRectangle() {
    int scale = component.getDiagram().getModel().getScaleSize();
    // At scale 50 the gaps are 15 and 13 pixels, so the box is the text width plus 30 and the text
    // height plus 26, with a 3-pixel corner arc.
    int hgap = Math.round(0.3f * scale);
    int vgap = Math.round(0.26f * scale);
    
    Anchor.PointAnchor position = component.getModel().getPosition();
    double x = position.x * scale;
    double y = position.y * scale;
    Rectangle textBounds = getTextBounds(hgap, vgap);
    double width = textBounds.width + 2 * hgap;
    double height = textBounds.height + 2 * vgap;
    this.hgap = hgap;
    this.vgap = vgap;
		return new RoundRectangle2D.Double(x, y, width, height, 0.06f * scale, 0.06f * scale);
	}
	
	public Shape getShape() {
		handleChanges();
		if (shape == null) {
			// a weak entity has a double border
			if ((((EntityModel) component.getModel()).getType() & EntityModel.TYPE_WEAK) != 0) {
				GeneralPath shape = new GeneralPath(getOuterRectangle());
				// The inner rectangle is appended unconnected, so the one path draws two separate
				// outlines.
				shape.append(getInnerRectangle(shape), false);
        this.shape = shape;
			}
			else
        this.shape = getOuterRectangle();
		}
    return this.shape;
	}
	
}
