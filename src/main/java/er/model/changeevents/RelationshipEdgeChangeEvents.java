/*
 * Singleton factory for relationship edges, adding three value swaps to the editable-edge events:
 * the cardinality, the cardinality position and the total flag. Each event stores the new and old
 * value with position -1. Redo and undo pass the matching value to the source's setter and always
 * report true.
 */
package er.model.changeevents;

import er.model.Anchor;
import er.model.RelationshipEdgeModel;

public class RelationshipEdgeChangeEvents<S extends RelationshipEdgeModel> extends EditableEdgeChangeEvents<S>
{
	private static final RelationshipEdgeChangeEvents<RelationshipEdgeModel> INSTANCE = new RelationshipEdgeChangeEvents<>();

	private RelationshipEdgeChangeEvents() {}

	public static RelationshipEdgeChangeEvents<RelationshipEdgeModel> getInstance()
	{
		return INSTANCE;
	}

	// --- Set Cardinality ---
	public SetCardinalityEvent<S> createSetCardinalityEvent(S source, char newValue, char oldValue)
	{
		return new SetCardinalityEvent<S>(source, newValue, oldValue);
	}

	public static class SetCardinalityEvent<S extends RelationshipEdgeModel> extends ModelChangeEvent.SetValueEvent<S, Character>
	{
		public static final int CHANGEKEY = getNextChangeKey();

		public SetCardinalityEvent(S source, char newValue, char oldValue)
		{
			// The chars are boxed to Character; for example new 'n', old '1' gives details {'n',
			// '1', -1}, and undo sets '1' back.
			super(source, CHANGEKEY, newValue, oldValue);
		}

		@Override
		public boolean redo()
		{
			getSource().setCardinality(getNewValue());
			return true;
		}

		@Override
		public boolean undo()
		{
			getSource().setCardinality(getOldValue());
			return true;
		}
	}
	// --- Set Cardinality Position ---
	public SetCardinalityPositionEvent<S> createSetCardinalityPositionEvent(S source, Anchor.PointAnchor newValue, Anchor.PointAnchor oldValue)
	{
		return new SetCardinalityPositionEvent<S>(source, newValue, oldValue);
	}

	public static class SetCardinalityPositionEvent<S extends RelationshipEdgeModel> extends ModelChangeEvent.SetValueEvent<S, Anchor.PointAnchor>
	{
		public static final int CHANGEKEY = getNextChangeKey();

		public SetCardinalityPositionEvent(S source, Anchor.PointAnchor newValue, Anchor.PointAnchor oldValue)
		{
			// equals compares these anchors with Objects.equals, so two such events match only if
			// the anchor class's own equals treats both points as equal.
			super(source, CHANGEKEY, newValue, oldValue);
		}

		@Override
		public boolean redo()
		{
			getSource().setCardinalityPosition(getNewValue());
			return true;
		}

		@Override
		public boolean undo()
		{
			getSource().setCardinalityPosition(getOldValue());
			return true;
		}
	}
	// --- Set Total ---
	public SetTotalEvent<S> createSetTotalEvent(S source, boolean newValue, boolean oldValue)
	{
		return new SetTotalEvent<S>(source, newValue, oldValue);
	}

	public static class SetTotalEvent<S extends RelationshipEdgeModel> extends ModelChangeEvent.SetValueEvent<S, Boolean>
	{
		public static final int CHANGEKEY = getNextChangeKey();

		public SetTotalEvent(S source, boolean newValue, boolean oldValue)
		{
			// Distinct from the generalization edge's SetTotalEvent: its CHANGEKEY comes from the
			// same counter but is a different number, so the two kinds of total change never
			// compare equal.
			super(source, CHANGEKEY, newValue, oldValue);
		}

		@Override
		public boolean redo()
		{
			getSource().setTotal(getNewValue());
			return true;
		}

		@Override
		public boolean undo()
		{
			getSource().setTotal(getOldValue());
			return true;
		}
	}
}
