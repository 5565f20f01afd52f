package unnamed;

import java.util.UUID;

/**
 * The current login session's transient state: its risk token, created on first use. reset()
 * drops it, so the next login attempt starts a new session.
 */
public class SessionManager {
    private static String riskToken;

    public static synchronized String current() {
        if (riskToken == null) {
            riskToken = UUID.randomUUID().toString();
        }
        return riskToken;
    }

    public static synchronized void reset() {
        riskToken = null;
    }
}
