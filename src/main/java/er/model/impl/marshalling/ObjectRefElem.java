package er.model.impl.marshalling;

/**
 * An element referring to an object by its id.
 */
abstract class ObjectRefElem<T> extends Elem<T> {
	public ObjectRefElem(String name){
		super(name);
	}

	public ObjectRefElem<T> marshal(T obj, IDMap map) {
		// idref
		if (obj != null)
			setAttribute(new IdrefAttr().marshal(obj, map));

		return this;
	}

	/**
	 * Without an idref attribute, as for a null object when writing, the passed object is returned
	 * unchanged.
	 */
	public <S extends T> S unmarshal(S obj, IDMap map) {
		// idref
		if (getIdrefAttr() != null)
			obj = (S) getIdrefAttr().unmarshal(obj, map);

		return obj;
	}

	public IdrefAttr getIdrefAttr() {
		return getAttribute(IdrefAttr.class);
	}
}
