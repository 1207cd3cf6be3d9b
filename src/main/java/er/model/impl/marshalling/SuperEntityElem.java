/*
 * Refers to a super entity by id; a null entity writes no reference attribute.
 */
package er.model.impl.marshalling;

import er.model.impl.Entity;

class SuperEntityElem extends ObjectRefElem<Entity> {
	public SuperEntityElem(){
		super("superEntity");
	}

	public SuperEntityElem marshal(Entity entity, IDMap map) {
		super.marshal(entity, map);

		return this;
	}
}
