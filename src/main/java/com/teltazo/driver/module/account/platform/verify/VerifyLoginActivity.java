/*
 * Routed screen at /account/verification that builds the SMS login fragment. It passes the
 * launching intent's extras to the fragment as arguments and to a new presenter as saved state,
 * then links the fragment to that presenter.
 */
package com.teltazo.driver.module.account.platform.verify;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.teltazo.driver.support.mvp.BaseFragmentActivity;

@Route(path = "/account/verification")
public class VerifyLoginActivity extends BaseFragmentActivity {

    @Override
    public Fragment createFragment() {
        Bundle bundle = getIntent().getExtras();
        VerifyLoginFragment verifyLoginFragment = new VerifyLoginFragment();
        verifyLoginFragment.setArguments(bundle);
        // The presenter gets the fragment as its view here, and setPresenter closes the loop the
        // other way.
        VerifyLoginPresenter verifyLoginPresenter = new VerifyLoginPresenter(verifyLoginFragment);
        verifyLoginPresenter.setSavedState(bundle);
        verifyLoginFragment.setPresenter(verifyLoginPresenter);
        return verifyLoginFragment;
    }
}
