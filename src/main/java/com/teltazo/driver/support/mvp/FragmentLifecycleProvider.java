/*
 * Turns lifecycle callbacks into an RxJava stream of LifecycleEvent values, then uses that stream
 * to bind other streams to a lifecycle point. Once registered on a lifecycle, each annotated
 * method pushes the matching event into the shared subject. bindUntilEvent hands that subject to
 * RxLifecycle, so a stream ends when the chosen event is pushed.
 */
package com.teltazo.driver.support.mvp;

import android.arch.lifecycle.OnLifecycleEvent;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import io.reactivex.subjects.BehaviorSubject;

import android.arch.lifecycle.Lifecycle;
import unnamed.LifecycleEvent;
import android.arch.lifecycle.LifecycleObserver;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;

public class FragmentLifecycleProvider implements LifecycleObserver{
    /**
     * A BehaviorSubject replays the latest event to new subscribers, so a transformer built after
     * the lifecycle has advanced still sees the current state.
     */
    private final BehaviorSubject<LifecycleEvent> stateSubject = BehaviorSubject.create();

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        stateSubject.onNext(LifecycleEvent.CREATE);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        stateSubject.onNext(LifecycleEvent.START);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        stateSubject.onNext(LifecycleEvent.RESUME);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        stateSubject.onNext(LifecycleEvent.PAUSE);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        stateSubject.onNext(LifecycleEvent.STOP);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        stateSubject.onNext(LifecycleEvent.DESTROY);
    }

    /**
     * Passes this provider's event stream and the target event to RxLifecycle. The returned
     * transformer has no effect unless it is applied to a stream.
     */
    @CheckResult
    @NonNull
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull LifecycleEvent event) {
        // Example: binding with DESTROY makes the bound stream end when onDestroy pushes DESTROY.
        return RxLifecycle.bindUntilEvent(stateSubject, event);
    }
}
