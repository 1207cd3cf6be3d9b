package er.model.errors;

import er.model.EntityModel;
import er.util.PropertyUtilities;

/**
 * Superclass for all Errors of entities.
 */
public abstract class EntityError extends ModelError<EntityModel> {
	/**
	 * Entities need at least one attribute.
	 * Subclass of {@link EntityError}
	 */
	public static class NoAttributes extends EntityError {
		public NoAttributes(EntityModel model) {
			// An entity without attributes is reported as not useful (type 1), not as a structural
			// fault.
			super(model, ERROR_TYPE_NOT_USEFULL);
		}
	}
	
	/**
	 * A weak entity needs to be attached to an identifying relationship.
	 * Subclass of {@link EntityError}
	 */
	public static class NoIdentifyingRelationship extends EntityError {
		public NoIdentifyingRelationship(EntityModel model) {
			// The three weak-entity rules all use the faulty-structure type, so they share one
			// error color. They differ only in their message key.
			super(model, ERROR_TYPE_FAULTY_STRUCTURE);
		}
	}
	
	/**
	 * A weak entity must not be attached to more than one identifying relationship.
	 * Subclass of {@link EntityError}
	 */
	public static class TooMuchIdentifyingRelationships extends EntityError {
		public TooMuchIdentifyingRelationships(EntityModel model) {
			super(model, ERROR_TYPE_FAULTY_STRUCTURE);
		}
	}

	/**
	 * Between a weak entity and ist identifying relationship is a total edge needed.
	 * Subclass of {@link EntityError}
	 */
	public static class IdentifyingRelationshipEdgeNotTotal extends EntityError {
		public IdentifyingRelationshipEdgeNotTotal(EntityModel model) {
			super(model, ERROR_TYPE_FAULTY_STRUCTURE);
		}
	}
		
	/**
	 * Constructor of a EntityError.
	 * @param model the affected entity
	 * @param errorType the type of the error
	 */
	public EntityError(EntityModel model, int errorType) {
		super(model, errorType);
	}
	
	/**
	 * Returns the name of the error's type plus the entity's name.
	 */
	public String toString() {
		// Produces "<type name> '<entity name>': <message>". The message is looked up by the
		// concrete subclass's simple name.
		return PropertyUtilities.getMessage("name.entity") + " '" + getModel().getName() + "': " + super.toString();
	}
}
