/*
 * Stores a datatype parameter's name, type and value as three attributes, the value as the
 * String.valueOf text of the parameter's value.
 */
package er.model.impl.marshalling;

import er.model.ParameterModel;
import er.model.impl.Parameter;

class ParameterElem extends Elem<Parameter> {
	public ParameterElem(){
		super("parameter");
	}

	public ParameterElem marshal(Parameter parameter, IDMap map) {
		// name
		setAttribute(new TextAttr("name").marshal(parameter.getName(), map));
		// type
		setAttribute(new ParameterTypeAttr().marshal(parameter.getType(), map));
		// value
		setAttribute(new TextAttr("value").marshal(String.valueOf(parameter.getValue()), map));

		return this;
	}

	/**
	 * The given parameter is filled and returned, with the value applied through parseValue after
	 * the type has been set. The type falls back to String when the stored name matches no type,
	 * while the text readers return the stored value and ignore the empty fallback.
	 */
	public <S extends Parameter> S unmarshal(S parameter, IDMap map) {
		// name
		parameter.setName(getNameAttr().unmarshal("", map));
		// type
		parameter.setType(getTypeAttr().unmarshal(ParameterModel.Type.String, map));
		// value
		parameter.parseValue(getValueAttr().unmarshal("", map));

		return parameter;
	}

	public TextAttr getNameAttr() {
		return getAttribute(TextAttr.class, "name");
	}

	public ParameterTypeAttr getTypeAttr() {
		return getAttribute(ParameterTypeAttr.class);
	}

	public TextAttr getValueAttr() {
		return getAttribute(TextAttr.class, "value");
	}
}
