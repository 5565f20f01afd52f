/*
 * Describes the JSON shape of an MQTT message. Message maps each field to its JSON key, and
 * createFromJson parses a string into one.
 */
package com.teltazo.driver.support.mqtt;

import android.support.annotation.Keep;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class MQTTProtocol {

    @Keep
    public static class Message {
        @SerializedName("messageId")
        public String messageId;

        @SerializedName("type")
        public int type;

        @SerializedName("content")
        public String content;

        @SerializedName("scene")
        public int scene;

        @SerializedName("bizType")
        public int bizType;

        @SerializedName("messageType")
        public int messageType;

        @SerializedName("ts")
        public long ts;

        @SerializedName("priority")
        public int priority;

        //指令的有效期起时
        @SerializedName("validStartTs")
        public long validStartTs;

        //指令的有效期至时
        @SerializedName("validEndTs")
        public long validEndTs;

        /**
         * Builds a fresh default Gson on every call. Keys missing from the JSON leave their fields
         * at Java defaults, null or 0, and malformed JSON makes Gson throw.
         */
        public static Message createFromJson(String json) {
            return new GsonBuilder().create().fromJson(json, Message.class);
        }
    }
}
