/*
 * Keeps one Paho async client for each server URI and client id, with its session held in memory
 * only. The call order the code needs is: the five-argument connect first, then setCallback and
 * setConnectListener, then connect(). setCallback reaches only an existing client, and connect()
 * calls the listener without a null check. Every method is synchronized on the instance, so the
 * fields are read and written under one lock.
 */
package unnamed;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * MqttChannel over Paho's MqttAsyncClient. Once connected it subscribes the user's topic
 * "driver/{uid}" and reports the connect to the listener.
 */
public class MqttChannelImpl implements MqttChannel {
    private MqttAsyncClient client;
    private MqttConnectOptions options;
    private String topic;
    private IMqttActionListener connectListener;

    public MqttChannelImpl(Context context) {
    }

    @Override
    public synchronized void connect(String userName, String server, String clientId, char[] password, long uid) {
        try {
            // A new client is made only when none exists or when the server URI or client id has
            // changed, and the old client is disconnected first. The same account keeps the
            // existing client and the callback already set on it.
            if (client == null || !client.getServerURI().equals(server) || !client.getClientId().equals(clientId)) {
                disconnect();
                client = new MqttAsyncClient(server, clientId, new MemoryPersistence());
            }
        } catch (MqttException e) {
            Logger.tag("MqttChannel").error(e, "invalid mqtt account");
            client = null;
            return;
        }
        options = new MqttConnectOptions();
        options.setUserName(userName);
        options.setPassword(password);
        // For uid 42 the topic is "driver/42".
        topic = "driver/" + uid;
    }

    @Override
    public synchronized void setConnectListener(IMqttActionListener listener) {
        this.connectListener = listener;
    }

    @Override
    public synchronized void setCallback(MqttCallback callback) {
        if (client != null) {
            client.setCallback(callback);
        }
    }

    @Override
    public synchronized void connect() {
        if (client == null) {
            return;
        }
        // The fields are copied into locals so the async callbacks use the client, topic and
        // listener of this call, even if a later connect replaces them.
        final MqttAsyncClient current = client;
        final String userTopic = topic;
        final IMqttActionListener listener = connectListener;
        try {
            current.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    try {
                        // QoS 1 asks for at-least-once delivery. A subscribe failure is only
                        // logged, and the listener is still told the connect succeeded.
                        current.subscribe(userTopic, 1);
                    } catch (MqttException e) {
                        Logger.tag("MqttChannel").error(e, "subscribe failure");
                    }
                    listener.onSuccess(token);
                }

                @Override
                public void onFailure(IMqttToken token, Throwable exception) {
                    listener.onFailure(token, exception);
                }
            });
        } catch (MqttException e) {
            // A connect that Paho refuses at once is reported through the same listener, with a
            // null token.
            listener.onFailure(null, e);
        }
    }

    @Override
    public synchronized boolean isConnected() {
        return client != null && client.isConnected();
    }

    @Override
    public synchronized void disconnect() {
        try {
            // Only a connected client is disconnected, and the client object is kept for a later
            // connect.
            if (isConnected()) {
                client.disconnect();
            }
        } catch (MqttException e) {
            Logger.tag("MqttChannel").error(e, "disconnect failure");
        }
    }
}
