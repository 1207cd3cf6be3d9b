/*
 * Draws a generalization junction as a circle labelled "d" for disjoint and "o" for every other
 * type. getCircle sizes the circle from the label's text bounds plus a gap of 0.21 times the scale
 * on each side and stores that gap in hgap and vgap, which drawText then uses to place the label.
 * getShape caches the circle after handleChanges.
 */
package er.view.diagram.rendering;

import er.model.Anchor;
import er.model.Generalization;
import er.util.PropertyUtilities;
import er.view.diagram.GeneralizationSpot;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

public class GeneralizationSpotRenderer extends NodeRenderer<GeneralizationSpot> {
	
	public GeneralizationSpotRenderer(GeneralizationSpot component) {
		super(component);
	}
	
	protected void drawText(Graphics2D g) {
    int scale = component.getDiagram().getModel().getScaleSize();
    String name;
    
    if (component.getModel().getType() == Generalization.TYPE_DISJOINT)
    	name = "d";
    else
    	name = "o";
		
    // set coordinates for drawing string
    Rectangle textBounds = getTextBounds(hgap, vgap);
    Rectangle circleBounds = getCircle().getBounds();
    
    g.setColor(getTextColor());
    // Centres the ascent vertically in the circle, then lifts it by 4% of the scale, e.g. a circle
    // at y 100 with height 30 and ascent 12 gives 130 - 9 = 121, then 119 at scale 50.
    g.drawString(name, textBounds.x, (circleBounds.y + circleBounds.height - (circleBounds.height - g.getFontMetrics().getAscent()) / 2.0f) - 0.04f * scale);
    
	}
	
	private Rectangle getTextBounds(int hgap, int vgap) {
    int scale = component.getDiagram().getModel().getScaleSize();
    Graphics g = component.getDiagram().getBuffer().getGraphics();
    Font font = new Font(PropertyUtilities.getConfig("font.name"), Font.PLAIN, component.getDiagram().getModel().getFontSize());
    g.setFont(font);
    // get bounds of text
    Anchor.PointAnchor position = component.getModel().getPosition();
    int x = (int) Math.round(position.x * scale);
    int y = (int) Math.round(position.y * scale);
    
    String name;
    
    // The label is chosen as in drawText, so the measured width matches the text that is drawn.
    if (component.getModel().getType() == Generalization.TYPE_DISJOINT)
    	name = "d";
    else
    	name = "o";
    
    Rectangle textBounds = new Rectangle(x + hgap, y + vgap, g.getFontMetrics().stringWidth(name), g.getFontMetrics().getHeight());
    g.dispose();
    return textBounds;
	}
	
	private Shape getCircle() {
    int scale = component.getDiagram().getModel().getScaleSize();
    int gap = Math.round(0.21f * scale);
    
    Anchor.PointAnchor position = component.getModel().getPosition();
    double x = position.x * scale;
    double y = position.y * scale;
    Rectangle textBounds = getTextBounds(gap, gap);
    double width = textBounds.width + 2 * gap;
    double height = textBounds.height + 2 * gap;
    
    // Taking the smaller side keeps the shape a circle, e.g. a text box of 8 by 16 at scale 50 has
    // a gap of 11, so 30 by 38 and a diameter of 30.
    double diameter = Math.min(width, height);
    this.hgap = gap;
    this.vgap = gap;
    
		return new Ellipse2D.Double(x, y, diameter, diameter);
	}
	
	public Shape getShape() {
		handleChanges();
		if (shape == null)
      shape = getCircle();
		return shape;
	}
}
