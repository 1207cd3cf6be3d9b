package er.model.errors;

import er.model.RelationshipEdgeModel;
import er.util.PropertyUtilities;

/**
 * Superclass for all Errors of relationship edges.
 */
public abstract class RelationshipEdgeError extends ModelError<RelationshipEdgeModel> {
	/**
	 * Every relationship edge needs to be attached to an entity.
	 * Subclass of {@link RelationshipEdgeError}
	 */
	public static class MissedEntity extends RelationshipEdgeError {
		public MissedEntity(RelationshipEdgeModel model) {
			// Both missing-end errors use the missed-connection type, so either missing end gets
			// the same color.
			super(model, ERROR_TYPE_MISSED_CONNECTION);
		}
	}
	
	/**
	 * Every relationship edge needs to be attached to a relationship.
	 * Subclass of {@link RelationshipEdgeError}
	 */
	public static class MissedRelationship extends RelationshipEdgeError {
		public MissedRelationship(RelationshipEdgeModel model) {
			super(model, ERROR_TYPE_MISSED_CONNECTION);
		}
	}
	
	/**
	 * Constructor of a RelationshipEdgeError.
	 * @param model the affected relationship edge
	 * @param errorType the type of the error
	 */
	public RelationshipEdgeError(RelationshipEdgeModel model, int errorType) {
		super(model, errorType);
	}
	
	/**
	 * Returns the name of the component's type plus the error message.
	 */
	public String toString() {
		// No component name is included. The text is "<type name>: <message>".
		return PropertyUtilities.getMessage("name.relationshipEdge") + ": " + super.toString();
	}
}
