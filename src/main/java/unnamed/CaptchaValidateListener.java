package unnamed;

/**
 * Result of a captcha challenge.
 */
public abstract class CaptchaValidateListener {

    /**
     * The user answered the challenge; validate is the token the server checks (empty when the
     * challenge failed, with message saying why).
     */
    public abstract void onValidate(String captchaId, String validate, String message);

    /**
     * The user closed the challenge without answering.
     */
    public void onCancel() {
        Logger.tag("Captcha").info("captcha cancelled");
    }
}
