// Stand-in for the captcha service's verifier (no captcha service is served): the challenge is a
// plain confirm/cancel dialog whose confirm hands a random token to the listener. Checking the
// token is the server's job (validateCaptcha).
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

import java.util.UUID;

/**
 * Shows a captcha challenge and reports the answer to its CaptchaValidateListener.
 */
public class CaptchaVerifier {
    private Context context;
    private CaptchaValidateListener listener;

    public void init(Context context) {
        this.context = context;
    }

    public void setValidateListener(CaptchaValidateListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the challenge; call on the main thread.
     */
    public void validate() {
        final String captchaId = UUID.randomUUID().toString();
        new AlertDialog.Builder(context)
                .setTitle("安全验证")
                .setMessage("为了您的帐号安全，请确认是本人操作")
                .setPositiveButton("确定", (dialog, which) ->
                        listener.onValidate(captchaId, UUID.randomUUID().toString(), ""))
                .setNegativeButton("取消", (dialog, which) -> listener.onCancel())
                .setOnCancelListener(dialog -> listener.onCancel())
                .show();
    }
}
