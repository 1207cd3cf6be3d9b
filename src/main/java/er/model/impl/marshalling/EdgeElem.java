/*
 * Base for edge elements: marshal appends a from child, then a to child, each holding one anchor
 * of the edge; unmarshal restores both anchors into the given edge before subclasses add their own
 * attributes.
 */
package er.model.impl.marshalling;

import er.model.impl.Edge;

abstract class EdgeElem<T extends Edge> extends Elem<T> {
	public EdgeElem(String name){
		super(name);
	}
	
	public EdgeElem<T> marshal(T edge, IDMap map) {
		// from
		addContent(new FromElem().marshal(edge, map));
		// to
		addContent(new ToElem().marshal(edge, map));
		
		return this;
	}
	
	/**
	 * Both from and to children must exist, because their getters are dereferenced without a null
	 * check.
	 */
	public <S extends T> S unmarshal(S edge, IDMap map) {
		// from
		edge = getFromElem().unmarshal(edge, map);
		// to
		edge = getToElem().unmarshal(edge, map);

		return edge;
	}
	
	public FromElem getFromElem() {
		return getChild(FromElem.class);
	}

	public ToElem getToElem() {
		return getChild(ToElem.class);
	}
	
}
