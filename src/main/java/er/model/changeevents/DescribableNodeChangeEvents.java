/*
 * Supplies undoable events that rename a describable node or change its description. setName can
 * throw NameReservedException; redo and undo turn that into a false result, while description
 * changes always report true.
 */
package er.model.changeevents;

import er.model.DescribableNodeModel;
import er.model.NameReservedException;

public abstract class DescribableNodeChangeEvents<S extends DescribableNodeModel>
		extends NodeChangeEvents<S> {

	public SetNameEvent<S> createSetNameEvent(S source, String newValue, String oldValue) {
		return new SetNameEvent<S>(source, newValue, oldValue);
	}
	
	public static class SetNameEvent<S extends DescribableNodeModel>
			extends ModelChangeEvent.SetValueEvent<S, String> {

		public final static int CHANGEKEY = ModelChangeEvent.getNextChangeKey();
		
		protected SetNameEvent(S source, String newValue, String oldValue) {
			super(source, CHANGEKEY, newValue, oldValue);
		}

		public boolean redo() {
			try {
				getSource().setName(getNewValue());
				return true;
			} catch (NameReservedException ex) {
				return false;
			}
		}

		public boolean undo() {
			try {
				getSource().setName(getOldValue());
				return true;
			} catch (NameReservedException ex) {
				return false;
			}
		}
		
	}
	
	public SetDescriptionEvent<S> createSetDescriptionEvent(S source, String newValue,
			String oldValue) {
		
		return new SetDescriptionEvent<S>(source, newValue, oldValue);
	}
	
	public static class SetDescriptionEvent<S extends DescribableNodeModel>
			extends ModelChangeEvent.SetValueEvent<S, String> {

		public final static int CHANGEKEY = ModelChangeEvent.getNextChangeKey();
		
		protected SetDescriptionEvent(S source, String newValue, String oldValue) {
			super(source, CHANGEKEY, newValue, oldValue);
		}

		/**
		 * setDescription throws no checked exception here, so this event needs no try block and
		 * its result is always true.
		 */
		public boolean redo() {
			getSource().setDescription(getNewValue());
			return true;
		}

		public boolean undo() {
			getSource().setDescription(getOldValue());
			return true;
		}
		
	}
}
