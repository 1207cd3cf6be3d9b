/*
 * Extends the common edge element with a relationship edge's cardinality, total participation,
 * cardinality label position and optional bridge points. Reading restores the common edge data
 * first, then these fields, and finally adds the edge to the edge collections of its entity and of
 * its relationship, so those model links are rebuilt from the view.
 */
package er.model.impl.marshalling;

import er.model.Anchor;
import er.model.impl.Entity;
import er.model.impl.Relationship;
import er.model.impl.RelationshipEdge;

import java.util.ArrayList;
import java.util.Collection;

class RelationshipEdgeElem extends EdgeElem<RelationshipEdge> {
	public RelationshipEdgeElem(){
		super("relationshipEdge");
	}

	/**
	 * The common edge part is written first, then the cardinality char as a one-character string,
	 * the total flag and the label, and an over child only when the edge has bridge points, so a
	 * straight edge writes none.
	 */
	public RelationshipEdgeElem marshal(RelationshipEdge edge, IDMap map) {
		super.marshal(edge, map);
		// cardinality
		setAttribute(new TextAttr("cardinality").marshal(String.valueOf(edge.getCardinality()), map));
		// total
		setAttribute(new BooleanAttr("total").marshal(edge.isTotal(), map));
		// position of the cardinality
		addContent(new LabelElem().marshal(edge.getCardinalityPosition(), map));
		// bridge points
		if (!edge.getBridgePoints().isEmpty())
			addContent(new OverElem().marshal(edge.getBridgePoints(), map));

		return this;
	}

	public <S extends RelationshipEdge> S unmarshal(S edge, IDMap map) {
		edge = super.unmarshal(edge, map);
		// cardinality before total, as cardinality one resets total
		edge.setCardinality(getCardinalityAttr().unmarshal("", map).charAt(0));
		// total
		edge.setTotal(getTotalAttr().unmarshal(false, map));
		// position of the cardinality
		if (getLabelElem() != null)
			edge.setCardinalityPosition(getLabelElem().unmarshal(new Anchor.PointAnchor(), map));
		// bridge points
		if (getOverElem() != null)
			edge.setBridgePoints(getOverElem().unmarshal(new ArrayList<Anchor.PointAnchor>(), map));
		// entity
		Entity entity = edge.getEntity();
		// The edge is added to the entity's collection and the collection is set again, so the
		// change goes through the setter whichever collection the getter returns; an edge with no
		// entity is skipped.
		if (entity != null) {
			Collection<RelationshipEdge> edges = entity.getRelationshipEdges();
			edges.add(edge);
			entity.setRelationshipEdges(edges);
		}
		// relationship
		Relationship relationship = edge.getRelationship();
		// Same for the relationship end: a null relationship is skipped, otherwise the edge joins
		// its edge collection.
		if (relationship != null) {
			Collection<RelationshipEdge> edges = relationship.getRelationshipEdges();
			edges.add(edge);
			relationship.setRelationshipEdges(edges);
		}

		return edge;
	}

	public TextAttr getCardinalityAttr() {
		return getAttribute(TextAttr.class, "cardinality");
	}

	public BooleanAttr getTotalAttr() {
		return getAttribute(BooleanAttr.class, "total");
	}

	public LabelElem getLabelElem() {
		return getChild(LabelElem.class);
	}

	public OverElem getOverElem() {
		return getChild(OverElem.class);
	}
}
