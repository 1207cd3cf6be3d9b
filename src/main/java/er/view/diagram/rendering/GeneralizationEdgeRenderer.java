/*
 * Draws a generalization edge as a plain line, or, for a total generalization, as the outline of a
 * line stroked 6% of the scale size wide, which appears as two parallel lines; the result is
 * cached in shape after handleChanges.
 */
package er.view.diagram.rendering;

import er.model.GeneralizationEdgeModel;
import er.view.diagram.GeneralizationEdge;

import java.awt.BasicStroke;
import java.awt.Shape;

public class GeneralizationEdgeRenderer extends EdgeRenderer<GeneralizationEdge> {
	
	public GeneralizationEdgeRenderer(GeneralizationEdge component) {
		super(component);
	}
	
	public Shape getShape() {
		handleChanges();
		if (shape == null) {
			if (((GeneralizationEdgeModel) component.getModel()).isTotal()) {
		    int scale = component.getDiagram().getModel().getScaleSize();
		    BasicStroke st = new BasicStroke(0.06f * scale, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
				shape = st.createStrokedShape(getLine());
			}
			else
				shape = getLine();
		}
		return shape;
	}

}
