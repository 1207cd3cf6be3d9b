/*
 * Writes each sub entity as an entity reference child and reads the references back into new
 * Entity objects appended to the given collection.
 */
package er.model.impl.marshalling;

import er.model.impl.Entity;

import java.util.Collection;

class SubEntitiesElem extends Elem<Collection<Entity>> {
	public SubEntitiesElem(){
		super("subEntities");
	}

	public SubEntitiesElem marshal(Collection<Entity> entities, IDMap map) {
		for (Entity entity : entities)
			addContent(new EntityRefElem().marshal(entity, map));

		return this;
	}

	/**
	 * Children are filtered with instanceof, so parsed references of any subclass of EntityRefElem
	 * are included.
	 */
	public <S extends Collection<Entity>> S unmarshal(S entities, IDMap map) {
		// parsed references are extended ones
		for (Object child : getChildren())
			if (child instanceof EntityRefElem)
				entities.add(((EntityRefElem) child).unmarshal(new Entity(), map));

		return entities;
	}
}
