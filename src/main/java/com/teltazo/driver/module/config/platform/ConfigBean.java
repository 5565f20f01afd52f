package com.teltazo.driver.module.config.platform;

import com.google.gson.JsonElement;

/**
 * One remote config entry: a key and its value as any JSON.
 */
public class ConfigBean {
    private String key;
    private JsonElement value;

    public String getKey() {
        return key;
    }

    public JsonElement getValue() {
        return value;
    }
}
