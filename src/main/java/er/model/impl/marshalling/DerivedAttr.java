/*
 * Maps the derived bit of an attribute type bit set to a true or false derived attribute, and back
 * again.
 */
package er.model.impl.marshalling;

import er.model.AttributeModel;

import org.jdom.DataConversionException;

class DerivedAttr extends Attr<Integer> {
	public DerivedAttr(){
		this("");
	}
	
	public DerivedAttr(String value){
		super("derived", value);
	}
	
	// the "derived" flag is bit 0x10 of the attribute type
	public DerivedAttr marshal(Integer type, IDMap map) {
		// Writes true when the bit is set in type and false otherwise, for example false for a
		// type of 0.
		setValue(String.valueOf((type & AttributeModel.TYPE_DERIVED) != 0));
		return this;
	}

	public Integer unmarshal(Integer type, IDMap map) {
		try {
			// OR-ing keeps any bits already in type; if the text is not a boolean, the trace is
			// printed and type comes back unchanged.
			type |= (getBooleanValue() ? AttributeModel.TYPE_DERIVED : 0);
		} catch (DataConversionException e) {
			e.printStackTrace();
		}
		return type;
	}
}
