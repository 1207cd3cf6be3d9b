package er.model.impl.marshalling;

import er.model.NameReservedException;
import er.model.impl.DescribableNode;

/**
 * An element for a named node. Its description is stored as a business rule.
 */
abstract class NamedObjectElem<T extends DescribableNode> extends ObjectElem<T> {
	public NamedObjectElem(String name){
		super(name);
	}

	public NamedObjectElem<T> marshal(T node, IDMap map) {
		super.marshal(node, map);
		// name
		setAttribute(new TextAttr("name").marshal(node.getName(), map));

		return this;
	}

	/**
	 * The superclass may replace the node by an object already known under its id, so the name is
	 * set on the returned object.
	 */
	public <S extends T> S unmarshal(S node, IDMap map) {
		node = super.unmarshal(node, map);
		// name
		try {
			// If the name is refused, the error is only logged and the node keeps its previous
			// name.
			node.setName(getNameAttr().unmarshal("", map));
		} catch (NameReservedException e) {
			e.printStackTrace();
		}

		return node;
	}

	public TextAttr getNameAttr() {
		return getAttribute(TextAttr.class, "name");
	}
}
