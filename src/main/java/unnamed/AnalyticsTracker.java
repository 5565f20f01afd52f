package unnamed;

import android.os.Bundle;

/**
 * No analytics service is named, so events are logged.
 */
public class AnalyticsTracker {
    public static void track(String event, String page, String button) {
        track(event, page, button, null);
    }

    public static void track(String event, String page, String button, Bundle extras) {
        Logger.tag("AnalyticsTracker").info("%s page=%s button=%s %s", event, page, button, extras);
    }
}
