/*
 * Stores a generalization type as the text disjoint or overlapping in the type attribute.
 */
package er.model.impl.marshalling;

import er.model.Generalization;

class GeneralizationTypeAttr extends Attr<Integer> {
	public GeneralizationTypeAttr(){
		this("");
	}

	public GeneralizationTypeAttr(String value){
		super("type", value);
	}

	public GeneralizationTypeAttr marshal(Integer type, IDMap map) {
		setValue(type == Generalization.TYPE_DISJOINT ? "disjoint" : "overlapping");
		return this;
	}

	public Integer unmarshal(Integer type, IDMap map) {
		// Only the exact text disjoint reads back as disjoint; anything else, including an empty
		// value, becomes overlapped.
		return getValue().equals("disjoint") ? Generalization.TYPE_DISJOINT : Generalization.TYPE_OVERLAPPED;
	}
}
