package unnamed;

import android.os.AsyncTask;

/**
 * Starts a captcha challenge: a pass off the main thread, then the verifier shows the challenge
 * on the main thread. A task cancelled before then shows nothing.
 */
public class LoginCaptchaTask extends AsyncTask<Void, Void, Void> {
    private final CaptchaVerifier verifier;

    public LoginCaptchaTask(CaptchaVerifier verifier) {
        this.verifier = verifier;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The verifier needs nothing prepared before its challenge.
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        verifier.validate();
    }
}
