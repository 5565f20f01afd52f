/*
 * Turns the activity's lifecycle callbacks into an RxJava stream of ActivityLifecycleEvent values.
 * When the class is registered as an observer, the lifecycle owner calls each annotated method on
 * the matching transition. Each method pushes the matching event into one shared subject.
 */
package com.teltazo.driver.support.mvp;

import android.arch.lifecycle.OnLifecycleEvent;

import io.reactivex.subjects.BehaviorSubject;

import unnamed.ActivityLifecycleEvent;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;

public class ActivityLifecycleProvider implements LifecycleObserver {
    /**
     * A BehaviorSubject keeps the last event it got, so a late subscriber first receives the
     * current state and then every later transition.
     */
    private final BehaviorSubject<ActivityLifecycleEvent> stateSubject =
            BehaviorSubject.create();

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        stateSubject.onNext(ActivityLifecycleEvent.CREATE);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        stateSubject.onNext(ActivityLifecycleEvent.START);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        stateSubject.onNext(ActivityLifecycleEvent.RESUME);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        stateSubject.onNext(ActivityLifecycleEvent.PAUSE);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        stateSubject.onNext(ActivityLifecycleEvent.STOP);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        stateSubject.onNext(ActivityLifecycleEvent.DESTROY);
    }

}
