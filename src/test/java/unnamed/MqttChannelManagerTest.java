/*
 * Exercises MqttChannelManager against a local broker and the HTTP backend stub. The tests cover a
 * full SMS login that ends with a connected channel and message handling on the user's topic,
 * auto-connect after login and after a connectivity broadcast, reconnecting to a broker that
 * starts late, and the connect-failure retry budget. Each test subscribes itself to the event bus
 * and records every BusMessage, so the assertions can count what the manager posts. The channel is
 * static and outlives a test, so teardown disconnects it and waits for that before stopping the
 * broker and the backend.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.teltazo.driver.R;
import com.teltazo.driver.module.account.data.model.MqttAccount;
import com.teltazo.driver.module.account.session.IAccountService;
import com.teltazo.driver.module.yy.YYCommunicationService;
import com.teltazo.driver.stub.BackendStub;
import com.teltazo.driver.stub.LocalBroker;
import com.teltazo.driver.support.mqtt.MQTTBroadcastReceiver;
import com.yueyue.tripsdk.TripSDK;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MqttChannelManagerTest {
    /**
     * The broker URI comes from the same settings the app reads, so the test publishers and the
     * app's channel reach the same LocalBroker.
     */
    private static final String SERVER = ApiFactory.setting("mqtt.server");

    /**
     * CopyOnWriteArrayList lets the test thread read and count messages while the subscriber adds
     * them from whichever thread posts.
     */
    private final List<BusMessage> messages = new CopyOnWriteArrayList<>();
    private BackendStub backend;
    private LocalBroker broker;
    private ServiceController<YYCommunicationService> service;

    @Before
    public void setUp() throws Exception {
        // Settles ARouter's pool and the main looper, so the new application's start-up work has
        // run before the test registers on the bus.
        AppTestSupport.idle();
        EventBusProvider.getBus().register(this);
        backend = BackendStub.start();
    }

    @After
    public void tearDown() {
        // the channel outlives the test: leave it disconnected, so that no reconnect follows
        MqttChannelManager.disconnect();
        // Blocks until the channel reports disconnected, so the broker below is only stopped after
        // a clean disconnect.
        AppTestSupport.await(() -> !MqttChannelManager.getChannel().isConnected());
        // Removes any scheduler hooks a test installed before the service and broker are torn
        // down.
        RxJavaPlugins.reset();
        if (service != null) {
            service.destroy();
        }
        if (broker != null) {
            broker.stop();
        }
        backend.stop();
        EventBusProvider.getBus().unregister(this);
        AppTestSupport.reset();
    }

    @Subscribe
    public void onBusMessage(BusMessage message) {
        messages.add(message);
    }

    /**
     * Gson builds the account with fixed credentials for user 10001 and puts the given URI in
     * serverSsl.
     */
    private static MqttAccount account(String server) {
        return new Gson().fromJson("{\"username\":\"u10001\",\"password\":\"secret\",\"clientId\":\"driver_10001\","
                + "\"serverSsl\":\"" + server + "\"}", MqttAccount.class);
    }

    private static IAccountService logIn() {
        // Resolves the account service by its ARouter path, sets user 10001 and stores an access
        // token in SecureStorage, so the manager treats someone as logged in.
        IAccountService account = (IAccountService) ARouter.getInstance().build("/account/service").navigation();
        account.setUserId(10001);
        SecureStorage.put("accessToken", "token");
        return account;
    }

    /**
     * For example, message("m1", 9, 9002, "x") yields
     * {"messageId":"m1","messageType":9,"scene":9002,"content":"x"}. Content is not escaped, so it
     * must contain no quotes.
     */
    private static String message(String id, int type, int scene, String content) {
        return "{\"messageId\":\"" + id + "\",\"messageType\":" + type + ",\"scene\":" + scene
                + ",\"content\":\"" + content + "\"}";
    }

    /**
     * Each call opens a throwaway client with the fixed id publisher, sends at QoS 1, then
     * disconnects and closes it. Because of that, consecutive publishes never share a connection.
     */
    private static void publish(String topic, String json, boolean retained) throws MqttException {
        MqttClient publisher = new MqttClient(SERVER, "publisher", new MemoryPersistence());
        publisher.connect();
        publisher.publish(topic, json.getBytes(StandardCharsets.UTF_8), 1, retained);
        publisher.disconnect();
        publisher.close();
    }

    @Test
    public void forcedLogoutOnTheUsersTopicIsAcknowledgedShownAndSentToTheSdk() throws Exception {
        broker = LocalBroker.start();
        service = Robolectric.buildService(YYCommunicationService.class).create();
        AccountApiService api = ApiFactory.create("JSON_REQUEST", AccountApiService.class);
        String mobile = "13800000000";
        // Drives the real login through the stub: send a code, verify it with the code read from
        // the stub's outbox, then fetch the token. The uid comes from the decoded token, and the
        // test then expects the channel to connect.
        api.sendSmsCode(ParamsBuilder.create().put("mobile", mobile).build()).blockingSubscribe();
        api.verifySmsCode(ParamsBuilder.create().put("mobile", mobile).put("code", backend.outbox(mobile)).build())
                .blockingSubscribe();
        long uid = api.getToken(ParamsBuilder.create().put("mobile", mobile).build())
                .compose(new ResultTransformer<>()).compose(new TokenTransformer()).blockingFirst().uid();
        AppTestSupport.await(() -> MqttChannelManager.getChannel().isConnected());

        // retained, so that it also reaches a subscription made after the publish
        publish("driver/" + uid, message("m1", 9, 9002, "Logged in on another device"), true);
        // The test expects m1 (type 9, scene 9002) to be acknowledged to the backend, shown as a
        // toast and passed to the SDK as a logout.
        AppTestSupport.await(() -> backend.receipts().contains("m1"));
        AppTestSupport.await(() -> "Logged in on another device".equals(AppTestSupport.latestToast()));
        assertTrue(TripSDK.getInstance().getNotified().toString()
                .contains("{\"type\":\"logout\",\"data\":{\"sessionId\":\"MQTT\"}}"));

        publish("driver/" + uid, message("m2", 1, 9002, "not a notice"), false);
        publish("driver/" + uid, message("m3", 9, 1, "a notice"), false);
        AppTestSupport.await(() -> backend.receipts().contains("m3"));
        // m2 (type 1) gets no receipt. m3 (type 9, scene 1) is acknowledged but posts nothing, so
        // m1 is the only BusMessage.
        assertEquals("[m1, m3]", backend.receipts().toString());
        assertEquals(1, messages.size());
        assertEquals("MQTT", messages.get(0).type);
    }

    @Test
    public void autoConnectPostsTheFirstOfflineLogoutUnlessItCameOnline() throws Exception {
        broker = LocalBroker.start();
        // logged out, the connect stores the account and fetches nothing
        MqttChannelManager.connect(10001, account(SERVER));
        AppTestSupport.await(() -> MqttChannelManager.getChannel().isConnected());
        // Disconnects the channel directly, so the later auto-connect starts from a disconnected
        // channel.
        MqttChannelManager.getChannel().disconnect();
        AppTestSupport.await(() -> !MqttChannelManager.getChannel().isConnected());

        logIn();
        // The offline queue holds one scene 1 notice and two scene 9002 logouts. Only the first
        // logout, "first", is expected on the bus.
        backend.addOfflineMessage(message("m1", 9, 1, "a notice"));
        backend.addOfflineMessage(message("m2", 9, 9002, "first"));
        backend.addOfflineMessage(message("m3", 9, 9002, "second"));
        // the application has initialized the manager already; a second call keeps one listener
        MqttChannelManager.initialize(RuntimeEnvironment.getApplication());
        // The ready event triggers the auto-connect. With a user now logged in, it fetches the
        // offline list.
        EventBusProvider.getBus().post(new IsfReadyEvent(true));
        AppTestSupport.await(() -> !messages.isEmpty());
        assertEquals(1, messages.size());
        assertEquals("MQTT", messages.get(0).type);
        assertEquals("first", messages.get(0).content);

        MqttChannelManager.getChannel().disconnect();
        AppTestSupport.await(() -> !MqttChannelManager.getChannel().isConnected());
        // Stores m4 as a logout already received online, so the offline m4 posts nothing. The wait
        // below relies on the manager clearing this stored id.
        PreferenceUtils.putString("MQTT_LOGOUT_MSG_ID", "m4");
        backend.addOfflineMessage(message("m4", 9, 9002, "delivered online"));
        // Simulates a connectivity-change broadcast, which the test expects to start another
        // auto-connect.
        new MQTTBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestSupport.await(() -> PreferenceUtils.getString("MQTT_LOGOUT_MSG_ID", null) == null);
        assertEquals(1, messages.size());
    }

    @Test
    public void aServerThatCannotBeReachedIsTriedAgain() throws Exception {
        // the broker starts only after the first attempt has been refused
        MqttChannelManager.connect(10001, account(SERVER));
        // The broker only starts after connect has been called, so the channel can connect only
        // through a retry.
        broker = LocalBroker.start();
        AppTestSupport.await(() -> MqttChannelManager.getChannel().isConnected());
    }

    @Test
    public void connectFailuresRetryAtMostThreeTimesOrDropTheAccount() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Computation timers now run on the TestScheduler, so the five-second retry delay passes
        // only through advanceTimeBy. Io work runs inline on the calling thread.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Reads the manager's static connect listener so the test can feed it failures and
        // successes directly.
        IMqttActionListener listener = ReflectionHelpers.getStaticField(MqttChannelManager.class, "connectListener");
        // the token of a real connect stands for Paho's success callback; a success resets the retry budget
        broker = LocalBroker.start();
        IMqttToken success = new MqttAsyncClient(SERVER, "probe", new MemoryPersistence()).connect();
        AppTestSupport.await(() -> success.getClient() != null);
        listener.onSuccess(success);

        // "already disconnected" is left alone: no retry, so no auto-connect asks to log in again
        logIn();
        SecureStorage.put("m_k_u", SERVER);
        // Code 32101 leaves the stored account m_k_u in place, and even after five seconds nothing
        // is posted.
        listener.onFailure(null, new MqttException(32101));
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        assertNotNull(SecureStorage.get("m_k_u"));
        assertTrue(messages.isEmpty());
        // Codes 2, 4 and 5 each remove the stored account at once.
        for (int code : new int[]{2, 4, 5}) {
            SecureStorage.put("m_k_u", SERVER);
            listener.onFailure(null, new MqttException(code));
            assertNull(SecureStorage.get("m_k_u"));
        }

        // with no stored account, each retry's auto-connect asks the logged-in user to log in again
        int[] codes = {32103, 32109, 3, 32103};
        // Each failure schedules a retry exactly 5000 ms later. At 4999 ms the count is still i,
        // and at 5000 ms it becomes i+1. The fourth failure (i = 3) adds nothing, because the
        // three retries are used up, so the count stays at 3.
        for (int i = 0; i < codes.length; i++) {
            listener.onFailure(null, new MqttException(codes[i]));
            clock.advanceTimeBy(4999, TimeUnit.MILLISECONDS);
            assertEquals(i, messages.size());
            clock.advanceTimeBy(1, TimeUnit.MILLISECONDS);
            assertEquals(Math.min(i + 1, 3), messages.size());
        }
        // A success restores the budget, so the next failure retries again and posts a fourth
        // message. That message has type MQTT_INVALID and carries the login_info_invalid text.
        listener.onSuccess(success);
        listener.onFailure(null, new MqttException(3));
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        assertEquals(4, messages.size());
        assertEquals("MQTT_INVALID", messages.get(3).type);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_info_invalid),
                messages.get(3).content);
        success.getClient().disconnect();
    }
}
