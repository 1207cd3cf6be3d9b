/*
 * Holds an object's id from the IDMap in an id attribute. Reading resolves the id and registers
 * the given object if the id is new.
 */
package er.model.impl.marshalling;

class IdAttr extends Attr<Object> {
	public IdAttr(){
		this("");
	}

	public IdAttr(String value){
		super("id", value);
	}

	public IdAttr marshal(Object obj, IDMap map) {
		setValue(map.getId(obj));
		return this;
	}

	public Object unmarshal(Object obj, IDMap map) {
		return map.resolve(getValue(), obj);
	}
}
