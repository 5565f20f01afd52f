/*
 * Tests the remote-config update path. It covers the config fetcher and RemoteDataManager against
 * the backend stub; scheduleCheck choosing a forced dialog, a recommended dialog limited by a
 * stored record, or nothing; checkForUpdate's dialog or toast; and version comparison. Computation
 * timers run on a TestScheduler, so a scheduled check fires only when the test advances the clock.
 * Every scheduled check reports appNewVersion to the SDK's notified list, and check waits for that
 * report before reading the started activity.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.common.collect.ImmutableMap;
import com.teltazo.driver.module.update.UpdateDialogActivity;
import com.teltazo.driver.module.update.model.UpdateBean;
import com.teltazo.driver.stub.BackendStub;
import com.yueyue.tripsdk.TripSDK;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private static final String NEWER = "{\"version\":\"1.0.0.140\",\"content\":\"new\",\"url\":\"http://u\"";
    private final TestScheduler scheduler = new TestScheduler();
    private BackendStub stub;

    /** Drops the checks that earlier app starts scheduled; this test's timers run on a test scheduler. */
    @Before
    public void setUp() throws Exception {
        // Shutting down the computation pool drops checks that earlier app starts scheduled. The
        // handler below then routes later computation work to the test scheduler.
        Schedulers.computation().shutdown();
        // Ignores errors RxJava cannot deliver, so they do not fail the test.
        RxJavaPlugins.setErrorHandler(e -> { });
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        stub = BackendStub.start();
        AppTestSupport.idle();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        if (stub != null) {
            stub.stop();
        }
        AppTestSupport.reset();
    }

    /** Runs scheduleCheck on the config, checks the SDK notice, returns the started dialog or null. */
    private Intent check(String bean, int appNewVersion) {
        stub.setConfig("upgradeVersion", bean);
        List<JSONObject> notified = TripSDK.getInstance().getNotified();
        notified.clear();
        UpdateManager.scheduleCheck();
        // Each poll advances the test clock by four seconds, so the scheduled check fires once
        // enough polls have passed. The HTTP fetch itself finishes on real threads.
        AppTestSupport.await(() -> {
            scheduler.advanceTimeBy(4, TimeUnit.SECONDS);
            return !notified.isEmpty();
        });
        assertEquals("{\"type\":\"appInitData\",\"data\":{\"appNewVersion\":" + appNewVersion + "}}",
                notified.get(0).toString());
        // Runs the main looper so that any activity start is recorded before it is read.
        AppTestSupport.idle();
        return started();
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void configFetcherMapsEachKeyToItsJson() {
        stub.setConfig("a", "{\"b\":1}");
        stub.setConfig("c", "[\"d\",2]");
        // The expected map shows that an entry with an empty key is left out. After the stub
        // stops, the fetcher returns null.
        stub.setConfig("", "true");
        assertEquals(ImmutableMap.of("a", "{\"b\":1}", "c", "[\"d\",2]"), RemoteConfigKt.getConfigFetcher().invoke());
        stub.stop();
        stub = null;
        assertNull(RemoteConfigKt.getConfigFetcher().invoke());
    }

    @Test
    public void remoteDataManagerFetchesOffAndCallsBackOnTheMainThread() {
        List<Thread> threads = new ArrayList<>();
        List<UpdateBean> results = new ArrayList<>();
        RequestBuilder request = new RequestBuilder("upgradeVersion")
                .config(new RemoteDataManager.Config(() -> {
                    threads.add(Thread.currentThread());
                    return RemoteConfigKt.getConfigFetcher().invoke();
                }));
        stub.setConfig("upgradeVersion", NEWER + "}");
        RemoteDataManager.fetch(request, UpdateBean.class, result -> {
            threads.add(Thread.currentThread());
            results.add(result);
        });
        AppTestSupport.await(() -> results.size() == 1);
        assertEquals("http://u", results.get(0).url);
        // The fetch ran off the main thread, and the callback ran on the main looper's thread.
        assertFalse(threads.get(0) == Looper.getMainLooper().getThread());
        assertSame(Looper.getMainLooper().getThread(), threads.get(1));

        // Reusing the same request still reads the new config value, so the first result is not
        // served again.
        stub.setConfig("upgradeVersion", "{\"version\":\"1.0.0.141\"}");
        RemoteDataManager.fetch(request, UpdateBean.class, results::add);
        AppTestSupport.await(() -> results.size() == 2);
        assertEquals("1.0.0.141", results.get(1).version);
    }

    @Test
    public void scheduledCheckOpensTheDialogForAForcedUpdate() {
        Intent dialog = check(NEWER + ",\"mode\":\"force\"}", 1);
        assertEquals(UpdateDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("new", dialog.getStringExtra("content"));
        assertEquals("http://u", dialog.getStringExtra("url"));
        assertTrue(dialog.getBooleanExtra("forceUpdate", false));
    }

    @Test
    public void updateIsForcedBelowMinVersionOrForAListedVersion() {
        assertTrue(check(NEWER + ",\"minVersion\":\"1.0.0.140\"}", 1).getBooleanExtra("forceUpdate", false));
        assertTrue(check(NEWER + ",\"forceVersions\":[\"1.0.0.139\"]}", 1).getBooleanExtra("forceUpdate", false));
        assertNull(check(NEWER + ",\"minVersion\":\"1.0.0.139\",\"forceVersions\":[\"1.0.0.138\"]}", 1));
        assertNull(check("{\"version\":\"1.0.0.139\",\"mode\":\"force\"}", 0));
    }

    @Test
    public void recommendedUpdateShowsOnceADayAndThreeTimesPerBuild() {
        String rec = NEWER + ",\"mode\":\"rec\"}";
        // The first recommended check opens a dialog that is not forced, and a second check that
        // day opens none.
        assertFalse(check(rec, 1).getBooleanExtra("forceUpdate", true));
        assertNull(check(rec, 1));
        // Time 0 lies on an earlier day, but count 3 for build 139 still blocks the dialog. Once
        // the stored version is 138 the count restarts, and the record becomes version 139 with
        // count 1.
        PreferenceUtils.putString("recShowUpdate", "{\"time\":0,\"version\":139,\"count\":3}");
        assertNull(check(rec, 1));
        PreferenceUtils.putString("recShowUpdate", "{\"time\":0,\"version\":138,\"count\":3}");
        assertNotNull(check(rec, 1));
        assertTrue(PreferenceUtils.getString("recShowUpdate", "").contains("\"version\":139,\"count\":1"));
    }

    @Test
    public void checkForUpdateOpensTheDialogForAnyNewerVersionElseToasts() {
        // checkForUpdate opens a dialog that is not forced for any newer version, even without a
        // mode. For a version that is not newer, the test waits for the up-to-date toast instead.
        stub.setConfig("upgradeVersion", NEWER + "}");
        UpdateManager.checkForUpdate();
        Intent[] dialog = new Intent[1];
        AppTestSupport.await(() -> (dialog[0] = started()) != null);
        assertFalse(dialog[0].getBooleanExtra("forceUpdate", true));

        stub.setConfig("upgradeVersion", "{\"version\":\"1.0.0.139\"}");
        UpdateManager.checkForUpdate();
        AppTestSupport.await(() -> "当前已是最新版本".equals(AppTestSupport.latestToast()));
    }

    @Test
    public void versionsCompareByNumberPartWithMissingPartsZero() {
        // Parts compare as numbers, so 9 is below 10. A higher third part beats a longer version,
        // and missing parts count as zero.
        assertTrue(VersionUtils.compare("1.0.0.9", "1.0.0.10") < 0);
        assertTrue(VersionUtils.compare("1.0.1", "1.0.0.139") > 0);
        assertEquals(0, VersionUtils.compare("1.0", "1.0.0.0"));
    }
}
