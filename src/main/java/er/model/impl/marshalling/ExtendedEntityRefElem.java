/*
 * Entity reference that also carries the cardinality and total of a relationship edge, so one
 * entityRef element can hold an edge's entity end.
 */
package er.model.impl.marshalling;

import er.model.impl.Entity;
import er.model.impl.RelationshipEdge;

class ExtendedEntityRefElem extends EntityRefElem {
	/**
	 * Writes the defaults cardinality 1 and total false, so both attributes exist before the edge
	 * overload overwrites them.
	 */
	public ExtendedEntityRefElem marshal(Entity entity, IDMap map) {
		super.marshal(entity, map);
		// cardinality
		setAttribute(new TextAttr("cardinality").marshal("1", map));
		// total
		setAttribute(new BooleanAttr("total").marshal(false, map));

		return this;
	}

	public <S extends Entity> S unmarshal(S entity, IDMap map) {
		entity = super.unmarshal(entity, map);

		return entity;
	}

	public ExtendedEntityRefElem marshal(RelationshipEdge edge, IDMap map) {
		marshal(edge.getEntity(), map);
		// cardinality
		getCardinalityAttr().marshal(String.valueOf(edge.getCardinality()), map);
		// total
		getTotalAttr().marshal(edge.isTotal(), map);
		
		return this;
	}

	public <S extends RelationshipEdge> S unmarshal(S edge, IDMap map) {
		unmarshal(new Entity(), map);
		// cardinality
		edge.setCardinality(getCardinalityAttr().unmarshal("", map).charAt(0));
		// total
		edge.setTotal(getTotalAttr().unmarshal(new Boolean(false), map));

		return edge;
	}
	
	public TextAttr getCardinalityAttr() {
		return getAttribute(TextAttr.class, "cardinality");
	}

	public BooleanAttr getTotalAttr() {
		return getAttribute(BooleanAttr.class, "total");
	}
}
