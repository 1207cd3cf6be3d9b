/*
 * Writes each relationship edge of a relationship as an extended entity reference child. Reading
 * turns those children into fresh RelationshipEdge objects in document order and appends them to
 * the given collection, which keeps its existing content.
 */
package er.model.impl.marshalling;

import er.model.impl.RelationshipEdge;

import java.util.Collection;
import java.util.List;

class ParticipatingEntitiesElem extends Elem<Collection<RelationshipEdge>> {
	public ParticipatingEntitiesElem(){
		super("participatingEntities");
	}

	public ParticipatingEntitiesElem marshal(Collection<RelationshipEdge> edges, IDMap map) {
		for (RelationshipEdge edge : edges)
			addContent(new ExtendedEntityRefElem().marshal(edge, map));

		return this;
	}

	public <S extends Collection<RelationshipEdge>> S unmarshal(S edges, IDMap map) {
		for (ExtendedEntityRefElem ref : getEntityRefElems())
			edges.add(ref.unmarshal(new RelationshipEdge(), map));

		return edges;
	}

	public List<ExtendedEntityRefElem> getEntityRefElems() {
		return getChildren(ExtendedEntityRefElem.class);
	}
}
