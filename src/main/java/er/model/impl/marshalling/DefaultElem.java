/*
 * Holds a default value string in the value attribute of a default element and reads it back.
 */
package er.model.impl.marshalling;

class DefaultElem extends Elem<String> {
	public DefaultElem(){
		super("default");
	}

	public DefaultElem marshal(String def, IDMap map) {
		// value
		setAttribute(new TextAttr("value").marshal(def, map));

		return this;
	}
	
	/**
	 * The incoming def is overwritten, so the result comes only from the value attribute.
	 */
	public String unmarshal(String def, IDMap map) {
		def = getValueAttr().unmarshal("", map);
		
		return def;
	}
	
	public TextAttr getValueAttr() {
		return getAttribute(TextAttr.class, "value");
	}
}
