/*
 * Runs a long-lived service that bridges the trip SDK and the app. SDK callbacks and commands from
 * start intents become JSON messages, which are handled one at a time on a private handler thread
 * where handleMessage switches on their "type" field. Login and logout EventBus events arrive on
 * the main thread and are sent back to the SDK as logout notifications. Between a "login" message
 * and a code-1 login response or a login event, it tracks every activity created, through
 * application lifecycle callbacks, so it can finish them all together. onCreate must run before
 * any message is sent, because it starts the thread and creates the handler.
 */
package com.teltazo.driver.module.yy;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.alibaba.android.arouter.launcher.ARouter;
import com.teltazo.driver.YPTripApplication;
import com.teltazo.driver.module.account.session.IAccountService;
import com.yueyue.tripsdk.IActionCallBack;
import com.yueyue.tripsdk.TripSDK;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UpdateManager;
import unnamed.AccountEvent;
import unnamed.LoginEvent;
import unnamed.StartActivityEvent;
import unnamed.BusMessage;
import unnamed.MqttChannelManager;
import unnamed.RouteUtils;
import unnamed.ToastUtils;
import unnamed.EventBusProvider;
import unnamed.Logger;

public class YYCommunicationService extends Service implements Handler.Callback, IActionCallBack {

    /**
     * Owns the looper behind handler. It is started in onCreate and quit in onDestroy, so every
     * message from the SDK or from sendCommand is handled in order on this one thread.
     */
    private HandlerThread communicationThread = new HandlerThread("YYCommunicationThread");
    private Handler handler;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * Holds weak references, so tracking never keeps a destroyed activity alive. Copy-on-write
     * lets the main thread add entries while another thread iterates, without a
     * ConcurrentModificationException.
     */
    private List<WeakReference<Activity>> activityRefs = new CopyOnWriteArrayList<>();

    /**
     * The intent carries none of the action checked in onStartCommand, so starting the service
     * with it creates the service but sends no command.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, YYCommunicationService.class);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, never bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O a started background service must move to the foreground promptly, so an
        // ongoing minimum-priority notification is posted. On older versions the service stays in
        // the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel = createNotificationChannel(getPackageName(), "YYCommunicationService");
            Notification notification = new Notification.Builder(getBaseContext(),channel)
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
            startForeground(1, notification);
        }
        // The thread must be started first, because getLooper returns null for a thread that is
        // not yet alive.
        communicationThread.start();
        handler = new Handler(communicationThread.getLooper(), this);
        // The SDK callback is set only after handler exists, because onActionCallBack posts to it.
        TripSDK.getInstance().setActionCallBack(this);
        EventBusProvider.getInstance().register(this);
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(String channelId, String channelName){
        NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_MIN);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(chan);
        return channelId;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only intents with exactly this action become commands, and the "action" extra becomes
        // the message type.
        if (intent != null && "com.teltazo.driver.action.yycommunication".equals(intent.getAction())) {
            String command = intent.getStringExtra("action");
            sendCommand(command);
        }
        // A restart by the system delivers a null intent, which is why the intent is null-checked
        // above.
        return START_STICKY;
    }

    @Override
    public void onActionCallBack(JSONObject obj) {
        // Posting to handler moves the JSON onto the communication thread whatever thread the SDK
        // calls from, so SDK events and local commands share one ordered queue.
        Message msg = handler.obtainMessage();
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * Synchronized because it runs on the handler thread while the EventBus handlers run on the
     * main thread. The callbacks object is created once and reused, and registered at most once.
     */
    private synchronized void registerLifecycleCallbacks() {
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Records each activity created from now on. Activities created before
                    // registration are never tracked or finished.
                    activityRefs.add(new WeakReference<>(activity));
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Clears the destroyed activity's reference, but its entry stays in the list
                    // until unregisterLifecycleCallbacks empties it, so the list can fill with
                    // empty references.
                    for (WeakReference<Activity> ref : activityRefs) {
                        Activity aty = ref.get();
                        if (activity != null && aty == activity) {
                            ref.clear();
                        }
                    }
                }
            };
        }
        YPTripApplication.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        YPTripApplication.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Stops tracking and forgets every recorded activity, so the next "login" message starts with
     * an empty list.
     */
    private synchronized void unregisterLifecycleCallbacks() {
        YPTripApplication.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        activityRefs.clear();
    }

    /**
     * Finishes each tracked activity that is still reachable. References already cleared by
     * onActivityDestroyed or by garbage collection are skipped. Being synchronized, this cannot
     * interleave with registering or unregistering.
     */
    private synchronized void finishActivities() {
        for (WeakReference<Activity> ref : activityRefs) {
            Activity activity = ref.get();
            if (activity == null) {
                continue;
            }
            activity.finish();
        }
    }

    /**
     * Wraps command as the "type" of a new JSON object and queues it just like an SDK callback. A
     * null command leaves "type" absent, because org.json drops a key that is put with null, so
     * handleMessage logs a JSONException and returns false.
     */
    public void sendCommand(String command) {
        JSONObject object = new JSONObject();
        try {
            object.put("type", command);
            Message message = Message.obtain();
            message.obj = object;
            handler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the activities tracked since "login", stops tracking, and tells the SDK to log out
     * with a fixed session id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        finishActivities();
        unregisterLifecycleCallbacks();
        try {
            JSONObject data = new JSONObject();
            data.put("sessionId", "MODIFY");
            JSONObject object = new JSONObject();
            object.put("type", "logout");
            object.put("data", data);
            TripSDK.getInstance().notifyInfo(object);
        } catch (JSONException e) {
            Logger.tag("YYCommunicationService").debug(e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onYYLogoutEvent(BusMessage message) {
        try {
            ToastUtils.showToast(message.content);
            JSONObject data = new JSONObject();
            data.put("sessionId", message.type);
            JSONObject object = new JSONObject();
            object.put("type", "logout");
            object.put("data", data);
            TripSDK.getInstance().notifyInfo(object);
        } catch (JSONException e) {
            Logger.tag("YYCommunicationService").debug(e);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only sendCommand and onActionCallBack send to handler, so obj is always a JSONObject.
        JSONObject jsonObject = (JSONObject) msg.obj;
        Logger.tag("YYCommunicationService").debug("on yy msg %s", jsonObject.toString());
        try {
            String type = jsonObject.getString("type");
            // Returns true for every recognised type. It returns false for an unknown type, or
            // when a required field is missing and getString, getInt or getJSONObject throws.
            switch (type) {
                case "login":
                    registerLifecycleCallbacks();
                    // In the foreground the home page opens directly. In the background the intent
                    // is posted as a sticky event, so a subscriber that registers later still
                    // receives it and can start the page.
                    if (!YPTripApplication.isInBackground()) {
                        RouteUtils.buildPostcard("/account/home").navigation();
                    } else {
                        Intent intent = RouteUtils.buildIntent(this, "/account/home");
                        // If no intent is built, nothing is started, but the message still counts
                        // as handled.
                        if (null == intent) {
                            return true;
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        StartActivityEvent eventMsg = new StartActivityEvent();
                        eventMsg.intent = intent;
                        EventBusProvider.getInstance().postSticky(eventMsg);
                    }
                    return true;
                case "onLoginResponse":
                    JSONObject data = jsonObject.getJSONObject("data");
                    int code = data.getInt("code");
                    String message = data.getString("msg");
                    // With code 1, the activities tracked since "login" are closed. Any other code
                    // posts the msg text and the code as an AccountEvent.Result and clears the
                    // stored session.
                    if (code == 1) {
                        finishActivities();
                        unregisterLifecycleCallbacks();
                    } else {
                        EventBusProvider.getInstance().post(new AccountEvent.Result(message, code));
                        IAccountService service = (IAccountService) ARouter.getInstance().build("/account/service").navigation();
                        service.clearSession();
                    }
                    return true;
                // Like orderChanged and faceRecognition below, this type is consumed with no
                // further action.
                case "logout":
                    return true;
                case "onLogoutResponse":
                    JSONObject logoutData = jsonObject.getJSONObject("data");
                    int logoutCode = logoutData.getInt("code");
                    // optString yields an empty string when sessionId is absent, and that falls to
                    // the last branch. Example: code 1 with "MQTT" only posts a result event and
                    // keeps the session; "MQTT_INVALID" clears the session; any other value also
                    // disconnects the MQTT channel. Every code-1 response ends in onLoggedOut.
                    String sessionId = logoutData.optString("sessionId");
                    if (logoutCode == 1) {
                        IAccountService service = (IAccountService) ARouter.getInstance().build("/account/service").navigation();
                        if ("MQTT".equals(sessionId)) {
                            EventBusProvider.getInstance().post(new AccountEvent.Result("", logoutCode));
                        } else if ("MQTT_INVALID".equals(sessionId)) {
                            service.clearSession();
                        } else {
                            service.clearSession();
                            MqttChannelManager.disconnect();
                        }
                        service.onLoggedOut();
                    }
                    return true;
                case "orderChanged":
                    return true;
                case "faceRecognition":
                    return true;
                case "triggerBluetooth":
                    // FLAG_ACTIVITY_NEW_TASK is needed because a service, not an activity, starts
                    // the settings screen.
                    Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                case "triggerAppUpdate":
                    UpdateManager.checkForUpdate();
                    return true;
                default:
                    break;
            }
        } catch (JSONException e) {
            Logger.tag("YYCommunicationService").error(e);
        }

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages so none are handled after destroy, and releases the thread and
        // every registration.
        handler.removeCallbacksAndMessages(null);
        EventBusProvider.getInstance().unregister(this);
        TripSDK.getInstance().setActionCallBack(null);
        unregisterLifecycleCallbacks();
        // The queue was emptied above, so the looper stops once the message currently running, if
        // any, has finished.
        communicationThread.quitSafely();
    }
}
