/*
 * Stores an integer as decimal text in a named attribute.
 */
package er.model.impl.marshalling;

import org.jdom.DataConversionException;

class IntegerAttr extends Attr<Integer> {
	public IntegerAttr(String name){
		this(name, "");
	}

	public IntegerAttr(String name, String value){
		super(name, value);
	}

	public IntegerAttr marshal(Integer num, IDMap map) {
		setValue(num.toString());
		return this;
	}

	public Integer unmarshal(Integer num, IDMap map) {
		try {
			// If the text is not an integer, the value passed in is returned as the default.
			num = getIntValue();
		} catch (DataConversionException e) {
			e.printStackTrace();
		}
		return num;
	}
}
