package er.util.epsgraphics;

/**
 * Exceptions with Eps context.
 */
public class EpsException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it; the message is the only context carried.
     */
    public EpsException(String message) {
        super(message);
    }
}
