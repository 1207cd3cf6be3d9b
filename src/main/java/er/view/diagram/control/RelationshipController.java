/*
 * Controller for relationship nodes. It keeps the double-click renaming from NodeController and
 * swaps the default copy-and-delete context menu for a RelationshipContextMenu.
 */
package er.view.diagram.control;

import er.view.diagram.Relationship;
import er.view.diagram.menu.ComponentContextMenu;
import er.view.diagram.menu.RelationshipContextMenu;

/**
 * The controller of a <tt>Relationship</tt>.
 */
public class RelationshipController extends NodeController<Relationship> {

	public RelationshipController( Relationship component ) {
		super(component);
	}

	@Override
	protected ComponentContextMenu<?> createContextMenu() {
		// Controller.showContextMenu calls this only on the first popup trigger and reuses the
		// menu afterwards.
		return new RelationshipContextMenu(this.component);
	}
}
