package er.model.errors;

import er.model.RelationshipModel;
import er.util.PropertyUtilities;

/**
 * Superclass for all Errors of relationships.
 */
public abstract class RelationshipError extends ModelError<RelationshipModel> {
	/**
	 * An n-ary relationship must be connected to more than two 
	 * entities or relationships.
	 * Subclass of {@link RelationshipError}
	 */
	public static class NotBetweenTwoEntities extends RelationshipError {
		public NotBetweenTwoEntities(RelationshipModel model) {
			// Too few connections is a missed connection, while the rules below about too many
			// connections or the wrong entity kinds are faulty structure. This gives them
			// different colors.
			super(model, ERROR_TYPE_MISSED_CONNECTION);
		}
	}
	
	/**
	 * A binary Relationship must not be attached to more than
	 * two other nodes.
	 * Subclass of {@link RelationshipError}
	 */
	public static class TooMuchConnections extends RelationshipError {
		public TooMuchConnections(RelationshipModel model) {
			super(model, ERROR_TYPE_FAULTY_STRUCTURE);
		}
	}
	
	/**
	 * A binary Relationship needs to be attached to at least one 
	 * strong entity.
	 * Subclass of {@link RelationshipError}
	 */
	public static class OneStrongEntityNeeded extends RelationshipError {
		public OneStrongEntityNeeded(RelationshipModel model) {
			super(model, ERROR_TYPE_FAULTY_STRUCTURE);
		}
	}
	
	/**
	 * A binary Relationship must not be attached to more than two weak entities.
	 * Subclass of {@link RelationshipError}
	 */
	public static class OneWeakEntityNeeded extends RelationshipError {
		public OneWeakEntityNeeded(RelationshipModel model) {
			super(model, ERROR_TYPE_FAULTY_STRUCTURE);
		}
	}
	
	/**
	 * Constructor of a RelationshipError.
	 * @param model the affected relationship
	 * @param errorType the type of the error
	 */
	public RelationshipError(RelationshipModel model, int errorType) {
		super(model, errorType);
	}
	
	/**
	 * Returns the name of the error's type plus the relationships's name.
	 */
	public String toString() {
		// Produces "<type name> '<relationship name>': <message>". The message is looked up by the
		// concrete subclass's simple name.
		return PropertyUtilities.getMessage("name.relationship") + " '" + getModel().getName() + "': " + super.toString();
	}

}
