package unnamed;

/**
 * The service cannot be reached or failed to answer.
 */
public class ServiceException extends RuntimeException {
    public ServiceException(String message) {
        super(message);
    }
}
