/*
 * Creates undoable events that replace a business rule's text, through a single factory built when
 * the class loads. Each event keeps the new and old text; redo writes the new text back through
 * setText and undo writes the old text, and both return true.
 */
package er.model.changeevents;

import er.model.BusinessRuleModel;

public class BusinessRuleChangeEvents<S extends BusinessRuleModel> {

private static final BusinessRuleChangeEvents<BusinessRuleModel> instance =
	new BusinessRuleChangeEvents<BusinessRuleModel>();
	
	private BusinessRuleChangeEvents() {
		
	}
	
	public static BusinessRuleChangeEvents<BusinessRuleModel> getInstance() {
		return instance;
	}

	public SetTextEvent<S> createSetText(S source, String newValue, String oldValue) {
		return new SetTextEvent<S>(source, newValue, oldValue);
	}
	
	public static class SetTextEvent<S extends BusinessRuleModel>
			extends ModelChangeEvent.SetValueEvent<S, String> {

		/**
		 * Read once when this nested class is initialised, so every SetTextEvent carries the same
		 * key.
		 */
		public final static int CHANGEKEY = ModelChangeEvent.getNextChangeKey();
		
		protected SetTextEvent(S source, String newValue, String oldValue) {
			super(source, CHANGEKEY, newValue, oldValue);
		}

		@Override
		public boolean redo() {
			getSource().setText(getNewValue());
			return true;
		}

		@Override
		public boolean undo() {
			getSource().setText(getOldValue());
			return true;
		}
		
	}
}
