/*
 * Stores the key flag of an attribute type as a true or false key attribute.
 */
package er.model.impl.marshalling;

import er.model.AttributeModel;

import org.jdom.DataConversionException;

class KeyAttr extends Attr<Integer> {
	public KeyAttr(){
		this("");
	}
	
	public KeyAttr(String value){
		super("key", value);
	}
	
	// the "key" flag is bit 2 of the attribute type
	public KeyAttr marshal(Integer type, IDMap map) {
		setValue(String.valueOf((type & AttributeModel.TYPE_KEY) != 0));
		return this;
	}

	public Integer unmarshal(Integer type, IDMap map) {
		try {
			// Reading ORs the flag into the given type and never clears it. So several flag
			// attributes can be applied to one type value in turn, and unreadable text changes
			// nothing.
			type |= (getBooleanValue() ? AttributeModel.TYPE_KEY : 0);
		} catch (DataConversionException e) {
			e.printStackTrace();
		}
		return type;
	}
}
