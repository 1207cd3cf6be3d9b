package er.model.impl.marshalling;

import er.model.EntityModel;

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
		// Only the weak bit is written, so reading gives back just TYPE_WEAK or TYPE_NORMAL.
		setValue(String.valueOf((type & EntityModel.TYPE_WEAK) != 0));
		return this;
	}

	/**
	 * An unconvertible value is printed and the passed type is kept.
	 */
	public Integer unmarshal(Integer type, IDMap map) {
		try {
			type = getBooleanValue() ? EntityModel.TYPE_WEAK : EntityModel.TYPE_NORMAL;
		} catch (DataConversionException e) {
			e.printStackTrace();
		}
		return type;
	}
}
