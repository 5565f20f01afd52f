/*
 * Gives one shared access point to two schedulers: the io scheduler for background work and the
 * Android main-thread scheduler for delivering results.
 */
package unnamed;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SchedulerProvider {
    /**
     * The instance is created eagerly, so getInstance never returns null.
     */
    private static final SchedulerProvider INSTANCE = new SchedulerProvider();

    public static SchedulerProvider getInstance() {
        return INSTANCE;
    }

    public Scheduler ioScheduler() {
        return Schedulers.io();
    }

    public Scheduler mainScheduler() {
        return AndroidSchedulers.mainThread();
    }
}
