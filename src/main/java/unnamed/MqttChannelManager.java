/*
 * Keeps one process-wide MQTT channel and drives its connection life cycle through static state.
 * initialize must run first: it creates the channel, registers a connectivity receiver and
 * subscribes IsfListener to the event bus. Credentials arrive in two ways. connect saves them to
 * SecureStorage and connects. autoConnect reads them back once SecureStorage reports ready, which
 * happens on an IsfReadyEvent or on a scheduled retry. Incoming type-9 messages are acknowledged,
 * and a scene 9002 message is posted on the bus. After each successful connect, offline messages
 * are fetched and a 9002 message may be posted again. Lost connections and network-type failures
 * retry up to three times, 5 seconds apart. Authentication failures clear the saved credentials.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.teltazo.driver.R;
import com.teltazo.driver.module.account.data.model.MqttAccount;
import com.teltazo.driver.module.account.data.model.OfflineMessage;
import com.teltazo.driver.module.account.session.IAccountService;
import com.teltazo.driver.support.http.response.ResultModel;
import com.teltazo.driver.support.mqtt.MQTTBroadcastReceiver;
import com.teltazo.driver.support.mqtt.MQTTProtocol;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MqttChannelManager {
    /**
     * Single enum instance, so isRegistered and register in initialize always see the same object.
     * This keeps it subscribed at most once.
     */
    public enum IsfListener {
        INSTANCE;

        /**
         * Delivered on the main thread. An event with ready false is ignored.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onIsfSuccess(IsfReadyEvent event) {
            if (event.ready) {
                autoConnect();
            }
        }
    }

    /**
     * Holds the single channel, created under a lock on this class by initialize. It is null until
     * initialize has run.
     */
    static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static MqttChannel channel;

        private InstanceHolder() {
        }
    }

    private static final MqttCallback callback = new MqttCallback() {
        @Override
        public void connectionLost(Throwable cause) {
            // A dropped connection enters the same capped retry path as a failed connect.
            scheduleReconnect();
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            onMessageArrived(topic, message);
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    };
    /**
     * Shared by every connect attempt. It is set on the channel each time connectChannel runs.
     */
    private static final IMqttActionListener connectListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            onConnectSuccess(asyncActionToken);
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            // Failures that are not MqttException are ignored, so no retry and no disconnect
            // follow.
            if (!(exception instanceof MqttException)) {
                return;
            }
            onConnectionFailure((MqttException) exception);
        }
    };
    /**
     * Null until initialize runs. It is used only to build the invalid-login message in
     * autoConnect.
     */
    private static Context appContext;
    private static MQTTBroadcastReceiver receiver;
    /**
     * True when the current connection attempt came from stored credentials through autoConnect,
     * and false after connect. handleOfflineMessages posts an offline logout message only when
     * this is true.
     */
    private static boolean autoConnecting = false;
    /**
     * Number of retries scheduled since the last successful connect. scheduleReconnect stops at 3,
     * and onConnectSuccess resets it to 0.
     */
    private static int reconnectCount = 0;

    /**
     * Creates the channel once under the holder lock and registers the connectivity receiver and
     * the ISF listener once.
     * The channel and the receiver get the context passed in; only the kept copy is the
     * application context.
     */
    public static MqttChannel initialize(Context appContext) {
        if (InstanceHolder.channel == null) {
            synchronized (InstanceHolder.class) {
                if (InstanceHolder.channel == null) {
                    InstanceHolder.channel = new MqttChannelImpl(appContext);
                }
            }
        }

        if (receiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            receiver = new MQTTBroadcastReceiver();
            appContext.registerReceiver(receiver, filter);
        }

        // The check makes repeated initialize calls harmless for bus registration. The receiver is
        // likewise created only while it is null.
        if (!EventBusProvider.getBus().isRegistered(IsfListener.INSTANCE)) {
            EventBusProvider.getBus().register(IsfListener.INSTANCE);
        }
        MqttChannelManager.appContext = appContext.getApplicationContext();
        return InstanceHolder.channel;
    }

    public static MqttChannel getChannel() {
        return InstanceHolder.channel;
    }

    /**
     * Reconnects with the credentials that saveAccount stored earlier. It runs on the main thread
     * from IsfListener and on the io scheduler from scheduled retries.
     */
    public static void autoConnect() {
        // Gives up when secure storage is not ready yet. The later IsfReadyEvent with ready true
        // calls back into this method.
        if (!SecureStorage.isReady()) {
            Logger.tag("MQTTChannelManager").info("isf not ready connect abort");
            return;
        }

        final String mqttServer = SecureStorage.get("m_k_u");
        final String mqttUserName = SecureStorage.get("m_k_u_n");
        final String mqttClientId = SecureStorage.get("m_k_u_c");
        final String mqttPassword = SecureStorage.get("m_k_u_p");
        // A missing or non-numeric stored uid leaves 0, which fails the check below just like an
        // empty field does.
        long uid = 0;
        try {
            uid = Long.parseLong(SecureStorage.get("m_k_u_u"));
        } catch (Exception ignored) {
        }

        // Any one missing value counts as invalid. For example, a stored uid of 42 with an empty
        // password still aborts.
        if (uid <= 0 || TextUtils.isEmpty(mqttServer) || TextUtils.isEmpty(mqttUserName) ||
                TextUtils.isEmpty(mqttClientId) || TextUtils.isEmpty(mqttPassword)) {
            Logger.tag("MQTTChannelManager").info("invalid user info when auto connect mqtt");
            IAccountService accountService = (IAccountService) ARouter.getInstance()
                    .build("/account/service")
                    .navigation();
            // Posts the MQTT_INVALID bus message only for a logged-in user. A logged-out user gets
            // no prompt.
            if (accountService.isLoggedIn()) {
                BusMessage busMessage = new BusMessage();
                busMessage.type = "MQTT_INVALID";
                // Falls back to empty content when initialize has not stored a context yet.
                busMessage.content = appContext == null ? "" : appContext.getString(R.string.login_info_invalid);
                EventBusProvider.getBus().post(busMessage);
            }
            return;
        }

        Logger.tag("MQTTChannelManager").info("try to connect");
        // Set before connecting so the offline fetch after success sees it. Retries after a
        // connect call also come through here, so they count as automatic.
        autoConnecting = true;
        connectChannel(uid, mqttUserName, mqttServer, mqttClientId, mqttPassword);
    }

    /**
     * A null account is ignored. The account is saved first so that scheduled retries, which go
     * through autoConnect, can read it back.
     */
    public static void connect(long userId, MqttAccount mqttAccount) {
        if (mqttAccount == null) {
            return;
        }

        saveAccount(userId, mqttAccount);

        autoConnecting = false;
        // The serverSsl value of the account is passed as the server address.
        connectChannel(userId, mqttAccount.username(), mqttAccount.serverSsl(), mqttAccount.clientId(), mqttAccount.password());
    }

    /**
     * Removes the same five keys that saveAccount writes. Afterwards autoConnect fails validation
     * until connect saves new ones.
     */
    private static void clearSavedAccount() {
        SecureStorage.remove("m_k_u");
        SecureStorage.remove("m_k_u_u");
        SecureStorage.remove("m_k_u_c");
        SecureStorage.remove("m_k_u_n");
        SecureStorage.remove("m_k_u_p");
    }

    private static void saveAccount(long uid, MqttAccount account) {
        SecureStorage.put("m_k_u", account.serverSsl());
        SecureStorage.put("m_k_u_c", account.clientId());
        SecureStorage.put("m_k_u_p", account.password());
        SecureStorage.put("m_k_u_n", account.username());
        SecureStorage.put("m_k_u_u", String.valueOf(uid));
    }

    /**
     * Does nothing when initialize has not created the channel. The listener and callback are set
     * before connect() so the first result already reaches them.
     */
    private static void connectChannel(
            long uid, String userName, String server, String clientId, String password) {
        if (getChannel() != null) {
            getChannel().connect(
                    userName,
                    server,
                    clientId,
                    password == null ? new char[0] : password.toCharArray(),
                    uid);
            getChannel().setConnectListener(connectListener);
            getChannel().setCallback(callback);
            getChannel().connect();
        }
    }

    /**
     * The payload is decoded with the platform default charset. An unparsable message yields null
     * from createFromJson and is dropped.
     */
    private static void onMessageArrived(String topic, MqttMessage message) {
        String jsonStr = new String(message.getPayload());
        MQTTProtocol.Message msg = MQTTProtocol.Message.createFromJson(jsonStr);
        if (msg == null) {
            return;
        }
        // Only messageType 9 is handled. A receipt goes back for every type-9 message, not only
        // for scene 9002.
        if (msg.messageType == 9) {
            // scene 9002: forced logout
            if (msg.scene == 9002) {
                // Saves the id so handleOfflineMessages can recognise the same logout message if
                // the offline list returns it.
                PreferenceUtils.putString("MQTT_LOGOUT_MSG_ID", msg.messageId);
                BusMessage busMessage = new BusMessage();
                busMessage.content = msg.content;
                busMessage.type = "MQTT";
                EventBusProvider.getBus().post(busMessage);
                Logger.tag("MQTTChannelManager").info("message arrived：%s", msg.messageId);
            }
            sendReceipt(msg);
        }
    }

    /**
     * Sends the receipt without waiting: the request runs on the io scheduler, and the result code
     * or error is only logged on the main thread.
     */
    private static void sendReceipt(MQTTProtocol.Message msg) {
        Map<String, String> params = ParamsBuilder.create()
                .put("messageIds", String.valueOf(msg.messageId))
                .build();
        ApiFactory.create("JSON_REQUEST", MessageCenterApi.class)
                .sendReceipt(params)
                .subscribeOn(SchedulerProvider.getInstance().ioScheduler())
                .observeOn(SchedulerProvider.getInstance().mainScheduler())
                .subscribe(
                        new Consumer<ResultModel<String>>() {
                            @Override
                            public void accept(ResultModel<String> o) throws Exception {
                                onResponse(o);
                            }

                            public void onResponse(ResultModel<String> o) throws Exception {
                                Logger.tag("MQTTChannelManager").info(
                                        "Response message center result=%d",
                                        o.code());
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable o) throws Exception {
                                onError(o);
                            }

                            public void onError(Throwable e) throws Exception {
                                Logger.tag("MQTTChannelManager").error(e, "Response message center failure");
                            }
                        });
    }

    /**
     * A successful connect clears the retry counter, so later drops get three fresh attempts.
     */
    private static void onConnectSuccess(IMqttToken token) {
        reconnectCount = 0;
        fetchOfflineMessages(token.getClient().getClientId());
    }

    /**
     * Skipped when no user is logged in. Otherwise the result goes to handleOfflineMessages, and a
     * failure is only logged.
     */
    private static void fetchOfflineMessages(String clientId) {
        IAccountService accountService = (IAccountService) ARouter.getInstance()
                .build("/account/service")
                .navigation();
        if (!accountService.isLoggedIn()) {
            return;
        }

        ApiFactory.create("JSON_REQUEST", MessageCenterApi.class)
                .fetchOfflineMessages()
                .subscribeOn(SchedulerProvider.getInstance().ioScheduler())
                .observeOn(SchedulerProvider.getInstance().mainScheduler())
                .subscribe(
                        (msg) -> handleOfflineMessages(msg),
                        (error) -> logOfflineFailure(error));
    }

    /**
     * Acts only on code 200. The loop stops at the first scene 9002 message and ignores everything
     * after it. For example, if the stored id is "A" and the list holds a 9002 with id "A", the
     * stored id is cleared and nothing is posted. An id of "B" is posted as an MQTT bus message,
     * but only when autoConnecting is true.
     */
    private static void handleOfflineMessages(ResultModel<OfflineMessage> msg) throws Exception {
        if (msg.code() == 200) {
            OfflineMessage offlineMessage = msg.data();
            List<MQTTProtocol.Message> messages = offlineMessage.messages;
            if (messages != null) {
                for (MQTTProtocol.Message mqttMessage : messages) {
                    if (mqttMessage.scene == 9002) {
                        if (!autoConnecting) {
                            return;
                        }

                        // skip a logout message that was already delivered online
                        String lastId = PreferenceUtils.getString("MQTT_LOGOUT_MSG_ID", "");
                        if (mqttMessage.messageId.equals(lastId)) {
                            PreferenceUtils.remove("MQTT_LOGOUT_MSG_ID");
                            return;
                        }
                        Logger.tag("MQTTChannelManager").info("offline message arrived：%s", mqttMessage.messageId);
                        BusMessage busMessage = new BusMessage();
                        busMessage.content = mqttMessage.content;
                        busMessage.type = "MQTT";
                        EventBusProvider.getBus().post(busMessage);
                        return;
                    }
                }
            }
        }
    }

    private static void logOfflineFailure(Throwable error) throws Exception {
        Logger.tag("MQTTChannelManager").info("get offline message failure");
    }

    /**
     * Example: BROKER_UNAVAILABLE schedules a retry, while NOT_AUTHORIZED disconnects and clears
     * the saved credentials. Reason codes not listed here are ignored.
     */
    private static void onConnectionFailure(MqttException exception) {
        int reasonCode = exception.getReasonCode();
        switch (reasonCode) {
            case MqttException.REASON_CODE_SERVER_CONNECT_ERROR:
            case MqttException.REASON_CODE_CONNECTION_LOST:
            case MqttException.REASON_CODE_BROKER_UNAVAILABLE:
                scheduleReconnect();
                break;
            case MqttException.REASON_CODE_INVALID_CLIENT_ID:
            case MqttException.REASON_CODE_FAILED_AUTHENTICATION:
            case MqttException.REASON_CODE_NOT_AUTHORIZED:
                disconnect();
                break;
        }
    }

    /**
     * The first three calls since the last success each schedule autoConnect 5 seconds later. The
     * fourth returns at once, so retries stop until a connect succeeds.
     */
    private static void scheduleReconnect() {
        if (reconnectCount >= 3) {
            return;
        }
        reconnectCount++;

        // The timer fires on RxJava's computation scheduler, and the retry itself runs on the io
        // scheduler.
        Observable.timer(5, TimeUnit.SECONDS)
                .observeOn(SchedulerProvider.getInstance().ioScheduler())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long o) throws Exception {
                        onTick(o);
                    }

                    public void onTick(Long o) throws Exception {
                        autoConnect();
                    }
                });
    }

    /**
     * Always clears the saved credentials, even when the channel is missing or not connected. Only
     * a connected channel is told to disconnect.
     */
    public static void disconnect() {
        clearSavedAccount();
        MqttChannel channel = getChannel();
        if (channel != null && channel.isConnected()) {
            channel.disconnect();
        }
    }
}
