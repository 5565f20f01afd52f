// Stand-in for the host platform's SDK (com.yueyue.tripsdk), which can't be had. It keeps what the app
// notifies it of, so that a run can read it, and hands host messages to the app's callback.
package com.yueyue.tripsdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class TripSDK {
    private static final TripSDK INSTANCE = new TripSDK();

    private final List<JSONObject> notified = new CopyOnWriteArrayList<>();
    private IActionCallBack callBack;

    public static TripSDK getInstance() {
        return INSTANCE;
    }

    public void setActionCallBack(IActionCallBack callBack) {
        this.callBack = callBack;
    }

    public void notifyInfo(JSONObject info) {
        notified.add(info);
        System.out.println("TripSDK notified: " + info);
    }

    /** What the app has notified, oldest first. */
    public List<JSONObject> getNotified() {
        return notified;
    }

    /** Sends a host message to the app, as the host platform would. */
    public void send(JSONObject message) {
        callBack.onActionCallBack(message);
    }
}
