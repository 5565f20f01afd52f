package unnamed;

public class AccountEvent {
    /**
     * The host's answer to a login or logout; the login page receives it as a FailEvent.
     */
    public static class Result extends LoginEvents.FailEvent {
        public Result(String msg, int code) {
            super(code, msg);
        }
    }
}
