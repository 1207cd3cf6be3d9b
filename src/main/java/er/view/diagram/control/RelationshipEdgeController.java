/*
 * Controller for relationship edges. It leaves isGrabbable as EdgeController has it, so both ends
 * can be grabbed and docked, and it shows a RelationshipEdgeContextMenu.
 */
package er.view.diagram.control;

import er.view.diagram.RelationshipEdge;
import er.view.diagram.menu.ComponentContextMenu;
import er.view.diagram.menu.RelationshipEdgeContextMenu;

/**
 * The controller of a <tt>RelationshipEdge</tt>.
 */
public class RelationshipEdgeController extends EdgeController<RelationshipEdge> {

	public RelationshipEdgeController( RelationshipEdge component ) {
		super(component);
	}

	@Override
	protected ComponentContextMenu<?> createContextMenu() {
		// Controller.showContextMenu builds this menu once, on the first popup trigger, and then
		// keeps reusing it.
		return new RelationshipEdgeContextMenu(this.component);
	}
}
