/*
 * Singleton factory for specialization edges, adding to the inherited edge events one event that
 * swaps the edge's converting option between two int values.
 */
package er.model.changeevents;

import er.model.SpecializationEdgeModel;

public class SpecializationEdgeChangeEvents<S extends SpecializationEdgeModel> extends EdgeChangeEvents<S>
{
	private static final SpecializationEdgeChangeEvents<SpecializationEdgeModel> INSTANCE = new SpecializationEdgeChangeEvents<>();

	private SpecializationEdgeChangeEvents() {}

	public static SpecializationEdgeChangeEvents<SpecializationEdgeModel> getInstance()
	{
		return INSTANCE;
	}

	// --- Set ConvertingOption ---
	public SetConvertingOptionEvent<S> createSetConvertingOptionEvent(S source, int newValue, int oldValue)
	{
		return new SetConvertingOptionEvent<S>(source, newValue, oldValue);
	}

	public static class SetConvertingOptionEvent<S extends SpecializationEdgeModel> extends ModelChangeEvent.SetValueEvent<S, Integer>
	{
		public static final int CHANGEKEY = getNextChangeKey();

		protected SetConvertingOptionEvent(S source, int newValue, int oldValue)
		{
			// Shares its name with the generalization spot's event but not its key, since each
			// class draws its own CHANGEKEY at initialization, so equals keeps spot and edge
			// events apart; the details are {new, old, -1}.
			super(source, CHANGEKEY, newValue, oldValue);
		}

		@Override
		public boolean redo()
		{
			getSource().setConvertingOption(getNewValue());
			return true;
		}

		@Override
		public boolean undo()
		{
			getSource().setConvertingOption(getOldValue());
			return true;
		}
	}
}
