package er.model.impl.marshalling;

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
		setValue(String.valueOf((type & 2) != 0));
		return this;
	}

	public Integer unmarshal(Integer type, IDMap map) {
		try {
			type = getBooleanValue() ? 2 : 1;
		} catch (DataConversionException e) {
			e.printStackTrace();
		}
		return type;
	}
}
