package unnamed;

/**
 * A message for the user: type is the session id the SDK logs out with, content the text shown.
 */
public class BusMessage {
    public String type;
    public String content;
}
