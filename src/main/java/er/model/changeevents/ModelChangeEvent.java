package er.model.changeevents;

import er.util.ViewUpdater;

import java.util.Objects;

/**
 * Base of all undoable model events. The details array holds the event's values, and the
 * subclasses below fix which index holds what.
 */
public abstract class ModelChangeEvent<S extends ViewUpdater.ChangableModel> extends ViewUpdater.ModelChangeEvent
{
	/** counter for generating new keys */
	private static int changeKeyCounter = 0;

	/**
	 * Returns the next unique number which can be used as key.
	 */
	protected static synchronized int getNextChangeKey()
	{
		// Post-increment, so the first caller gets 0. Keys are drawn as event classes initialise
		// and vary with load order. It is synchronized because classes may initialise on different
		// threads.
		return changeKeyCounter++;
	}

	public ModelChangeEvent(S source, int key, Object[] details)
	{
		super(source, key, details);
	}

	/**
	 * The constructor only accepts S, so this unchecked cast holds.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public S getSource() { return (S)source; }

	@Override
	public boolean equals(Object obj)
	{
		try {
			if (obj instanceof ModelChangeEvent<?>) {
				ModelChangeEvent<?> mce = (ModelChangeEvent<?>)obj;
				// Sources are compared by identity. Details are compared element by element with
				// Objects.equals, so null entries match each other.
				boolean b = (source == mce.getSource());
				b &= (getKey() == mce.getKey());
				Object[] thisDetails = getDetails();
				Object[] mceDetails = mce.getDetails();
				if (thisDetails.length != mceDetails.length) {
					return false;
				}
				for (int i = 0; i < thisDetails.length; ++i) {
					b &= Objects.equals(thisDetails[i], mceDetails[i]);
				}
				return b;
			}
			else return false;
		}
		catch (NullPointerException exc) {
			// A null details array ends here and yields false instead of throwing.
			exc.printStackTrace();
			return false;
		}
	}
	/**
	 * Restores the changes of the event. The redo is done by the model.
	 * @return true if the changes could be restored, otherwise false
	 */
	abstract public boolean redo();
	/**
	 * Undo the changes of the event. The undo is done by the model.
	 * @return true if the changes could be undone, otherwise false
	 */
	abstract public boolean undo();


	/**
	 * Base class for actions
	 */
	public static class DoEvent<S extends ViewUpdater.ChangableModel> extends ModelChangeEvent<S>
	{
		/**
		 * Has no details, so equality reduces to source and key. Redo and undo report false, so
		 * the action can be neither replayed nor reverted.
		 */
		public DoEvent(S source, int changeKey)
		{
			super(source, changeKey, new Object[0]);
		}
		@Override
		public boolean redo()
		{
			return false;
		}
		@Override
		public boolean undo()
		{
			return false;
		}
	}
	/**
	 * Base class for value change events
	 * <br>
	 * The parameter V defines the type of the old, the new value or both, especially the return values of the get methods
	 * @param <S> The type of the source
	 * @param <V> The type of the value entries
	 */
	public static class SetValueEvent<S extends ViewUpdater.ChangableModel, V> extends ModelChangeEvent<S>
	{
		public SetValueEvent(S source, int changeKey, V newValue, V oldValue)
		{
			this(source, changeKey, newValue, oldValue, -1);
		}
		public SetValueEvent(S source, int changeKey, V newValue, V oldValue, int position)
		{
			// Details layout is [new, old, position]. The position is -1 when not given, and it
			// takes part in equals.
			super(source, changeKey, new Object[] { newValue, oldValue, position });
		}
		@SuppressWarnings("unchecked")
		public V getNewValue() { return (V)getDetails()[0]; }
		@SuppressWarnings("unchecked")
		public V getOldValue() { return (V)getDetails()[1]; }
		public int getPosition() { return (Integer)getDetails()[2]; }
		@Override
		public boolean redo()
		{	// implement in subclasses
			return false;
		}
		@Override
		public boolean undo()
		{	// implement in subclasses
			return false;
		}
	}
	/**
	 * Base class for events that add an object
	 * @param <S> The type of the source
	 * @param <O> The type of the components objects
	 */
	public static class AddObjectEvent<S extends ViewUpdater.ChangableModel, O> extends ModelChangeEvent<S>
	{
		public AddObjectEvent(S source, int changeKey, O addedObject)
		{
			this(source, changeKey, addedObject, -1);
		}
		public AddObjectEvent(S source, int changeKey, O addedObject, int position)
		{
			// Details layout is [object, position]. RemoveObjectEvent uses the same layout.
			super(source, changeKey, new Object[] { addedObject, position });
		}
		@SuppressWarnings("unchecked")
		public O getAddedObject() { return (O)getDetails()[0]; }
		public int getPosition() { return (Integer)getDetails()[1]; }
		@Override
		public boolean redo()
		{	// implement in subclasses
			return false;
		}
		@Override
		public boolean undo()
		{	// implement in subclasses
			return false;
		}
	}
	/**
	 * Base class for events that remove an object
	 * @param <S> The type of the source
	 * @param <O> The type of the components objects
	 */
	public static class RemoveObjectEvent<S extends ViewUpdater.ChangableModel, O> extends ModelChangeEvent<S>
	{
		public RemoveObjectEvent(S source, int changeKey, O removedObject)
		{
			this(source, changeKey, removedObject, -1);
		}
		public RemoveObjectEvent(S source, int changeKey, O removedObject, int position)
		{
			super(source, changeKey, new Object[] { removedObject, position });
		}
		@SuppressWarnings("unchecked")
		public O getRemovedObject() { return (O)getDetails()[0]; }
		public int getPosition() { return (Integer)getDetails()[1]; }
		@Override
		public boolean redo()
		{	// implement in subclasses
			return false;
		}
		@Override
		public boolean undo()
		{	// implement in subclasses
			return false;
		}
	}

}
