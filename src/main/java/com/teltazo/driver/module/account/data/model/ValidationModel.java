package com.teltazo.driver.module.account.data.model;

/**
 * The server's verdict on a captcha answer.
 */
public class ValidationModel {
    private boolean valid;

    public boolean valid() {
        return valid;
    }
}
