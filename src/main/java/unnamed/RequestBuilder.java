package unnamed;

/**
 * One remote config entry to fetch: its key and the manager's config. Every fetch asks the
 * server, which is what the only policy, REFRESH_ONLY, asks for.
 */
public class RequestBuilder {
    final String key;
    RemoteDataManager.Config config = RemoteDataManager.defaults().build();

    public RequestBuilder(String key) {
        this.key = key;
    }

    public RequestBuilder refreshPolicy(RefreshPolicy refreshPolicy) {
        return this;
    }

    public RequestBuilder config(RemoteDataManager.Config config) {
        this.config = config;
        return this;
    }
}
