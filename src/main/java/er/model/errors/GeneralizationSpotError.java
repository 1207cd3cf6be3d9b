package er.model.errors;

import er.model.GeneralizationSpotModel;
import er.util.PropertyUtilities;

/**
 * Superclass for all Errors of generalization spots.
 */
public abstract class GeneralizationSpotError extends ModelError<GeneralizationSpotModel> {
	/**
	 * Every disjoint generalization spot must have been attached at least two
	 * specialization edges. 
	 * Subclass of {@link GeneralizationSpotError}
	 */
	public static class IncompleteGeneralization extends GeneralizationSpotError {
		public IncompleteGeneralization(GeneralizationSpotModel model) {
			// This uses the same missed-connection type as IncompleteSpecialization, so a spot and
			// its edges show the same color.
			super(model, ERROR_TYPE_MISSED_CONNECTION);
		}
	}
	
	/**
	 * Constructor of a GeneralizationSpotError.
	 * @param model the affected generalization spot
	 * @param errorType the type of the error
	 */
	public GeneralizationSpotError(GeneralizationSpotModel model, int errorType) {
		super(model, errorType);
	}
	
	/**
	 * Returns the name of the component's type plus the error message.
	 */
	public String toString() {
		// No component name is included. The text is "<type name>: <message>".
		return PropertyUtilities.getMessage("name.generalizationSpot") + ": " + super.toString();
	}
}
