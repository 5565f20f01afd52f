/*
 * Collects string key-value pairs, in the order they were first put, through chained put calls.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a request body map.
 */
public class ParamsBuilder {
    private final Map<String, String> params = new LinkedHashMap<>();

    public static ParamsBuilder create() {
        return new ParamsBuilder();
    }

    public ParamsBuilder put(String key, String value) {
        // A repeated key replaces its value but keeps the position it was first put in.
        params.put(key, value);
        return this;
    }

    public Map<String, String> build() {
        // The builder's own map is returned, so a later put on the same builder also shows up in
        // the built map.
        return params;
    }
}
