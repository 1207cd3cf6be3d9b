package er.model.impl.marshalling;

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
		setValue(String.valueOf((type & 8) != 0));
		return this;
	}

	public Integer unmarshal(Integer type, IDMap map) {
		try {
			type |= (getBooleanValue() ? 8 : 0);
		} catch (DataConversionException e) {
			e.printStackTrace();
		}
		return type;
	}
}
