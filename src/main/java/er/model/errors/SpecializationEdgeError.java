package er.model.errors;

import er.model.SpecializationEdgeModel;
import er.util.PropertyUtilities;

/**
 * Superclass for all Errors of specialization edges.
 */
public abstract class SpecializationEdgeError extends ModelError<SpecializationEdgeModel> {
	/**
	 * Every specialization edge must be attached to a disjoint generalization spot that has
	 * at least two specialization edges attached. 
	 * Subclass of {@link SpecializationEdgeError}
	 */
	public static class IncompleteSpecialization extends SpecializationEdgeError {
		public IncompleteSpecialization(SpecializationEdgeModel model) {
			// This matches IncompleteGeneralization's type, so an incomplete spot and its edges
			// share one error color.
			super(model, ERROR_TYPE_MISSED_CONNECTION);
		}
	}
	
	/**
	 * Constructor of a SpecializationEdgeError.
	 * @param model the affected specialization edge
	 * @param errorType the type of the error
	 */
	public SpecializationEdgeError(SpecializationEdgeModel model, int errorType) {
		super(model, errorType);
	}
	
	/**
	 * Returns the name of the component's type plus the error message.
	 */
	public String toString() {
		// No component name is included. The text is "<type name>: <message>".
		return PropertyUtilities.getMessage("name.specializationEdge") + ": " + super.toString();
	}
}
