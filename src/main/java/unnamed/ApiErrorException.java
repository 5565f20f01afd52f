package unnamed;

/**
 * A server reply whose code has no typed exception; the code is kept.
 */
public class ApiErrorException extends RuntimeException {
    private final int code;

    public ApiErrorException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
