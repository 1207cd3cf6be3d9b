/*
 * Converts a generalization's converting option to "auto" or to its decimal number and back.
 */
package er.model.impl.marshalling;

import er.model.Generalization;

class TransformAttr extends Attr<Integer> {
	public TransformAttr(){
		this("");
	}

	public TransformAttr(String value){
		super("transform", value);
	}

	// the converting option: "auto" or "1" to "4"
	public TransformAttr marshal(Integer option, IDMap map) {
		setValue(option == Generalization.CONVERTING_OPTION_AUTO ? "auto" : option.toString());
		return this;
	}

	/**
	 * Any text other than "auto" is parsed as an integer; unparseable text, an empty value
	 * included, prints the exception and returns the given fallback.
	 */
	public Integer unmarshal(Integer option, IDMap map) {
		try {
			option = getValue().equals("auto") ? Generalization.CONVERTING_OPTION_AUTO : Integer.parseInt(getValue());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return option;
	}
}
