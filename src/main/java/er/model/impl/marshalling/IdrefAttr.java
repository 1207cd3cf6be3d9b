/*
 * Works like IdAttr but under the name idref, used where an element points at an object by its id.
 */
package er.model.impl.marshalling;

class IdrefAttr extends Attr<Object> {
	public IdrefAttr(){
		this("");
	}

	public IdrefAttr(String value){
		super("idref", value);
	}

	public IdrefAttr marshal(Object obj, IDMap map) {
		setValue(map.getId(obj));
		return this;
	}

	public Object unmarshal(Object obj, IDMap map) {
		return map.resolve(getValue(), obj);
	}
}
