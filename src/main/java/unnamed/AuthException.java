package unnamed;

/**
 * The server refused the user's credentials (missing, expired or invalid tokens).
 */
public class AuthException extends RuntimeException {
    public AuthException(String message) {
        super(message);
    }
}
