package unnamed;

import java.util.Map;

import io.reactivex.Maybe;
import kotlin.jvm.functions.Function0;

/**
 * Fetches remote config entries off the main thread and hands each, parsed into the asked class,
 * to its callback on the main thread. A failed fetch or a missing entry calls nothing back.
 */
public class RemoteDataManager {

    public static <T> void fetch(String key, Class<T> cls, DataCallback<T> callback) {
        fetch(new RequestBuilder(key), cls, callback);
    }

    public static <T> void fetch(final RequestBuilder request, final Class<T> cls, final DataCallback<T> callback) {
        final Function0<Map<String, String>> fetcher = request.config.fetcher;
        Maybe.fromCallable(() -> {
            Map<String, String> entries = fetcher.invoke();
            String json = entries == null ? null : entries.get(request.key);
            return json == null ? null : JsonUtils.fromJson(json, cls);
        })
                .subscribeOn(SchedulerProvider.getInstance().ioScheduler())
                .observeOn(SchedulerProvider.getInstance().mainScheduler())
                .subscribe(callback::onResult,
                        (e) -> Logger.tag("RemoteDataManager").error(e, "fetch failure " + request.key));
    }

    public static ConfigBuilder defaults() {
        return new ConfigBuilder();
    }

    /**
     * Where entries come from: the config list of the server.
     */
    public static class Config {
        final Function0<Map<String, String>> fetcher;

        Config(Function0<Map<String, String>> fetcher) {
            this.fetcher = fetcher;
        }
    }

    public static class ConfigBuilder {
        public Config build() {
            return new Config(RemoteConfigKt.getConfigFetcher());
        }
    }
}
