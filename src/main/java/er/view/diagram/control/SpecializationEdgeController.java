/*
 * Controller for specialization edges. Both ends stay grabbable and dockable through
 * EdgeController's default, and a SpecializationEdgeContextMenu replaces the plain menu.
 */
package er.view.diagram.control;

import er.view.diagram.SpecializationEdge;
import er.view.diagram.menu.ComponentContextMenu;
import er.view.diagram.menu.SpecializationEdgeContextMenu;

/**
 * The controller of a <tt>SpecializationEdge</tt>.
 */
public class SpecializationEdgeController extends EdgeController<SpecializationEdge> {

	public SpecializationEdgeController( SpecializationEdge component ) {
		super(component);
	}

	@Override
	protected ComponentContextMenu<?> createContextMenu() {
		// Controller.showContextMenu builds this menu once, on the first popup trigger, and then
		// keeps reusing it.
		return new SpecializationEdgeContextMenu(this.component);
	}
}
