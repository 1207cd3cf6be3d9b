/*
 * Writes an entity through NamedObjectElem, then adds a weak attribute derived from the entity
 * type and an attributes child, and reads the same parts back.
 */
package er.model.impl.marshalling;

import er.model.WrongTypeException;
import er.model.impl.Entity;

import java.util.LinkedList;

class EntityElem extends NamedObjectElem<Entity> {
	public EntityElem(){
		super("entity");
	}

	public EntityElem marshal(Entity entity, IDMap map) {
		// The parent marshal runs first, so the shared named-object data is set before the
		// entity-specific parts.
		super.marshal(entity, map);
		// weak
		setAttribute(new WeakAttr().marshal(entity.getType(), map));
		// attributes
		addContent(new AttributesElem().marshal(entity.getAttributes(), map));

		return this;
	}

	public <S extends Entity> S unmarshal(S entity, IDMap map) {
		entity = super.unmarshal(entity, map);
		// weak
		try {
			// Type is rebuilt from 0, so only the bits that WeakAttr restores are set; a
			// WrongTypeException from setType is printed and reading goes on.
			entity.setType(getWeakAttr().unmarshal(0, map));
		} catch (WrongTypeException e) {
			e.printStackTrace();
		}
		// attributes
		getAttributesElem().unmarshal(new LinkedList(), map);
		
		return entity;
	}
	
	public WeakAttr getWeakAttr() {
		return getAttribute(WeakAttr.class);
	}

	public AttributesElem getAttributesElem() {
		return getChild(AttributesElem.class);
	}
}
