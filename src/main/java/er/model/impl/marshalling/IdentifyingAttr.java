/*
 * Stores whether a relationship type has the identifying bit, as a true or false identifying
 * attribute.
 */
package er.model.impl.marshalling;

import er.model.RelationshipModel;

import org.jdom.DataConversionException;

class IdentifyingAttr extends Attr<Integer> {
	public IdentifyingAttr(){
		this("");
	}
	
	public IdentifyingAttr(String value){
		super("identifying", value);
	}
	
	// type 2 is a identifying relationship, type 1 a normal one
	public IdentifyingAttr marshal(Integer type, IDMap map) {
		setValue(String.valueOf((type & RelationshipModel.TYPE_IDENTIFYING) != 0));
		return this;
	}

	public Integer unmarshal(Integer type, IDMap map) {
		try {
			// Reading yields exactly normal or identifying and drops any other bits. Text that is
			// not a boolean leaves the passed type as it was.
			type = getBooleanValue() ? RelationshipModel.TYPE_IDENTIFYING : RelationshipModel.TYPE_NORMAL;
		} catch (DataConversionException e) {
			e.printStackTrace();
		}
		return type;
	}
}
