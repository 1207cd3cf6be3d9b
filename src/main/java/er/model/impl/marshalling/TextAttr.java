/*
 * Holds a string as a named attribute; reading returns the stored value and ignores the given
 * fallback.
 */
package er.model.impl.marshalling;

class TextAttr extends Attr<String> {
	public TextAttr(String name){
		this(name, "");
	}

	public TextAttr(String name, String value){
		super(name, value);
	}

	public TextAttr marshal(String text, IDMap map) {
		setValue(text);
		return this;
	}

	public String unmarshal(String text, IDMap map) {
		return getValue();
	}
}
