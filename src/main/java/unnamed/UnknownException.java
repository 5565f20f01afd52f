package unnamed;

/**
 * An error of unknown kind.
 */
public class UnknownException extends RuntimeException {
    public UnknownException(String message) {
        super(message);
    }
}
