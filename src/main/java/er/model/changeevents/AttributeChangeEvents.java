/*
 * Builds undoable events that change an attribute's domain through one shared factory. Each event
 * keeps the attribute with its new and old domain; redo passes the new one to setDomain and undo
 * the old one, and both report success.
 */
package er.model.changeevents;

import er.model.AttributeModel;
import er.model.DomainModel;

public class AttributeChangeEvents<S extends AttributeModel> extends
		DescribableNodeChangeEvents<S> {
	
	/**
	 * Built eagerly when the class loads; with the constructor private, getInstance is the only
	 * way to get a factory, and that factory is typed for AttributeModel.
	 */
	private static final AttributeChangeEvents<AttributeModel> instance = new AttributeChangeEvents<AttributeModel>();
	
	private AttributeChangeEvents() {
		
	}
	
	public static AttributeChangeEvents<AttributeModel> getInstance() {
		return instance;
	}

	public SetDomainEvent<S> createSetDomainEvent(
			S source, DomainModel newValue, DomainModel oldValue) {
		
		return new SetDomainEvent<S>(source, newValue, oldValue);
	}
	
	public static class SetDomainEvent<S extends AttributeModel> extends
			ModelChangeEvent.SetValueEvent<S, DomainModel> {

		/**
		 * Drawn from getNextChangeKey once, when this nested class is initialised, and passed to
		 * the superclass with every event of this type.
		 */
		public final static int CHANGEKEY = getNextChangeKey(); 
		
		protected SetDomainEvent(S source, DomainModel newValue,
				DomainModel oldValue) {
			
			super(source, CHANGEKEY, newValue, oldValue);
		}

		public boolean redo() {
			getSource().setDomain(getNewValue());
			return true;
		}

		public boolean undo() {
			getSource().setDomain(getOldValue());
			return true;
		}
	}
}
