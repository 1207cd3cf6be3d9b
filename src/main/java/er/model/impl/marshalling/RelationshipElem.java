/*
 * Extends the named object element with a relationship's identifying type, its attributes and its
 * participating entities. Reading restores the named part and the type; the attribute children are
 * read into a list that is not kept, and the links to entities come from the relationship edges of
 * the view.
 */
package er.model.impl.marshalling;

import er.model.WrongTypeException;
import er.model.impl.Relationship;

import java.util.LinkedList;

class RelationshipElem extends NamedObjectElem<Relationship> {
	public RelationshipElem(){
		super("relationship");
	}

	public RelationshipElem marshal(Relationship relationship, IDMap map) {
		super.marshal(relationship, map);
		// identifying
		setAttribute(new IdentifyingAttr().marshal(relationship.getType(), map));
		// attributes
		addContent(new AttributesElem().marshal(relationship.getAttributes(), map));
		// participating entities
		addContent(new ParticipatingEntitiesElem().marshal(relationship.getRelationshipEdges(), map));

		return this;
	}

	public <S extends Relationship> S unmarshal(S relationship, IDMap map) {
		relationship = super.unmarshal(relationship, map);
		// identifying
		try {
			// The identifying reader gets 0 as its fallback; a WrongTypeException raised by
			// setType is printed and reading goes on with the attribute children.
			relationship.setType(getIdentifyingAttr().unmarshal(0, map));
		} catch (WrongTypeException e) {
			e.printStackTrace();
		}
		// attributes and participating entities are rebuilt from the edges of the view
		getAttributesElem().unmarshal(new LinkedList(), map);

		return relationship;
	}

	public IdentifyingAttr getIdentifyingAttr() {
		return getAttribute(IdentifyingAttr.class);
	}

	public AttributesElem getAttributesElem() {
		return getChild(AttributesElem.class);
	}
}
