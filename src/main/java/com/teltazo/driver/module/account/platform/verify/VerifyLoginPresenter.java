/*
 * Drives the SMS-code login in three network steps: sending a code, verifying it, then fetching a
 * token and an auth code that is passed to the trip SDK as a login notification. Each request is
 * built with ParamsBuilder and run through the result transformer, then bound to the view's
 * DESTROY_VIEW event, then through the error transformer. Each callback returns early if the view
 * reports its activity gone. Errors from every step go through handleError, whose codes choose a
 * captcha, a risk dialog or a toast. For the send and token steps, a passed captcha re-runs that
 * step through its callback.
 */
package com.teltazo.driver.module.account.platform.verify;

import android.text.TextUtils;

import com.teltazo.driver.module.account.data.model.AuthCode;
import com.teltazo.driver.module.account.data.model.TokenModel;
import com.teltazo.driver.module.account.data.model.ValidationModel;
import com.teltazo.driver.support.mvp.BasePresenter;
import com.yueyue.tripsdk.TripSDK;

import io.reactivex.ObservableSource;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.AccountApiService;
import unnamed.ApiErrorException;
import unnamed.ApiErrorHandler;
import unnamed.ApiFactory;
import unnamed.AuthException;
import unnamed.BusinessException;
import unnamed.CaptchaCallback;
import unnamed.DebugSettings;
import unnamed.LifecycleEvent;
import unnamed.ParamException;
import unnamed.ParamsBuilder;
import unnamed.PreferenceUtils;
import unnamed.ServiceException;
import unnamed.SessionManager;
import unnamed.SmsCodeSender;
import unnamed.ToastUtils;
import unnamed.TokenRetryFunction;
import unnamed.TokenTransformer;
import unnamed.UnknownException;
import unnamed.VerifyLoginContract;

class VerifyLoginPresenter extends BasePresenter<VerifyLoginContract.View> implements VerifyLoginContract.Presenter {

    /**
     * Created at construction for JSON requests; sendSmsCode and requestToken skip their request
     * if it is null.
     */
    private AccountApiService apiService = ApiFactory.create("JSON_REQUEST", AccountApiService.class);
    private String account;

    public VerifyLoginPresenter(VerifyLoginContract.View view) {
        super(view);
    }

    @Override
    public void begin() {
        // savedState is the bundle the activity passed via setSavedState; without it, account
        // stays null.
        if (savedState != null) {
            account = savedState.getString("account");
        }
    }

    @Override
    public void end() {
    }

    @Override
    public void requestSmsCode(final String mobile) {
        // Loading is hidden later by onSmsSent, onSmsFinished or handleError.
        view.showLoading();
        // The code is sent only from the sender's token callback, and that token is kept for the
        // error path's captcha.
        SmsCodeSender.getInstance().request("SMS", "", (token) -> sendSmsCode(mobile, token));
    }

    private void sendSmsCode(String mobile, String token) {
        if (apiService == null) {
            return;
        }
        // A null or empty mobile is sent as an empty string rather than omitted.
        Map<String, String> params = ParamsBuilder.create()
                .put("mobile", TextUtils.isEmpty(mobile) ? "" : mobile)
                .put("smsType", "34")
                .build();
        // The order matters: the result is unwrapped first, the stream is tied to the view's
        // lifetime, and the error transformer applies last, so the error consumer sees its output.
        apiService.sendSmsCode(params)
                .compose(this.<String>createResultTransformer())
                .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
                .compose(createErrorTransformer())
                .subscribe((res) -> onSmsSent(res), (e) -> onSmsSendError(token, mobile, e), () -> onSmsFinished());
    }

    /**
     * onSmsFinished repeats this for the completion signal, so the sent message shows whether the
     * stream emits a value or only completes.
     */
    private void onSmsSent(String result) throws Exception {
        if (view.isActivityGone()) {
            return;
        }
        view.showCodeSent();
        view.hideLoading();
    }

    private void onSmsSendError(String token, final String mobile, Throwable e) throws Exception {
        if (view.isActivityGone()) {
            return;
        }
        // Stops the countdown so the user can ask again.
        view.resetCode();
        // If the error leads to a passed captcha, onValidated calls requestSmsCode with the same
        // mobile, and the send starts over with a fresh token.
        handleError(e, token, new CaptchaCallback() {
            @Override
            public void onValidated() {
                requestSmsCode(mobile);
            }
        });
    }

    private void onSmsFinished() throws Exception {
        if (view.isActivityGone()) {
            return;
        }
        view.showCodeSent();
        view.hideLoading();
    }

    @Override
    public void login(String mobile, String code) {
        view.showLoading();
        // Sends the mobile as given, the same smsType as the send step, and the entered code.
        Map<String, String> params = ParamsBuilder.create()
                .put("mobile", mobile)
                .put("smsType", "34")
                .put("code", code)
                .build();
        apiService.verifySmsCode(params)
                .compose(this.<String>createResultTransformer())
                .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
                .compose(createErrorTransformer())
                .subscribe((res) -> onLoginSuccess(res), (e) -> onLoginError(e), () -> onLoginFinished());
    }

    private void onLoginSuccess(String o) throws Exception {
        if (view.isActivityGone()) {
            return;
        }
        view.hideLoading();
        view.onLoginSucceeded();
    }

    /**
     * Login errors reach handleError with no token and no callback, so a captcha passed after this
     * does not retry the login.
     */
    private void onLoginError(Throwable e) throws Exception {
        if (view.isActivityGone()) {
            return;
        }
        view.onLoginFailed();
        handleError(e, null, null);
    }

    /**
     * Mirrors onLoginSuccess for the completion signal.
     */
    private void onLoginFinished() throws Exception {
        if (view.isActivityGone()) {
            return;
        }
        view.hideLoading();
        view.onLoginSucceeded();
    }

    @Override
    public void startLogin(String mobile) {
        view.showLoading();
        // Gets a fresh token from the sender before the token request; passing the captcha after a
        // token error comes back through here.
        SmsCodeSender.getInstance().request("", "", (token) -> requestToken(mobile, token));
    }

    private void requestToken(String mobile, String token) {
        if (apiService == null) {
            return;
        }
        Map<String, String> params = ParamsBuilder.create()
                .put("mobile", mobile)
                .put("smsType", "34")
                .build();
        // flatMap chains the auth code request onto the transformed token result, so the
        // subscriber sees either the final AuthCode or the first error from either request.
        apiService.getToken(params)
                .compose(this.<TokenModel>createResultTransformer())
                .compose(new TokenTransformer())
                .flatMap((res) -> requestAuthCode(mobile, res))
                .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
                .compose(createErrorTransformer())
                .subscribe((res) -> notifyTripSdk(res), (e) -> onTokenError(token, mobile, e));
    }

    private ObservableSource<AuthCode> requestAuthCode(String mobile, TokenModel res) throws Exception {
        // Before asking for the auth code, the session is reset and the mobile is saved in
        // preferences.
        SessionManager.reset();
        PreferenceUtils.putString("", mobile);
        Map<String, String> params = ParamsBuilder.create()
                .put("targetAppId", "")
                .build();
        return apiService.getAuthCode(params)
                .compose(this.<AuthCode>createResultTransformer())
                .retryWhen(new TokenRetryFunction(apiService));
    }

    private void notifyTripSdk(AuthCode authCode) throws Exception {
        if (view.isActivityGone()) {
            return;
        }
        // The trip SDK receives an object shaped like {type: "login", data: {token: <auth code>,
        // stateCode: -1}}.
        JSONObject authcode = new JSONObject();
        authcode.put("token", authCode.code());
        authcode.put("stateCode", -1);
        JSONObject info = new JSONObject();
        info.put("data", authcode);
        info.put("type", "login");
        TripSDK.getInstance().notifyInfo(info);
    }

    private void onTokenError(String token, final String mobile, Throwable e) throws Exception {
        if (view.isActivityGone()) {
            return;
        }
        view.onLoginFailed();
        // A captcha passed here calls startLogin again, which requests a new token.
        handleError(e, token, new CaptchaCallback() {
            @Override
            public void onValidated() {
                startLogin(mobile);
            }
        });
    }

    /**
     * Hides loading, then ApiErrorHandler sorts the throwable into one of the callbacks below.
     * Every branch clears the code view except those showing the captcha or the risk message
     * dialog.
     */
    private void handleError(Throwable e, final String token, final CaptchaCallback callback) {
        view.hideLoading();
        ApiErrorHandler.handle(e, new ApiErrorHandler.Callback() {
            @Override
            public void onApiError(ApiErrorException e) {
                int statusCode = e.getCode();
                String message = e.getMessage();
                // API codes pick the reaction: 12040101 and 12040106 show the captcha with the
                // given token and callback; 12040102 and 12040107 show the risk message dialog;
                // 12051102, 12040103 and 12040104 show the message as risk info; any other code is
                // toasted.
                switch (statusCode) {
                    case 12051102:
                        view.showRiskInfo(message);
                        view.clearCode();
                        break;
                    case 12040101:
                        view.showCaptcha(token, callback);
                        break;
                    case 12040103:
                    case 12040104:
                        view.showRiskInfo(message);
                        view.clearCode();
                        break;
                    case 12040107:
                        view.showRiskMsgDialog();
                        break;
                    case 12040102:
                        view.showRiskMsgDialog();
                        break;
                    case 12040106:
                        view.showCaptcha(token, callback);
                        break;
                    default:
                        ToastUtils.showToast(message);
                        view.clearCode();
                        break;
                }


            }

            @Override
            public void onAuthError(AuthException e) {
                // Keeps the base handler's auth handling and adds clearing the code.
                super.onAuthError(e);
                view.clearCode();
            }

            @Override
            public void onBusinessError(BusinessException e) {
                ToastUtils.showToast(e.getMessage());
                view.clearCode();
            }

            @Override
            public void onParamError(ParamException e) {
                view.showRiskInfo(e.getMessage());
                view.clearCode();
            }

            @Override
            public void onUnknownError(UnknownException e) {
                super.onUnknownError(e);
                view.clearCode();
            }

            @Override
            public void onServiceError(ServiceException e) {
                ToastUtils.showToast(e.getMessage());
                view.clearCode();
            }

            // Other throwables show their message only when DebugSettings reports debug; the code
            // view is cleared either way.
            @Override
            public void onError(final Throwable e) {
                if (DebugSettings.isDebug()) {
                    ToastUtils.showToast(e.getMessage());
                }
                view.clearCode();
            }
        });

    }

    @Override
    public void validateCaptcha(final String mobile, final String validate, final String sceneType, final CaptchaCallback
            callback) {
        view.showLoading();
        // The validate string from the verifier is posted with the mobile and the scene type.
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("sceneType", sceneType);
        params.put("captchaId", "");
        params.put("validate", validate);
        apiService.validateCaptcha(params)
                .compose(this.<ValidationModel>createResultTransformer())
                .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
                .compose(createErrorTransformer())
                .subscribe((res) -> onValidateResult(callback, sceneType, res), (e) -> onValidateError(sceneType, callback, e));
    }

    private void onValidateResult(CaptchaCallback callback, String sceneType, ValidationModel res) throws Exception {
        if (view.isActivityGone()) {
            return;
        }
        view.hideLoading();
        // A valid result runs the callback, which re-runs the failed step. An invalid result shows
        // the captcha again with the same scene and callback, so the user can retry until it
        // passes or is cancelled.
        if (res.valid()) {
            if (callback != null) {
                callback.onValidated();
            }
        } else {
            view.showCaptcha(sceneType, callback);
        }
    }

    private void onValidateError(String sceneType, CaptchaCallback callback, Throwable e) throws Exception {
        if (view.isActivityGone()) {
            return;
        }
        view.hideLoading();
        // Validation errors also go through handleError with sceneType in the token slot, so a
        // captcha code shows the captcha again with the same callback.
        handleError(e, sceneType, callback);
    }
}
