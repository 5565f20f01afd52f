/*
 * Base fragment that holds a typed presenter and can tell whether its host activity is gone.
 */
package com.teltazo.driver.support.mvp;

import android.app.Activity;

import com.teltazo.driver.support.component.SupportFragment;

import unnamed.Presenter;

public abstract class BaseFragment<P extends Presenter> extends SupportFragment {

    public P presenter;

    /**
     * True when the fragment is detached (no activity) or the activity is finishing or already
     * destroyed.
     */
    public boolean isActivityGone() {
        final Activity activity = getActivity();
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
