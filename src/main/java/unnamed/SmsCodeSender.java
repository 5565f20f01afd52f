package unnamed;

/**
 * Hands out the token of the current session for an SMS or login request.
 */
public class SmsCodeSender {
    private static final SmsCodeSender INSTANCE = new SmsCodeSender();

    private SmsCodeSender() {
    }

    public static SmsCodeSender getInstance() {
        return INSTANCE;
    }

    /**
     * Calls back at once, on the calling thread, with SessionManager.current().
     */
    public void request(String scene, String extra, Callback callback) {
        callback.onToken(SessionManager.current());
    }

    public interface Callback {
        void onToken(String token);
    }
}
