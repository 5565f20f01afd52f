package unnamed;

import android.content.pm.ApplicationInfo;

import com.teltazo.driver.YPTripApplication;

/**
 * Whether the app is a debuggable build.
 */
public class DebugSettings {
    public static boolean isDebug() {
        return (YPTripApplication.getContext().getApplicationInfo().flags
                & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
