/*
 * Singleton factory for generalization spots, extending the node events with one event that swaps
 * the spot's converting option between two int values.
 */
package er.model.changeevents;

import er.model.GeneralizationSpotModel;

public class GeneralizationSpotChangeEvents<S extends GeneralizationSpotModel> extends NodeChangeEvents<S>
{
	private static final GeneralizationSpotChangeEvents<GeneralizationSpotModel> INSTANCE = new GeneralizationSpotChangeEvents<>();

	private GeneralizationSpotChangeEvents() {}

	public static GeneralizationSpotChangeEvents<GeneralizationSpotModel> getInstance()
	{
		return INSTANCE;
	}

	// --- Set ConvertingOption ---
	public SetConvertingOptionEvent<S> createSetConvertingOptionEvent(S source, int newValue, int oldValue)
	{
		return new SetConvertingOptionEvent<S>(source, newValue, oldValue);
	}

	public static class SetConvertingOptionEvent<S extends GeneralizationSpotModel> extends ModelChangeEvent.SetValueEvent<S, Integer>
	{
		public static final int CHANGEKEY = getNextChangeKey();

		protected SetConvertingOptionEvent(S source, int newValue, int oldValue)
		{
			// The ints are boxed to Integer with position -1, so two events for the same spot and
			// the same pair of values compare equal; for example new 2, old 0 gives {2, 0, -1}.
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
