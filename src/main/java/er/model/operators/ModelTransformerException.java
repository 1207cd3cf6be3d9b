/*
 * Checked exception for a diagram that cannot be transformed; its three constructors pass message
 * and cause on to Exception.
 */
package er.model.operators;

/**
 * Thrown when a diagram can't be transformed.
 */
@SuppressWarnings("serial")
public class ModelTransformerException extends Exception {

	public ModelTransformerException(String message) {
		super(message);
	}

	public ModelTransformerException(Throwable cause) {
		super(cause);
	}

	public ModelTransformerException(String message, Throwable cause) {
		super(message, cause);
	}
}
