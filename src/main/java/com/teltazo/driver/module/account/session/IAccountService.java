package com.teltazo.driver.module.account.session;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * The login session, served by ARouter at "/account/service".
 */
public interface IAccountService extends IProvider {
    void setUserId(long userId);

    boolean isLoggedIn();

    void clearSession();

    void onLoggedOut();
}
