/*
 * Base presenter that ties itself to its view's lifecycle. The constructor registers the presenter
 * and a private FragmentLifecycleProvider as observers of the same lifecycle. Subclasses then use
 * bindUntilEvent to end streams on a given lifecycle event. The factory methods return new result
 * and error transformers.
 */
package com.teltazo.driver.support.mvp;

import android.os.Bundle;
import android.support.annotation.NonNull;

import unnamed.BaseView;
import unnamed.ErrorTransformer;
import unnamed.LifecycleEvent;
import android.arch.lifecycle.LifecycleObserver;
import com.trello.rxlifecycle2.LifecycleTransformer;
import unnamed.ResultTransformer;

public abstract class BasePresenter<V extends BaseView> implements LifecycleObserver {

    public V view;
    /**
     * Set from outside through setSavedState; it stays null until that call.
     */
    protected Bundle savedState;
    private FragmentLifecycleProvider lifecycleProvider;

    public BasePresenter(@NonNull V view) {
        this.view = view;
        this.view.getLifecycle().addObserver(this);

        lifecycleProvider = new FragmentLifecycleProvider();
        // Once registered, the provider records the view's lifecycle events, which bindUntilEvent
        // depends on.
        this.view.getLifecycle().addObserver(lifecycleProvider);
    }

    public void setSavedState(Bundle savedState) {
        this.savedState = savedState;
    }

    protected <T> LifecycleTransformer<T> bindUntilEvent(LifecycleEvent event) {
        return lifecycleProvider.bindUntilEvent(event);
    }

    protected <T> ResultTransformer<T> createResultTransformer() {
        return new ResultTransformer<>();
    }

    protected <T> ErrorTransformer<T> createErrorTransformer() {
        return new ErrorTransformer<>();
    }

}
