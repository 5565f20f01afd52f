/*
 * Read-only holder of the MQTT broker login that a decrypted TokenModel carries: the username,
 * serverSsl, clientId and password values, each read through an accessor of the same name.
 */
package com.teltazo.driver.module.account.data.model;

/**
 * The user's account on the MQTT broker.
 */
public class MqttAccount {
    private String username;
    private String serverSsl;
    private String clientId;
    private String password;

    public String username() {
        return username;
    }

    public String serverSsl() {
        return serverSsl;
    }

    public String clientId() {
        return clientId;
    }

    public String password() {
        return password;
    }
}
