/*
 * SMS-code login screen, the view side of the verify-login contract. onCreateView binds the views,
 * injects the account, registers on the event bus and builds the captcha verifier. The code view's
 * callbacks then drive the presenter: asking for a code calls requestSmsCode, a finished code
 * calls login, and a verified code calls startLogin. The presenter calls back into the loading,
 * captcha and risk dialog methods. The captcha path runs a background task against the verifier.
 * Login failure events arrive on the main thread through the event bus, which stays registered
 * until onDestroyView.
 */
package com.teltazo.driver.module.account.platform.verify;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.teltazo.driver.R;
import com.teltazo.driver.module.account.platform.riskcontrol.DialogFragmentRiskInfo;
import com.teltazo.driver.module.account.platform.riskcontrol.DialogFragmentRiskMSM;
import com.teltazo.driver.support.mvp.BaseFragment;
import com.teltazo.driver.support.view.CustomerNavBar;
import com.teltazo.driver.support.view.SmsVerifyCodeView;
import com.teltazo.driver.support.view.dialog.LoadingDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AnalyticsTracker;
import unnamed.CaptchaCallback;
import unnamed.CaptchaValidateListener;
import unnamed.CaptchaVerifier;
import unnamed.CommonAlertDialog;
import unnamed.DialogNavigator;
import unnamed.EventBusProvider;
import unnamed.LoginCaptchaTask;
import unnamed.LoginEvents;
import unnamed.SessionManager;
import unnamed.ToastUtils;
import unnamed.VerifyLoginContract;

public class VerifyLoginFragment extends BaseFragment<VerifyLoginContract.Presenter> implements
        VerifyLoginContract.View {
    /**
     * Set up in initData before any presenter callback can reach showCaptcha, which reuses it for
     * every captcha.
     */
    private CaptchaVerifier validator;
    @Autowired(name = "account")
    String mAccount;
    @BindView(R.id.verify_code_view)
    SmsVerifyCodeView mVerifyCodeView;
    @BindView(R.id.nav_bar)
    CustomerNavBar mNavBar;
    @BindView(R.id.verification_account_tips)
    TextView mAccountTips;
    private LoadingDialog loadingDialog;
    /**
     * Holds only the latest captcha task, so that onCancel and onDetach can cancel it while it
     * runs.
     */
    private LoginCaptchaTask smsTask;
    private Bundle extras;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflate, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflate.inflate(R.layout.fragment_sms_verify, container, false);
        ButterKnife.bind(this, view);
        // Fills mAccount from the arguments; the tips text in initViews reads it, so it must run
        // first.
        ARouter.getInstance().inject(this);
        EventBusProvider.getInstance().register(this);
        initViews();
        initData();
        AnalyticsTracker.track("smslogin", "", "");
        return view;
    }

    private void initViews() {
        mAccountTips.setText(getString(R.string.verification_account, mAccount));
        mVerifyCodeView.setOnCodeFinishListener(new SmsVerifyCodeView.OnCodeFinishListener() {
            @Override
            public void onRequestCode() {
                AnalyticsTracker.track("smslogin", "", "");
                // Refuses an empty account or one of 10 characters or fewer. For example, a
                // 10-digit number shows the toast and an 11-digit number goes on to the presenter.
                if (TextUtils.isEmpty(mAccount) || !(mAccount.length() > 10)) {
                    ToastUtils.showToast(getResources().getString(R.string.enter_right_number));
                    return;
                }
                presenter.requestSmsCode(mAccount);
            }

            @Override
            public void onCodeFinish(String code) {
                // Ignores an empty code or an empty account rather than sending a partial login.
                if (TextUtils.isEmpty(mAccount) || TextUtils.isEmpty(code)) {
                    return;
                }
                presenter.login(mAccount, code);
            }
        });
        // Starts the resend countdown as soon as the view is built, without requesting a code
        // here.
        mVerifyCodeView.startCountDown();
        mNavBar.setTitleBold(true);
        mNavBar.setLeftListener(() -> {
            exitPage();
        });
    }

    private void exitPage() {
        this.getActivity().finish();
        // Finishes the host activity first, then resets the session manager.
        SessionManager.reset();
    }

    @Override
    public void showCodeSent() {
        ToastUtils.showToast(getString(R.string.verification_code_has_send));
        // The countdown restarts after each code is sent.
        mVerifyCodeView.startCountDown();
    }

    @Override
    public void onLoginFailed() {

    }

    @Override
    public void resetCode() {
        mVerifyCodeView.stopCountDown();
    }

    @Override
    public void onLoginSucceeded() {
        // The bound view field may be null if the bindings were cleared before the result arrived.
        if (mVerifyCodeView != null) {
            mVerifyCodeView.stopCountDown();
        }
        // A verified code leads on to the token step, which ends with the presenter notifying the
        // trip SDK.
        presenter.startLogin(mAccount);
    }

    @Override
    public void showCaptcha(final String sceneType, final CaptchaCallback callback) {

        // The listener is replaced on every call, so only the latest request's scene type and
        // callback are used.
        validator.setValidateListener(new CaptchaValidateListener() {
            @Override
            public void onValidate(final String captchaId, String validate, final String message) {
                // A non-empty validate string goes to the presenter for a server check, which runs
                // the callback if it is valid. Otherwise the verifier's message is toasted.
                if (validate.length() > 0) {
                    presenter.validateCaptcha(mAccount, validate, sceneType, callback);
                } else {
                    ToastUtils.showToast(message);
                }
            }

            @Override
            public void onCancel() {
                super.onCancel();
                // Cancelling the captcha resets the countdown and stops the task if it is still
                // running.
                mVerifyCodeView.resetCountDown();
                if (smsTask != null && smsTask.getStatus() == AsyncTask.Status.RUNNING) {
                    smsTask.cancel(true);
                }
            }
        });
        // A new task is made for each captcha; execute runs it off the main thread against the
        // shared verifier.
        smsTask = new LoginCaptchaTask(validator);
        smsTask.execute();
        AnalyticsTracker.track("smslogin", "", "");
    }

    private void initData() {
        extras = getActivity().getIntent().getExtras();
        validator = new CaptchaVerifier();
        validator.init(getContext());
    }

    @Override
    public void showRiskInfo(String message) {
        Bundle args = new Bundle();
        args.putString(DialogFragmentRiskInfo.ARG_MESSAGE, message);
        DialogNavigator.show("DialogFragmentRiskInfo", getActivity(), DialogFragmentRiskInfo.class, args, false);
    }

    @Override
    public void showLoading() {
        // The dialog is created lazily once and then reused by later showLoading calls.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.setMessage("");
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showRiskMsgDialog() {
        Bundle args = new Bundle();
        args.putString("account", mAccount);
        // Uses the same smsType the presenter sends, with the SMS scene.
        args.putString("smsType", "34");
        args.putString("sceneType", "SMS");
        DialogNavigator.show("RiskMsgDialogFragment", getActivity(), DialogFragmentRiskMSM.class, args, false);
    }

    @Override
    public void clearCode() {
        mVerifyCodeView.resetCountDown();
    }

    @Override
    public void onDetach() {
        // Cancels a running captcha task and drops the reference, so the task is not kept past
        // detachment.
        if (smsTask != null) {
            if (smsTask.getStatus() == AsyncTask.Status.RUNNING) {
                smsTask.cancel(true);
            }
            smsTask = null;
        }
        super.onDetach();
    }

    public void setPresenter(VerifyLoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register in onCreateView; each view creation registers again, so
        // unregistering here keeps one subscription at a time.
        EventBusProvider.getInstance().unregister(this);
        super.onDestroyView();
    }

    /**
     * Every failure hides loading and resets the countdown. Code 2103 opens a dialog whose buttons
     * either finish the screen or dial and finish; any other code toasts the event message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginFailEvent(LoginEvents.FailEvent event) {
        hideLoading();
        mVerifyCodeView.resetCountDown();
        if (event.code == 2103) {
            new CommonAlertDialog.AlertDialogBuilder(getContext())
                    .setMessage(R.string.contact_custom_service_hint)
                    .setLeftButton(this::finishOnDismiss)
                    .setRightButton(R.string.contact_custom_service, this::callServiceAndFinish)
                    .build()
                    .show();
        } else {
            ToastUtils.showToast(event.message);
        }
    }

    /**
     * getActivity can be null once the fragment is detached, so finish is guarded.
     */
    private void finishOnDismiss(DialogInterface di, int which) {
        di.dismiss();
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    private void callServiceAndFinish(DialogInterface di, int which) {
        // Starting the dial intent throws when no app handles it. The exception is swallowed so
        // the dialog is still dismissed and the activity finished.
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(""));
            startActivity(intent);
        } catch (Exception e) {
            // no app available to handle the dial intent
        }
        di.dismiss();
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
