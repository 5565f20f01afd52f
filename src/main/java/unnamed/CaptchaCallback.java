package unnamed;

/**
 * Called once the server has accepted a captcha, to retry the step that asked for it.
 */
public interface CaptchaCallback {
    void onValidated();
}
