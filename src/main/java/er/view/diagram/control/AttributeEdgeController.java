package er.view.diagram.control;

import er.view.diagram.AttributeEdge;

/**
 * The controller of an <tt>AttributeEdge</tt>.
 */
public class AttributeEdgeController extends EdgeController<AttributeEdge> {

	public AttributeEdgeController( AttributeEdge component ) {
		super(component);
	}

	/**
	 * Only the end at the super node can be docked elsewhere.
	 */
	@Override
	protected boolean isGrabbable( int end ) {
		// End 0 stays fixed; a press near it grabs nothing.
		return end == 1;
	}
}
