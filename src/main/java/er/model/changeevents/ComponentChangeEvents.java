/*
 * Supplies undoable events for four component properties: validity, background colour, foreground
 * colour and owning diagram. Each create method wraps the source, new value and old value in an
 * event. That event's redo and undo call the matching setter with one value or the other and
 * always return true. The class is abstract and has no fields, so subclasses inherit these factory
 * methods without sharing any state.
 */
package er.model.changeevents;

import er.model.ComponentModel;
import er.model.DiagramModel;

import java.awt.Color;

public abstract class ComponentChangeEvents<S extends ComponentModel> {
	
	/**
	 * The primitive flags are boxed to Boolean on their way to the superclass, whose value type
	 * for this event is Boolean.
	 */
	public SetValidEvent<S> createSetValidEvent(S source, boolean newValue, boolean oldValue) {
		return new SetValidEvent<S>(source, newValue, oldValue);
	}
	
	public static class SetValidEvent<S extends ComponentModel>
			extends ModelChangeEvent.SetValueEvent<S, Boolean> {

		/**
		 * Each nested event class draws its key when that class is first initialised, which
		 * happens separately for each nested class rather than when the outer class loads.
		 */
		public final static int CHANGEKEY = ModelChangeEvent.getNextChangeKey();
		
		protected SetValidEvent(S source, boolean newValue, boolean oldValue) {
			super(source, CHANGEKEY, newValue, oldValue);
		}

		public boolean redo() {
			getSource().setValid(getNewValue());
			return true;
		}

		public boolean undo() {
			getSource().setValid(getOldValue());
			return true;
		}
	}
	
	/**
	 * The colours are stored as given; java.awt.Color has no mutators, so a caller cannot change a
	 * recorded value afterwards.
	 */
	public SetBackgroundEvent<S> createSetBackgroundEvent(S source, Color newValue, Color oldValue) {
		return new SetBackgroundEvent<S>(source, newValue, oldValue);
	}
	
	public static class SetBackgroundEvent<S extends ComponentModel>
			extends ModelChangeEvent.SetValueEvent<S, Color> {

		public final static int CHANGEKEY = ModelChangeEvent.getNextChangeKey();

		protected SetBackgroundEvent(S source, Color newValue, Color oldValue) {
			super(source, CHANGEKEY, newValue, oldValue);
		}

		public boolean redo() {
			getSource().setBackground(getNewValue());
			return true;
		}

		public boolean undo() {
			getSource().setBackground(getOldValue());
			return true;
		}
	}
	
	public SetForegroundEvent<S> createSetForegroundEvent(S source, Color newValue, Color oldValue) {
		return new SetForegroundEvent<S>(source, newValue, oldValue);
	}
	
	public static class SetForegroundEvent<S extends ComponentModel>
			extends ModelChangeEvent.SetValueEvent<S, Color> {

		public final static int CHANGEKEY = ModelChangeEvent.getNextChangeKey();

		protected SetForegroundEvent(S source, Color newValue, Color oldValue) {
			super(source, CHANGEKEY, newValue, oldValue);
		}

		public boolean redo() {
			getSource().setForeground(getNewValue());
			return true;
		}

		public boolean undo() {
			getSource().setForeground(getOldValue());
			return true;
		}
	}
	
	public SetDiagramEvent<S> createSetDiagramEvent(S source, DiagramModel newValue,
			DiagramModel oldValue) {
		
		return new SetDiagramEvent<S>(source, newValue, oldValue);
	}
	
	/**
	 * Redo and undo only swap the component's diagram reference through setDiagram; the event
	 * records nothing else about the diagram.
	 */
	public static class SetDiagramEvent<S extends ComponentModel>
			extends ModelChangeEvent.SetValueEvent<S, DiagramModel> {

		public final static int CHANGEKEY = ModelChangeEvent.getNextChangeKey();

		protected SetDiagramEvent(S source, DiagramModel newValue,
				DiagramModel oldValue) {
			
			super(source, CHANGEKEY, newValue, oldValue);
		}

		public boolean redo() {
			getSource().setDiagram(getNewValue());
			return true;
		}

		public boolean undo() {
			getSource().setDiagram(getOldValue());
			return true;
		}
	}
}
