package er.model.impl.marshalling;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Assigns unique ids to the objects of a diagram while marshalling and
 * resolves them again while unmarshalling.
 */
public class IDMap {
	/**
	 * Objects are keyed by identity, so two equal but distinct objects get different ids.
	 */
	private final Map<Object, String> ids = new IdentityHashMap<Object, String>();
	private final Map<String, Object> objects = new HashMap<String, Object>();
	private int count = 0;

	/**
	 * Creates an empty id map.
	 */
	public IDMap() {
	}

	/**
	 * Gets the id of an object, creating a new one for an unknown object.
	 * @param obj the object.
	 * @return the id of the object.
	 */
	String getId(Object obj) {
		String id = ids.get(obj);
		if (id == null) {
			// An id is the lower-case simple class name plus a counter shared by all classes. For
			// example, an Entity registered third gets "entity3", so ids never repeat within one
			// map.
			id = obj.getClass().getSimpleName().toLowerCase() + (++count);
			ids.put(obj, id);
			objects.put(id, obj);
		}
		return id;
	}

	/**
	 * Gets the object known by an id. An unknown id is registered for the given object.
	 * @param id the id.
	 * @param obj the object to be registered if the id is unknown, may be null.
	 * @return the known object or obj.
	 */
	Object resolve(String id, Object obj) {
		Object known = objects.get(id);
		if (known != null)
			return known;
		// With null and an unknown id, null is returned and nothing is registered.
		if (obj != null) {
			objects.put(id, obj);
			ids.put(obj, id);
		}
		return obj;
	}
}
