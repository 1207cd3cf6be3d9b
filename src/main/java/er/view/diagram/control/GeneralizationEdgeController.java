package er.view.diagram.control;

import er.view.diagram.GeneralizationEdge;

/**
 * The controller of a <tt>GeneralizationEdge</tt>.
 */
public class GeneralizationEdgeController extends EdgeController<GeneralizationEdge> {

	public GeneralizationEdgeController( GeneralizationEdge component ) {
		super(component);
	}

	/**
	 * Only the end at the super node can be docked elsewhere.
	 */
	@Override
	protected boolean isGrabbable( int end ) {
		// Only end 1 can be grabbed; end 0 stays on the generalization spot.
		return end == 1;
	}
}
