/*
 * Maps a parameter type to and from a lower-case type attribute. Reading compares the stored text
 * case-insensitively with every enum name and keeps the given type when none matches, so "integer"
 * gives Integer and an empty value gives the fallback.
 */
package er.model.impl.marshalling;

import er.model.ParameterModel;

class ParameterTypeAttr extends Attr<ParameterModel.Type> {
	public ParameterTypeAttr(){
		this("");
	}

	public ParameterTypeAttr(String value){
		super("type", value);
	}

	// the types are written in lower case: integer, string, boolean
	public ParameterTypeAttr marshal(ParameterModel.Type type, IDMap map) {
		setValue(type.name().toLowerCase());
		return this;
	}

	public ParameterModel.Type unmarshal(ParameterModel.Type type, IDMap map) {
		for (ParameterModel.Type t : ParameterModel.Type.values())
			if (t.name().equalsIgnoreCase(getValue()))
				type = t;
		return type;
	}
}
