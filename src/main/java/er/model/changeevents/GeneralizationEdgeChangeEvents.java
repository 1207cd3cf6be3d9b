/*
 * Singleton factory for generalization edges, adding to the inherited edge events one event that
 * switches the edge's total flag between a new and an old value.
 */
package er.model.changeevents;

import er.model.GeneralizationEdgeModel;

public class GeneralizationEdgeChangeEvents<S extends GeneralizationEdgeModel> extends EdgeChangeEvents<S>
{
	private static final GeneralizationEdgeChangeEvents<GeneralizationEdgeModel> INSTANCE = new GeneralizationEdgeChangeEvents<>();

	private GeneralizationEdgeChangeEvents() {}

	public static GeneralizationEdgeChangeEvents<GeneralizationEdgeModel> getInstance()
	{
		return INSTANCE;
	}

	// --- Set Total ---
	public SetTotalEvent<S> createSetTotalEvent(S source, boolean newValue, boolean oldValue)
	{
		return new SetTotalEvent<S>(source, newValue, oldValue);
	}

	public static class SetTotalEvent<S extends GeneralizationEdgeModel> extends ModelChangeEvent.SetValueEvent<S, Boolean>
	{
		public static final int CHANGEKEY = getNextChangeKey();

		public SetTotalEvent(S source, boolean newValue, boolean oldValue)
		{
			// The booleans are boxed into Boolean in the details array, so equals compares them by
			// value; for example new true, old false gives {true, false, -1}.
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
