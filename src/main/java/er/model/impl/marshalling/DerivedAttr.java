package er.model.impl.marshalling;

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
		setValue(String.valueOf((type & 0x10) != 0));
		return this;
	}

	public Integer unmarshal(Integer type, IDMap map) {
		try {
			type |= (getBooleanValue() ? 16 : 0);
		} catch (DataConversionException e) {
			e.printStackTrace();
		}
		return type;
	}
}
