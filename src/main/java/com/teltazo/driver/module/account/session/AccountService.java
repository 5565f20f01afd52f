package com.teltazo.driver.module.account.session;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;

import unnamed.PreferenceUtils;
import unnamed.SecureStorage;
import unnamed.SessionManager;

/**
 * The login session: a user is logged in while a user id and an access token are stored.
 */
@Route(path = "/account/service")
public class AccountService implements IAccountService {
    private static final String KEY_USER_ID = "userId";

    @Override
    public void init(Context context) {
    }

    @Override
    public void setUserId(long userId) {
        PreferenceUtils.putString(KEY_USER_ID, String.valueOf(userId));
    }

    @Override
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(PreferenceUtils.getString(KEY_USER_ID, null))
                && !TextUtils.isEmpty(SecureStorage.get("accessToken"));
    }

    /**
     * Drops the user id and the stored tokens.
     */
    @Override
    public void clearSession() {
        PreferenceUtils.remove(KEY_USER_ID);
        SecureStorage.remove("accessToken");
        SecureStorage.remove("refreshToken");
    }

    /**
     * The host has logged out: the next login starts a new login session. Whether the stored
     * session goes too is the caller's choice (clearSession).
     */
    @Override
    public void onLoggedOut() {
        SessionManager.reset();
    }
}
