package unnamed;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's one event bus, under both names its callers use.
 */
public class EventBusProvider {
    public static EventBus getInstance() {
        return EventBus.getDefault();
    }

    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
