/*
 * Login entry page: the next button is enabled only for an 11-digit, all-digit number. A tap posts
 * that number with SMS type "34" to the SMS send endpoint and opens "/account/verification" with
 * the number once the request completes. showProgress links the button's progress ring and its
 * enabled state for as long as the request runs. The request's subscription is kept so that
 * onDestroy can dispose of it and no callback reaches a destroyed page.
 */
package com.teltazo.driver.module.account.platform.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.teltazo.driver.R;
import com.teltazo.driver.support.component.SupportActivity;
import com.teltazo.driver.support.view.AccountInputView;
import com.teltazo.driver.support.view.ButtonWithProgressBar;

import io.reactivex.disposables.Disposable;

import unnamed.AccountApiService;
import unnamed.ApiFactory;
import unnamed.ErrorTransformer;
import unnamed.ParamsBuilder;
import unnamed.ResultTransformer;
import unnamed.RouteUtils;
import unnamed.ToastUtils;

/**
 * 帐号首页: the driver enters a mobile number, the SMS code is sent to it, and the verification
 * page opens.
 */
@Route(path = "/account/home")
public class AccountHomeActivity extends SupportActivity {
    /**
     * A number must be exactly this many digits: "1380013800" (10 digits) or "1380013800a" leaves
     * the button disabled.
     */
    private static final int ACCOUNT_LENGTH = 11;

    private AccountInputView mAccountInput;
    private ButtonWithProgressBar mNextButton;
    private View mProgress;
    private Disposable smsDisposable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_home);
        mAccountInput = findViewById(R.id.account_input);
        mNextButton = findViewById(R.id.btn_next);
        mProgress = mNextButton.findViewById(R.id.circular_progress);

        // Runs on every edit, so the button follows the text: typing the 11th digit enables it,
        // and deleting one disables it again.
        mAccountInput.setChangeListener((s, start, before, count) ->
                mNextButton.setBtnEnable(isValidAccount(s)));
        mNextButton.getButtonTextView().setOnClickListener(v -> sendSmsCode());
    }

    private static boolean isValidAccount(CharSequence account) {
        return account != null && account.length() == ACCOUNT_LENGTH && TextUtils.isDigitsOnly(account);
    }

    private void sendSmsCode() {
        // The number is read once, before the request, so the verification page gets the number
        // that was actually sent even if the field is edited while the request runs.
        final String account = mAccountInput.getAccount();
        showProgress(true);
        smsDisposable = ApiFactory.create("JSON_REQUEST", AccountApiService.class)
                .sendSmsCode(ParamsBuilder.create()
                        .put("mobile", account)
                        .put("smsType", "34")
                        .build())
                .compose(new ResultTransformer<String>())
                .compose(new ErrorTransformer<String>())
                // A success with empty data completes without an item, so the page opens on
                // completion.
                .subscribe((res) -> {
                }, (e) -> onSendError(e), () -> openVerification(account));
    }

    private void openVerification(String account) {
        showProgress(false);
        RouteUtils.buildPostcard("/account/verification")
                .withString("account", account)
                .navigation(this);
    }

    private void onSendError(Throwable e) {
        showProgress(false);
        ToastUtils.showToast(e.getMessage());
    }

    /**
     * While the request runs the button shows its progress ring and takes no taps.
     */
    private void showProgress(boolean show) {
        mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        // When the request ends, the button is enabled only if the current text is still a valid
        // number; it is not simply switched back on.
        mNextButton.setBtnEnable(!show && isValidAccount(mAccountInput.getAccount()));
    }

    @Override
    protected void onDestroy() {
        // smsDisposable stays null until the first send, so a page closed without sending has
        // nothing to dispose.
        if (smsDisposable != null) {
            smsDisposable.dispose();
        }
        super.onDestroy();
    }
}
