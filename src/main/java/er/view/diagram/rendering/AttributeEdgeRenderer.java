/*
 * Produces the outline of the edge joining an attribute to the diagram, caching the getLine result
 * until handleChanges drops it. The edge takes its visibility from the attribute it belongs to.
 */
package er.view.diagram.rendering;

import er.model.AttributeEdgeModel;
import er.view.diagram.Attribute;
import er.view.diagram.AttributeEdge;
import er.view.diagram.Component;

import java.awt.Shape;

public class AttributeEdgeRenderer extends EdgeRenderer<AttributeEdge> {
	public AttributeEdgeRenderer(AttributeEdge component) {
		super(component);
	}

	public Shape getShape() {
		handleChanges();
		if (shape == null) {
			shape = getLine();
		}
		return shape;
	}

	/**
	 * If the model's attribute has no Attribute component in the diagram, the edge counts as fully
	 * visible.
	 */
	public int getVisibility() {
		Component c = component.getDiagram().getComponent(
				((AttributeEdgeModel) component.getModel()).getAttribute());
		if (c instanceof Attribute) {
			return ((Attribute) c).getRenderer().getVisibility();
		}
		return AttributeRenderer.VISIBILITY_FULL;
	}
}
