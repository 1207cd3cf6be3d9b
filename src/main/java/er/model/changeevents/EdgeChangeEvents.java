/*
 * Abstract base for edge event factories that adds an anchor-change event to the inherited
 * component events; concrete subclasses supply the singleton instances.
 */
package er.model.changeevents;

import er.model.Anchor;
import er.model.EdgeModel;

public abstract class EdgeChangeEvents<S extends EdgeModel> extends ComponentChangeEvents<S>
{
	// --- Set Anchor ---
	public SetAnchorEvent<S> createSetAnchorEvent(S source, Anchor newValue, Anchor oldValue, int position)
	{
		return new SetAnchorEvent<S>(source, newValue, oldValue, position);
	}

	public static class SetAnchorEvent<S extends EdgeModel> extends ModelChangeEvent.SetValueEvent<S, Anchor>
	{
		public static final int CHANGEKEY = getNextChangeKey();

		protected SetAnchorEvent(S source, Anchor newValue, Anchor oldValue, int position)
		{
			// Unlike most set events the caller's position is kept, and redo and undo pass that
			// same index back, so only the anchor at that position is switched.
			super(source, CHANGEKEY, newValue, oldValue, position);
		}

		@Override
		public boolean redo()
		{
			getSource().setAnchor(getNewValue(), getPosition());
			return true;
		}

		@Override
		public boolean undo()
		{
			getSource().setAnchor(getOldValue(), getPosition());
			return true;
		}
	}
}
