package er.model.impl.marshalling;

/**
 * An element for an object which is referred to by its id.
 */
abstract class ObjectElem<T> extends Elem<T> {
	public ObjectElem(String name){
		super(name);
	}

	public ObjectElem<T> marshal(T obj, IDMap map) {
		// id
		setAttribute(new IdAttr().marshal(obj, map));

		return this;
	}

	/**
	 * The id attribute's result replaces the passed object, so callers must use the returned one.
	 */
	public <S extends T> S unmarshal(S obj, IDMap map) {
		// id
		obj = (S) getIdAttr().unmarshal(obj, map);

		return obj;
	}

	public IdAttr getIdAttr() {
		return getAttribute(IdAttr.class);
	}
}
