/*
 * Builds undoable change events for a domain model's datatype, default value and restrictions. One
 * shared instance, typed for DomainModel, acts as the factory, and each create method wraps its
 * arguments in the matching nested event. Each event keeps both the new and the earlier state in
 * its details array. Redo reapplies the change through the source model, undo restores the earlier
 * state the same way, and both report true.
 */
package er.model.changeevents;

import er.model.DatatypeModel;
import er.model.DomainModel;

public class DomainChangeEvents<S extends DomainModel>
{
	private static final DomainChangeEvents<DomainModel> INSTANCE = new DomainChangeEvents<>();

	private DomainChangeEvents() {}

	public static DomainChangeEvents<DomainModel> getInstance()
	{
		return INSTANCE;
	}

	// --- Set Datatype ---
	public SetDatatypeEvent<S> createSetDatatypeEvent(S source, DatatypeModel newValue, DatatypeModel oldValue)
	{
		return new SetDatatypeEvent<S>(source, newValue, oldValue);
	}

	public static class SetDatatypeEvent<S extends DomainModel> extends ModelChangeEvent.SetValueEvent<S, DatatypeModel>
	{
		/**
		 * Drawn from the synchronized counter in ModelChangeEvent when this class is initialized,
		 * so it differs from every other event class's key; its exact number depends on the order
		 * in which event classes load, so it must not be hard-coded.
		 */
		public static final int CHANGEKEY = getNextChangeKey();

		public SetDatatypeEvent(S source, DatatypeModel newValue, DatatypeModel oldValue)
		{
			// No position is passed, so the inherited constructor stores -1 and the details become
			// {newValue, oldValue, -1}.
			super(source, CHANGEKEY, newValue, oldValue);
		}

		@Override
		public boolean redo()
		{
			getSource().setDatatype(getNewValue());
			return true;
		}

		@Override
		public boolean undo()
		{
			getSource().setDatatype(getOldValue());
			return true;
		}
	}
	// --- Set Default ---
	public SetDefaultEvent<S> createSetDefaultEvent(S source, String newValue, String oldValue)
	{
		return new SetDefaultEvent<S>(source, newValue, oldValue);
	}

	public static class SetDefaultEvent<S extends DomainModel> extends ModelChangeEvent.SetValueEvent<S, String>
	{
		public static final int CHANGEKEY = getNextChangeKey();

		public SetDefaultEvent(S source, String newValue, String oldValue)
		{
			super(source, CHANGEKEY, newValue, oldValue);
		}

		@Override
		public boolean redo()
		{
			getSource().setDefault(getNewValue());
			return true;
		}

		@Override
		public boolean undo()
		{
			getSource().setDefault(getOldValue());
			return true;
		}
	}
	// --- Add Restriction ---
	public AddRestrictionEvent<S> createAddRestrictionEvent(S source, DatatypeModel.Facet addedObject, String value)
	{
		return new AddRestrictionEvent<S>(source, addedObject, value);
	}

	public static class AddRestrictionEvent<S extends DomainModel> extends ModelChangeEvent<S>
	{
		public static final int CHANGEKEY = getNextChangeKey();

		protected AddRestrictionEvent(S source, DatatypeModel.Facet facet, String value)
		{
			// Details are {facet, value}: the facet alone identifies the restriction when
			// removing, while the value is kept so redo can add it again with the same text.
			super(source, CHANGEKEY, new Object[] { facet, value });
		}

		public DatatypeModel.Facet getAddedObject()
		{
			return (DatatypeModel.Facet)getDetails()[0];
		}

		public String getValue()
		{
			return (String)getDetails()[1];
		}

		@Override
		public boolean redo()
		{
			getSource().addRestriction(getAddedObject(), getValue());
			return true;
		}

		@Override
		public boolean undo()
		{
			// Removal is keyed only by the facet, so the stored value plays no part here.
			getSource().removeRestriction(getAddedObject());
			return true;
		}
	}
	// --- Remove Restriction ---
	public RemoveRestrictionEvent<S> createRemoveRestrictionEvent(S source, DatatypeModel.Facet removedObject, String value)
	{
		return new RemoveRestrictionEvent<S>(source, removedObject, value);
	}

	public static class RemoveRestrictionEvent<S extends DomainModel> extends ModelChangeEvent<S>
	{
		public static final int CHANGEKEY = getNextChangeKey();

		protected RemoveRestrictionEvent(S source, DatatypeModel.Facet removedObject, String value)
		{
			super(source, CHANGEKEY, new Object[] { removedObject, value });
		}

		public DatatypeModel.Facet getRemovedObject()
		{
			return (DatatypeModel.Facet)getDetails()[0];
		}

		public String getValue()
		{
			return (String)getDetails()[1];
		}

		@Override
		public boolean redo()
		{
			getSource().removeRestriction(getRemovedObject());
			return true;
		}

		@Override
		public boolean undo()
		{
			// Re-adding needs the value captured at creation; without it undo could not restore
			// the restriction's text.
			getSource().addRestriction(getRemovedObject(), getValue());
			return true;
		}
	}

}
