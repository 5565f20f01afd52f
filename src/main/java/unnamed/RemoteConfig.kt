package unnamed

import com.teltazo.driver.module.config.platform.ConfigBean

/**
 * Loads the remote config entries and maps each non-empty key to its value encoded as JSON.
 * Yields null when the request fails.
 */
val configFetcher: () -> Map<String, String>? = {
    try {
        // Blocks the calling thread until the first emission. A null list gives an empty map,
        // while any thrown error gives null.
        val list: List<ConfigBean>? = ApiFactory
            .create("CONFIG_REQUEST", ConfigRequest::class.java)
            .request()
            .compose(ResultTransformer())
            .blockingFirst()
        val map = mutableMapOf<String, String>()
        list?.forEach { item ->
            val key = item.key
            if (!key.isNullOrEmpty()) {
                map[key] = JsonUtils.toJson(item.value)
            }
        }
        map
    } catch (throwable: Throwable) {
        Logger.forTag("configRemoteFetcher")
            .log(throwable)
        null
    }
}
