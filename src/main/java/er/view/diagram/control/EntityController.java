package er.view.diagram.control;

import er.view.diagram.Entity;

/**
 * The controller of an <tt>Entity</tt>.
 */
public class EntityController extends NodeController<Entity> {

	public EntityController( Entity component ) {
		// Node behaviour only: a double click renames the entity.
		super(component);
	}
}
