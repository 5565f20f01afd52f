package unnamed;

/**
 * The server refused the request's parameters.
 */
public class ParamException extends RuntimeException {
    public ParamException(String message) {
        super(message);
    }
}
