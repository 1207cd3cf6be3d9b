/*
 * Supplies one shared, eagerly built factory for attribute-edge events; it declares no events of
 * its own, so the events it offers are only those inherited from EdgeChangeEvents.
 */
package er.model.changeevents;

import er.model.AttributeEdgeModel;

public class AttributeEdgeChangeEvents<S extends AttributeEdgeModel> extends
		EdgeChangeEvents<S> {

private static final AttributeEdgeChangeEvents<AttributeEdgeModel> instance =
	new AttributeEdgeChangeEvents<AttributeEdgeModel>();
	
	private AttributeEdgeChangeEvents() {
		
	}
	
	public static AttributeEdgeChangeEvents<AttributeEdgeModel> getInstance() {
		return instance;
	}

}
