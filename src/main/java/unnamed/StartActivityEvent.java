package unnamed;

import android.content.Intent;

/**
 * An activity to start once the app is back in the foreground.
 */
public class StartActivityEvent {
    public Intent intent;
}
