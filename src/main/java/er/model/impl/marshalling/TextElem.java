/*
 * Holds a string as an element's text; reading ignores the fallback and returns that text.
 */
package er.model.impl.marshalling;

class TextElem extends Elem<String> {
	public TextElem(String name){
		super(name);
	}

	public TextElem marshal(String text, IDMap map) {
		setText(text);
		return this;
	}

	public String unmarshal(String text, IDMap map) {
		return getText();
	}
}
