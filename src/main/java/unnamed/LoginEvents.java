package unnamed;

public class LoginEvents {
    /**
     * A failed login, with the host's code and message.
     */
    public static class FailEvent {
        public int code;
        public String message;

        public FailEvent(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
