package unnamed;

/**
 * The server refused the request for a business reason (e.g. a wrong SMS code).
 */
public class BusinessException extends RuntimeException {
    public BusinessException(String message) {
        super(message);
    }
}
