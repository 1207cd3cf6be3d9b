package er.model.operators;

/**
 * Thrown when a diagram can't be built. Holds the exception that caused it.
 */
@SuppressWarnings("serial")
public class ModelBuilderException extends Exception {

	private final Exception exception;

	public ModelBuilderException(String message, Exception exception) {
		super(message, exception);
		this.exception = exception;
	}

	public ModelBuilderException(Exception exception) {
		// The message is the cause's toString, or "null" when the cause is null.
		this(String.valueOf(exception), exception);
	}

	/**
	 * Gets the exception that caused this one.
	 * 
	 * @return the cause, or null
	 */
	public Exception getException() {
		return exception;
	}
}
