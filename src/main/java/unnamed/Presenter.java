package unnamed;

/**
 * A presenter's start and end, called by its view.
 */
public interface Presenter {
    void begin();

    void end();
}
