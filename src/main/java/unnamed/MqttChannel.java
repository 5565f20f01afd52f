package unnamed;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttCallback;

/**
 * The user's MQTT connection: set the account, the listener and the callback, then connect.
 */
public interface MqttChannel {
    void connect(String userName, String server, String clientId, char[] password, long uid);

    void setConnectListener(IMqttActionListener listener);

    void setCallback(MqttCallback callback);

    void connect();

    boolean isConnected();

    void disconnect();
}
