package com.teltazo.driver.module.account.data.model;

/**
 * A token reply. From the server it carries only sData, the encrypted payload; the decrypted
 * payload has the user id, the tokens and the MQTT account.
 */
public class TokenModel {
    private String sData;
    private long uid;
    private String accessToken;
    private String refreshToken;
    private MqttAccount mqttAccount;

    public String sData() {
        return sData;
    }

    public long uid() {
        return uid;
    }

    public String accessToken() {
        return accessToken;
    }

    public String refreshToken() {
        return refreshToken;
    }

    public MqttAccount mqttAccount() {
        return mqttAccount;
    }
}
