package unnamed;

import android.arch.lifecycle.Lifecycle;

/**
 * What a presenter needs of its view: the lifecycle to observe and whether the screen is gone.
 */
public interface BaseView {
    Lifecycle getLifecycle();

    boolean isActivityGone();
}
