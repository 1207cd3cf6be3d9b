/*
 * Single shared factory for relationship change events, adding no events of its own beyond the
 * inherited describable-node ones.
 */
package er.model.changeevents;

import er.model.RelationshipModel;

public class RelationshipChangeEvents<S extends RelationshipModel> extends DescribableNodeChangeEvents<S>
{
	private static final RelationshipChangeEvents<RelationshipModel> INSTANCE = new RelationshipChangeEvents<>();

	private RelationshipChangeEvents() {}
	public static RelationshipChangeEvents<RelationshipModel> getInstance()
	{
		return INSTANCE;
	}
}
