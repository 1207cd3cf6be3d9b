package er.model.errors;

import er.model.AttributeModel;
import er.util.PropertyUtilities;

/**
 * Superclass for all Errors of attributes.
 */
public abstract class AttributeError extends ModelError<AttributeModel> {
	/**
	 * Every attribute needs to be attached to an independent node.
	 * Subclass of {@link AttributeError}
	 */
	public static class NotDocked extends AttributeError {
		public NotDocked(AttributeModel model) {
			// An undocked attribute counts as a missed connection, so it is drawn with the color
			// configured under color.error2.
			super(model, ERROR_TYPE_MISSED_CONNECTION);
		}
	}
	
	/**
	 * Constructor of an AttributeError.
	 * @param model the affected attribute
	 * @param errorType the type of the error
	 */
	public AttributeError(AttributeModel model, int errorType) {
		super(model, errorType);
	}
	
	/**
	 * Returns the name of the error's type plus the attribute's name.
	 */
	public String toString() {
		// Produces "<type name> '<attribute name>': <message>". The message comes from the key
		// built from the concrete subclass's simple name.
		return PropertyUtilities.getMessage("name.attribute") + " '" + getModel().getName() + "': " + super.toString();
	}
}
