package unnamed;

/**
 * Posted once SecureStorage can be read; MqttChannelManager connects on ready.
 */
public class IsfReadyEvent {
    public boolean ready;

    public IsfReadyEvent(boolean ready) {
        this.ready = ready;
    }
}
