/*
 * Writes a generalization as an element with type, total and transform attributes, plus
 * superEntity and subEntities children, on top of the ObjectElem base. Unmarshal reads the parts
 * in the same order, and applies the type only when the target is a GeneralizationSpot.
 */
package er.model.impl.marshalling;

import er.model.Generalization;
import er.model.WrongTypeException;
import er.model.impl.Entity;
import er.model.impl.GeneralizationSpot;

import java.util.Collection;
import java.util.LinkedList;

class GeneralizationElem extends ObjectElem<Generalization> {
	public GeneralizationElem(){
		super("generalization");
	}

	public GeneralizationElem marshal(Generalization generalization, IDMap map) {
		// Base fields come first, then attributes, then children; the casts require the super
		// entity to be an Entity.
		super.marshal(generalization, map);
		// type
		setAttribute(new GeneralizationTypeAttr().marshal(generalization.getType(), map));
		// total
		setAttribute(new BooleanAttr("total").marshal(generalization.isTotal(), map));
		// transform
		setAttribute(new TransformAttr().marshal(generalization.getConvertingOption(), map));
		// super entity
		addContent(new SuperEntityElem().marshal((Entity) generalization.getSuperEntity(), map));
		// entities
		addContent(new SubEntitiesElem().marshal((Collection) generalization.getSubEntities(), map));

		return this;
	}

	public <S extends Generalization> S unmarshal(S generalization, IDMap map) {
		generalization = super.unmarshal(generalization, map);
		// type
		if (generalization instanceof GeneralizationSpot)
			try {
				((GeneralizationSpot)generalization).setType(getTypeAttr().unmarshal(0, map));
			} catch (WrongTypeException e) {
				e.printStackTrace();
			}
		// total
		getTotalAttr().unmarshal(new Boolean(false), map);
		// transform
		generalization.setConvertingOption(getTransformAttr().unmarshal(0, map));
		// super entity
		getSuperEntityElem().unmarshal(new Entity(), map);
		// sub entities
		getSubEntitiesElem().unmarshal(new LinkedList(), map);

		return generalization;
	}
	
	/**
	 * Found by class rather than by the name type, because the factory builds a
	 * GeneralizationTypeAttr only for the values disjoint and overlapping.
	 */
	public GeneralizationTypeAttr getTypeAttr() {
		return getAttribute(GeneralizationTypeAttr.class);
	}

	public BooleanAttr getTotalAttr() {
		return getAttribute(BooleanAttr.class, "total");
	}
	
	public TransformAttr getTransformAttr() {
		return getAttribute(TransformAttr.class);
	}

	public SuperEntityElem getSuperEntityElem() {
		return getChild(SuperEntityElem.class);
	}

	public SubEntitiesElem getSubEntitiesElem() {
		return getChild(SubEntitiesElem.class);
	}
}
