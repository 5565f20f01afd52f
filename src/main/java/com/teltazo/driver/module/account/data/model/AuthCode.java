package com.teltazo.driver.module.account.data.model;

/**
 * A one-time auth code that the host SDK exchanges for its own login.
 */
public class AuthCode {
    private String code;

    public String code() {
        return code;
    }
}
