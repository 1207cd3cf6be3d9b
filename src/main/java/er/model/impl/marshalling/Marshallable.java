package er.model.impl.marshalling;

/**
 * An XML element or attribute which can write an object of the model into
 * itself and read it back.
 */
interface Marshallable<T> {
	/**
	 * Writes the object into this element or attribute.
	 * @param obj the object to be marshalled.
	 * @param map the id map giving each object its id.
	 * @return this.
	 */
	Marshallable<T> marshal(T obj, IDMap map);

	/**
	 * Reads the content of this element or attribute into the object.
	 * @param obj the object to be filled, may be replaced by an already known object.
	 * @param map the id map resolving ids to objects.
	 * @return the unmarshalled object.
	 */
	<S extends T> S unmarshal(S obj, IDMap map);
}
