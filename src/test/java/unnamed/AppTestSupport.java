package unnamed;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.thread.DefaultPoolExecutor;
import com.teltazo.driver.R;
import com.yueyue.tripsdk.TripSDK;

import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.shadows.ShadowToast;

/**
 * What the tests share: waiting for the app's background work, reading its toast, and dropping the
 * static state that outlives one test's application.
 */
public final class AppTestSupport {

    /**
     * Lets ARouter's pool (interceptors) finish, then runs what is due on the main looper.
     */
    public static void idle() {
        ThreadPoolExecutor pool = DefaultPoolExecutor.getInstance();
        while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
            sleep(10);
        }
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Waits up to fifteen seconds for background work (io threads, HTTP, MQTT) to meet the condition,
     * running the main looper in between.
     */
    public static void await(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            sleep(20);
            idle();
        }
    }

    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /**
     * Also drops the update checks that this test's application scheduled, so none fires in a later
     * test.
     */
    public static void reset() {
        Schedulers.computation().shutdown();
        Schedulers.computation().start();
        ARouter.openDebug();
        ARouter.getInstance().destroy();
        EventBusProvider.getBus().removeAllStickyEvents();
        TripSDK.getInstance().getNotified().clear();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
