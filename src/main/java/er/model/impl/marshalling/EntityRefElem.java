/*
 * Entity reference element named entityRef; it only narrows ObjectRefElem's marshal and unmarshal
 * to Entity.
 */
package er.model.impl.marshalling;

import er.model.impl.Entity;

class EntityRefElem extends ObjectRefElem<Entity> {
	public EntityRefElem(){
		super("entityRef");
	}

	public EntityRefElem marshal(Entity entity, IDMap map) {
		super.marshal(entity, map);

		return this;
	}

	public <S extends Entity> S unmarshal(S entity, IDMap map) {
		entity = super.unmarshal(entity, map);

		return entity;
	}
}
