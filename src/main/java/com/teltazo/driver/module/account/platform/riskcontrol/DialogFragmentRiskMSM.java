package com.teltazo.driver.module.account.platform.riskcontrol;

import com.teltazo.driver.R;

/**
 * 风控短信验证提示: tells the user that the account (argument "account") must pass SMS
 * verification before going on; the arguments also carry "smsType" and "sceneType". One button
 * closes it.
 */
public class DialogFragmentRiskMSM extends DialogFragmentRiskInfo {

    @Override
    protected String message() {
        return getString(R.string.risk_sms_verify_message, getArguments().getString("account"));
    }
}
