/*
 * Robolectric tests for the background service that links the app with the host trip SDK. Commands
 * arrive as start intents with an action extra and run on the service's own HandlerThread, while
 * the SDK calls back with JSON messages; command and send both end with drain, which idles that
 * thread's looper and then the main one so assertions see finished results. The test registers on
 * the event bus to collect login failure events in results, and logIn fakes a signed-in account.
 * Cases cover opening the login page, the foreground notice, login and logout responses, other
 * commands, and logout notices sent to the SDK.
 */
package com.teltazo.driver.module.yy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;

import com.alibaba.android.arouter.launcher.ARouter;
import com.teltazo.driver.R;
import com.teltazo.driver.module.account.platform.home.AccountHomeActivity;
import com.teltazo.driver.module.account.session.IAccountService;
import com.teltazo.driver.stub.BackendStub;
import com.yueyue.tripsdk.TripSDK;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppTestSupport;
import unnamed.BusMessage;
import unnamed.EventBusProvider;
import unnamed.LoginEvent;
import unnamed.LoginEvents;
import unnamed.SecureStorage;
import unnamed.StartActivityEvent;

@RunWith(RobolectricTestRunner.class)
public class YYCommunicationServiceTest {
    /**
     * Class name of the login page the login command is expected to open.
     */
    private static final String HOME = AccountHomeActivity.class.getName();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write so events can be appended from whichever thread posts them while the test
     * thread reads the list.
     */
    private final List<LoginEvents.FailEvent> results = new CopyOnWriteArrayList<>();
    private ServiceController<YYCommunicationService> service;
    private BackendStub backend;

    @Before
    public void setUp() {
        AppTestSupport.idle();
        EventBusProvider.getBus().register(this);
        // Only created here; commands are delivered later through startCommand in command.
        service = Robolectric.buildService(YYCommunicationService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
        if (backend != null) {
            backend.stop();
        }
        // Unregistered after the service is destroyed so later tests' events do not reach this
        // instance.
        EventBusProvider.getBus().unregister(this);
        AppTestSupport.reset();
    }

    @Subscribe
    public void onResult(LoginEvents.FailEvent event) {
        results.add(event);
    }

    /** Starts the service with the host's command and lets its thread handle it. */
    private void command(String action) {
        service.withIntent(new Intent("com.teltazo.driver.action.yycommunication").putExtra("action", action))
                .startCommand(0, 1);
        drain();
    }

    /** The host SDK calls the service back. */
    private void send(String json) throws Exception {
        TripSDK.getInstance().send(new JSONObject(json));
        drain();
    }

    private void drain() {
        // The handler thread is a private field read by reflection; its looper is idled explicitly
        // so queued messages run before the assertions.
        HandlerThread thread = ReflectionHelpers.getField(service.get(), "communicationThread");
        shadowOf(thread.getLooper()).idle();
        AppTestSupport.idle();
    }

    private void awaitStarted() {
        AppTestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
    }

    private IAccountService logIn() {
        IAccountService account = (IAccountService) ARouter.getInstance().build("/account/service").navigation();
        // A user id and access token make the account service report signed in; the MQTT address
        // under m_k_u lets the logout test see whether session data was wiped.
        account.setUserId(10001);
        SecureStorage.put("accessToken", "token");
        SecureStorage.put("m_k_u", "tcp://127.0.0.1:1883");
        return account;
    }

    @Test
    public void loginOpensTheHomePageNowOrWhenTheAppComesToTheForeground() {
        // With no activity yet on screen, login is only parked as a sticky StartActivityEvent
        // naming the home page.
        command("login");
        assertEquals(HOME, EventBusProvider.getBus().getStickyEvent(StartActivityEvent.class).intent
                .getComponent().getClassName());
        // Once an activity is up, the parked event is delivered and the home page started with
        // only FLAG_ACTIVITY_NEW_TASK set.
        Robolectric.buildActivity(AccountHomeActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HOME, started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());

        // A second login, with an activity now present, starts the page directly and leaves no
        // sticky event behind.
        command("login");
        awaitStarted();
        assertEquals(HOME, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(EventBusProvider.getBus().getStickyEvent(StartActivityEvent.class));
    }

    @Test
    public void runsInTheForegroundOnAChannelThatCanShowItsNotice() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The channel id is the package name and its importance must not be NONE, or the
        // foreground notice could not show.
        assertNotEquals(NotificationManager.IMPORTANCE_NONE,
                manager.getNotificationChannel(app.getPackageName()).getImportance());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
    }

    @Test
    public void loginResponseClosesPagesOpenedSinceLoginOrReportsTheFailure() throws Exception {
        // before opens ahead of the login commands and after once they ran, so the responses can
        // be shown to close only pages opened since login.
        Activity before = Robolectric.buildActivity(AccountHomeActivity.class).setup().get();
        command("login");
        command("login");
        awaitStarted();
        Activity after = Robolectric.buildActivity(AccountHomeActivity.class).setup().get();
        IAccountService account = logIn();

        // A failed response posts one FailEvent with its code and message, does not sign in and
        // closes nothing.
        send("{\"type\":\"onLoginResponse\",\"data\":{\"code\":7,\"msg\":\"refused\"}}");
        assertEquals(1, results.size());
        assertEquals(7, results.get(0).code);
        assertEquals("refused", results.get(0).message);
        assertFalse(account.isLoggedIn());
        assertFalse(after.isFinishing());

        // Code 1 is the success case here: pages opened after login close, the earlier page stays,
        // and no failure event is added.
        send("{\"type\":\"onLoginResponse\",\"data\":{\"code\":1,\"msg\":\"\"}}");
        assertTrue(after.isFinishing());
        assertFalse(before.isFinishing());
        assertEquals(1, results.size());

        // After a successful response, a later LoginEvent no longer finishes newly opened pages.
        Activity later = Robolectric.buildActivity(AccountHomeActivity.class).setup().get();
        EventBusProvider.getBus().post(new LoginEvent());
        assertFalse(later.isFinishing());
    }

    @Test
    public void logoutResponseEndsTheSessionUnlessMqttAskedForItAndDisconnectsForOthers() throws Exception {
        String response = "{\"type\":\"onLogoutResponse\",\"data\":{\"code\":%d,\"sessionId\":\"%s\"}}";
        IAccountService account = logIn();
        // Code 0 leaves the session untouched.
        send(String.format(response, 0, "USER"));
        assertTrue(account.isLoggedIn());

        // Code 1 from MQTT only posts a failure event, keeping both the login and the stored MQTT
        // address.
        send(String.format(response, 1, "MQTT"));
        assertTrue(account.isLoggedIn());
        assertEquals(1, results.size());
        assertEquals(1, results.get(0).code);
        assertNotNull(SecureStorage.get("m_k_u"));

        // MQTT_INVALID ends the session but keeps the MQTT address.
        send(String.format(response, 1, "MQTT_INVALID"));
        assertFalse(account.isLoggedIn());
        assertNotNull(SecureStorage.get("m_k_u"));

        // A USER logout after signing in again ends the session and also removes the MQTT address,
        // without another failure event.
        logIn();
        send(String.format(response, 1, "USER"));
        assertFalse(account.isLoggedIn());
        assertNull(SecureStorage.get("m_k_u"));
        assertEquals(1, results.size());
    }

    @Test
    public void otherCommandsOpenBluetoothCheckForUpdatesOrAnswerWhetherKnown() throws Exception {
        command("triggerBluetooth");
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        backend = BackendStub.start();
        // The stub reports a version the app does not treat as newer, so the check ends in the
        // already-newest toast.
        backend.setConfig("upgradeVersion", "{\"version\":\"1.0.0.100\"}");
        command("triggerAppUpdate");
        AppTestSupport.await(() -> app.getString(R.string.update_app_newest_version).equals(AppTestSupport.latestToast()));

        // handleMessage returns true for these three types and false for an unknown type or a
        // message with none.
        for (String type : new String[]{"logout", "orderChanged", "faceRecognition"}) {
            assertTrue(type, handle("{\"type\":\"" + type + "\"}"));
        }
        assertFalse(handle("{\"type\":\"unknown\"}"));
        assertFalse(handle("{}"));
    }

    /**
     * Calls handleMessage on the test thread with the JSON in obj, bypassing the service thread,
     * to read its boolean result.
     */
    private boolean handle(String json) throws Exception {
        Message message = Message.obtain();
        message.obj = new JSONObject(json);
        return service.get().handleMessage(message);
    }

    @Test
    public void loginEventAndBusMessageTellTheSdkToLogOut() {
        // After a login command, a LoginEvent finishes the open page and tells the SDK to log out
        // with session MODIFY.
        command("login");
        Activity page = Robolectric.buildActivity(AccountHomeActivity.class).setup().get();
        EventBusProvider.getBus().post(new LoginEvent());
        assertTrue(page.isFinishing());

        // An MQTT_INVALID bus message toasts its content and sends a second logout with that
        // session id; the SDK must hold exactly these two notices, in order.
        BusMessage message = new BusMessage();
        message.type = "MQTT_INVALID";
        message.content = "Please log in again";
        EventBusProvider.getBus().post(message);
        assertEquals("Please log in again", AppTestSupport.latestToast());
        assertEquals("[{\"type\":\"logout\",\"data\":{\"sessionId\":\"MODIFY\"}}, "
                        + "{\"type\":\"logout\",\"data\":{\"sessionId\":\"MQTT_INVALID\"}}]",
                TripSDK.getInstance().getNotified().toString());
    }
}
