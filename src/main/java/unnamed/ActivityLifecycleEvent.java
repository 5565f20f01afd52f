/*
 * The six Activity lifecycle stages as enum values, declared in the order an activity passes
 * through them.
 */
package unnamed;

public enum ActivityLifecycleEvent {
    CREATE, START, RESUME, PAUSE, STOP, DESTROY
}
