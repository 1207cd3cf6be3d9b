/*
 * Abstract factory layer for edges whose bridge points can be edited, adding events that insert,
 * delete and replace a point at an index. Add and remove mirror each other: each records the point
 * and its index, and undo makes the opposite call at that index. Because removal works by index
 * alone, these events stay correct only if undo runs in strict reverse order and redo in forward
 * order, so that each index still refers to the same point.
 */
package er.model.changeevents;

import er.model.Anchor;
import er.model.EditableEdgeModel;

public abstract class EditableEdgeChangeEvents<S extends EditableEdgeModel> extends EdgeChangeEvents<S>
{

	// --- Add BridgePoint ---
	public AddBridgePointEvent<S> createAddBridgePointEvent(S source, Anchor.PointAnchor addedObject, int position)
	{
		return new AddBridgePointEvent<S>(source, addedObject, position);
	}

	public static class AddBridgePointEvent<S extends EditableEdgeModel> extends ModelChangeEvent.AddObjectEvent<S, Anchor.PointAnchor>
	{
		public static final int CHANGEKEY = getNextChangeKey();

		protected AddBridgePointEvent(S source, Anchor.PointAnchor addedObject, int position)
		{
			super(source, CHANGEKEY, addedObject, position);
		}

		@Override
		public boolean redo()
		{
			getSource().addBridgePoint(getAddedObject(), getPosition());
			return true;
		}

		@Override
		public boolean undo()
		{
			// Removes by index, not by object: the point added at this position must still sit
			// there, which holds only if later edits were undone first.
			getSource().removeBridgePoint(getPosition());
			return true;
		}
	}
	// --- Remove Bridge Point ---
	public RemoveBridgePointEvent<S> createRemoveBridgePointEvent(S source, Anchor.PointAnchor removedObject, int position)
	{
		return new RemoveBridgePointEvent<S>(source, removedObject, position);
	}

	public static class RemoveBridgePointEvent<S extends EditableEdgeModel> extends ModelChangeEvent.RemoveObjectEvent<S, Anchor.PointAnchor>
	{
		public static final int CHANGEKEY = getNextChangeKey();

		protected RemoveBridgePointEvent(S source, Anchor.PointAnchor removedObject, int position)
		{
			super(source, CHANGEKEY, removedObject, position);
		}

		@Override
		public boolean redo()
		{
			getSource().removeBridgePoint(getPosition());
			return true;
		}

		@Override
		public boolean undo()
		{
			// The stored point goes back in at its old index, so the edge's point order is
			// restored as it was before the removal.
			getSource().addBridgePoint(getRemovedObject(), getPosition());
			return true;
		}
	}
	// --- Set Bridge Point ---
	public SetBridgePointEvent<S> createSetBridgePointEvent(S source, Anchor.PointAnchor newValue, Anchor.PointAnchor oldValue, int position)
	{
		return new SetBridgePointEvent<S>(source, newValue, oldValue, position);
	}

	public static class SetBridgePointEvent<S extends EditableEdgeModel> extends ModelChangeEvent.SetValueEvent<S, Anchor.PointAnchor>
	{
		public static final int CHANGEKEY = getNextChangeKey();

		public SetBridgePointEvent(S source, Anchor.PointAnchor newValue, Anchor.PointAnchor oldValue, int position)
		{
			super(source, CHANGEKEY, newValue, oldValue, position);
		}


		@Override
		public boolean redo()
		{
			getSource().setBridgePoint(getNewValue(), getPosition());
			return true;
		}

		@Override
		public boolean undo()
		{
			getSource().setBridgePoint(getOldValue(), getPosition());
			return true;
		}
	}
}
