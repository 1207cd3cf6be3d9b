package er.model.errors;

import er.control.ModelChecker;
import er.model.ComponentModel;
import er.util.PropertyUtilities;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Superclass for all Errors.
 * Every instance of a subclass represents a type of error.
 */
public abstract class ModelError<M extends ComponentModel> {
	/** Denotes that a component is not useful. */
	public static final int ERROR_TYPE_NOT_USEFULL = 1;

	/** Denotes that a component has not been connected to all needed components. */
	public static final int ERROR_TYPE_MISSED_CONNECTION = 2;

	/** Denotes that a component has not the necessary structure. */
	public static final int ERROR_TYPE_FAULTY_STRUCTURE = 3;
	
	/** Returns the color of the model's first error, or null if it has no errors. */
	public static Color getErrorColor(ComponentModel model) {
		// Only the first error decides the color, so the order in which check() adds errors sets
		// their priority.
		ArrayList<? extends ModelError> errors = model.getLastErrors();
		
		if (!errors.isEmpty()) {
			return errors.get(0).getErrorColor();
		}
		
		return null;
	}
	
	/** Returns the error color of the given model if auto correction is enabled, otherwise null. */
	public static Color getConditionedErrorColor(ComponentModel model) {
		// Colors are shown only while the checker's auto-correct mode is on. Otherwise callers get
		// null, as for a model without errors.
		if (ModelChecker.getInstance().isAutoCorrect()) {
			return getErrorColor(model);
		}
		
		return null;
	}
	
	/** The component with the error. */
	private M model;
	
	/** The type of the error. */
	private int errorType;

	/**
	 * Constructor of a ModelError.
	 * @param model the affected component
	 * @param errorType the type of the error
	 */
	public ModelError(M model, int errorType) {
		this.model = model;
		this.errorType = errorType;
	}

	/** Returns the affected component. */
	public M getModel() {
		return model;
	}
	
	/** Returns the type of the error. */
	public int getErrorType() {
		return errorType;
	}
	
	/** Returns the message for the error's class. */
	public String toString() {
		// The key depends on the runtime class's simple name, e.g. message.error.NotDocked.
		// Renaming a subclass means renaming its message key.
		String key = "message.error." + getClass().getSimpleName();
		
		return PropertyUtilities.getMessage(key);
	}
	
	/** Returns the configured color for the error's type, or null if it can't be read. */
	public Color getErrorColor() {
		try {
			// The value is parsed as hex with alpha enabled, so it holds ARGB; e.g. "80FF0000" is
			// half-transparent red. Parsing as long before the cast accepts values above 7FFFFFFF,
			// which Integer.parseInt would reject.
			return new Color((int) Long.parseLong(PropertyUtilities.getConfig("color.error" + getErrorType()), 16), true);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return null;
	}
}
