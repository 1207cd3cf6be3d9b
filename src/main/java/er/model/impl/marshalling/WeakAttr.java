package er.model.impl.marshalling;

import org.jdom.DataConversionException;

class WeakAttr extends Attr<Integer> {
	public WeakAttr(){
		this("");
	}
	
	public WeakAttr(String value){
		super("weak", value);
	}
	
	// type 2 is a weak entity, type 1 a normal one
	public WeakAttr marshal(Integer type, IDMap map) {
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
