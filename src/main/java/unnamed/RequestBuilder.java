package unnamed;

/**
 * One remote config entry to fetch: its key, refresh policy and the manager's config.
 */
public class RequestBuilder {
    final String key;
    RefreshPolicy refreshPolicy = RefreshPolicy.REFRESH_ONLY;
    RemoteDataManager.Config config = RemoteDataManager.defaults().build();

    public RequestBuilder(String key) {
        this.key = key;
    }

    public RequestBuilder refreshPolicy(RefreshPolicy refreshPolicy) {
        this.refreshPolicy = refreshPolicy;
        return this;
    }

    public RequestBuilder config(RemoteDataManager.Config config) {
        this.config = config;
        return this;
    }
}
