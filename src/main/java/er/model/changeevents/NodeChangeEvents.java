/*
 * Abstract factory layer for diagram nodes, with events for docking and undocking an edge, moving
 * the node and changing its type. Dock and undock mirror each other: each records the edge and an
 * index, and redo and undo call dock or undock on the source node. The index is used only when
 * docking. The type event is the only one here that can report failure, returning false when the
 * model rejects the type.
 */
package er.model.changeevents;

import er.model.Anchor;
import er.model.EdgeModel;
import er.model.NodeModel;
import er.model.WrongTypeException;

public abstract class NodeChangeEvents<S extends NodeModel> extends ComponentChangeEvents<S>
{
	// --- Dock ---
	public DockEvent<S> createDockEvent(S source, EdgeModel addedObject, int position)
	{
		return new DockEvent<S>(source, addedObject, position);
	}

	public static class DockEvent<S extends NodeModel> extends ModelChangeEvent.AddObjectEvent<S, EdgeModel>
	{
		public static final int CHANGEKEY = getNextChangeKey();

		protected DockEvent(S source, EdgeModel addedObject, int position)
		{
			super(source, CHANGEKEY, addedObject, position);
		}

		@Override
		public boolean redo()
		{
			getSource().dock(getAddedObject(), getPosition());
			return true;
		}

		@Override
		public boolean undo()
		{
			getSource().undock(getAddedObject());
			return true;
		}
	}
	// --- Undock ---
	public UndockEvent<S> createUndockEvent(S source, EdgeModel removedObject, int position)
	{
		return new UndockEvent<S>(source, removedObject, position);
	}

	public static class UndockEvent<S extends NodeModel> extends ModelChangeEvent.AddObjectEvent<S, EdgeModel>
	{
		public static final int CHANGEKEY = getNextChangeKey();

		protected UndockEvent(S source, EdgeModel removedObject, int position)
		{
			// The removed edge goes into the added-object slot of the inherited base, so
			// getAddedObject returns the edge that was undocked, and position records where it sat
			// so undo can dock it back there.
			super(source, CHANGEKEY, removedObject, position);
		}

		@Override
		public boolean redo()
		{
			getSource().undock(getAddedObject());
			return true;
		}

		@Override
		public boolean undo()
		{
			getSource().dock(getAddedObject(), getPosition());
			return true;
		}
	}
	// --- Set Position ---
	public SetPositionEvent<S> createSetPositionEvent(S source, Anchor.PointAnchor newValue, Anchor.PointAnchor oldValue)
	{
		return new SetPositionEvent<S>(source, newValue, oldValue);
	}

	public static class SetPositionEvent<S extends NodeModel> extends ModelChangeEvent.SetValueEvent<S, Anchor.PointAnchor>
	{
		public static final int CHANGEKEY = getNextChangeKey();

		protected SetPositionEvent(S source, Anchor.PointAnchor newValue, Anchor.PointAnchor oldValue)
		{
			super(source, CHANGEKEY, newValue, oldValue);
		}

		@Override
		public boolean redo()
		{
			getSource().setPosition(getNewValue());
			return true;
		}

		@Override
		public boolean undo()
		{
			getSource().setPosition(getOldValue());
			return true;
		}
	}
	// --- Set Type ---
	public SetTypeEvent<S> createSetTypeEvent(S source, int newValue, int oldValue)
	{
		return new SetTypeEvent<S>(source, newValue, oldValue);
	}

	public static class SetTypeEvent<S extends NodeModel> extends ModelChangeEvent.SetValueEvent<S, Integer>
	{
		public static final int CHANGEKEY = getNextChangeKey();

		protected SetTypeEvent(S source, int newValue, int oldValue)
		{
			super(source, CHANGEKEY, newValue, oldValue);
		}

		@Override
		public boolean redo()
		{
			// setType may throw WrongTypeException; it is caught, printed and turned into a false
			// result, so callers see the failed step through the return value instead of an
			// exception.
			try {
				getSource().setType(getNewValue());
				return true;
			}
			catch (WrongTypeException ex) {
				ex.printStackTrace();
				return false;
			}
		}

		@Override
		public boolean undo()
		{
			try {
				getSource().setType(getOldValue());
				return true;
			}
			catch (WrongTypeException ex) {
				ex.printStackTrace();
				return false;
			}
		}
	}
}
