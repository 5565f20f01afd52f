package unnamed;

/**
 * How a remote entry is fetched: REFRESH_ONLY always asks the server.
 */
public enum RefreshPolicy {
    REFRESH_ONLY
}
