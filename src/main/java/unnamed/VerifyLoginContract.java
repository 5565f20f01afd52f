/*
 * Pairs the SMS login screen with its presenter. The presenter requests codes, logs in and
 * validates captchas. The view shows the results of these steps, the loading state and risk
 * messages, and it can clear or reset the entered code.
 */
package unnamed;

public interface VerifyLoginContract {

    interface View extends BaseView {
        void showCodeSent();

        void onLoginFailed();

        void resetCode();

        void onLoginSucceeded();

        void showCaptcha(String sceneType, CaptchaCallback callback);

        void showRiskInfo(String message);

        void showLoading();

        void hideLoading();

        void showRiskMsgDialog();

        void clearCode();
    }

    interface Presenter extends unnamed.Presenter {
        void requestSmsCode(String mobile);

        void login(String mobile, String code);

        void startLogin(String mobile);

        void validateCaptcha(String mobile, String validate, String sceneType, CaptchaCallback callback);
    }
}
