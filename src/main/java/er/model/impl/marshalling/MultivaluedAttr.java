/*
 * Stores the multivalued flag of an attribute type as a true or false multivalued attribute.
 */
package er.model.impl.marshalling;

import er.model.AttributeModel;

import org.jdom.DataConversionException;

class MultivaluedAttr extends Attr<Integer> {
	public MultivaluedAttr(){
		this("");
	}
	
	public MultivaluedAttr(String value){
		super("multivalued", value);
	}
	
	// the "multivalued" flag is bit 8 of the attribute type
	public MultivaluedAttr marshal(Integer type, IDMap map) {
		setValue(String.valueOf((type & AttributeModel.TYPE_MULTI_VALUED) != 0));
		return this;
	}

	public Integer unmarshal(Integer type, IDMap map) {
		try {
			// The flag is ORed into the given type and never cleared; unreadable text leaves the
			// type unchanged.
			type |= (getBooleanValue() ? AttributeModel.TYPE_MULTI_VALUED : 0);
		} catch (DataConversionException e) {
			e.printStackTrace();
		}
		return type;
	}
}
