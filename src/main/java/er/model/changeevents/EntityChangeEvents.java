/*
 * Single shared factory for entity change events; it declares no events of its own and uses the
 * inherited ones.
 */
package er.model.changeevents;

import er.model.EntityModel;

public class EntityChangeEvents<S extends EntityModel> extends DescribableNodeChangeEvents<S>
{
	private static final EntityChangeEvents<EntityModel> INSTANCE = new EntityChangeEvents<>();

	private EntityChangeEvents() {}
	public static EntityChangeEvents<EntityModel> getInstance()
	{
		return INSTANCE;
	}
}
