/*
 * Robolectric tests for the SMS-code verification page, run against a backend stub. open builds a
 * page for an account, records its controller in pages for tearDown, and points page and code at
 * the newest one. A login attempt starts just by entering a code; failLogin arms a one-shot
 * failure on the verify endpoint first, and awaitDialog polls the fragment manager for a dialog by
 * tag. The tests cover the resend countdown, a successful login reported to the trip SDK, the
 * reaction to each server status, and host login results delivered through the communication
 * service.
 */
package com.teltazo.driver.module.account.platform.verify;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.teltazo.driver.R;
import com.teltazo.driver.module.account.session.IAccountService;
import com.teltazo.driver.module.yy.YYCommunicationService;
import com.teltazo.driver.stub.BackendStub;
import com.yueyue.tripsdk.TripSDK;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppTestSupport;
import unnamed.CommonAlertDialog;
import unnamed.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class VerifyLoginActivityTest {
    /**
     * Eleven digits, so the page accepts it; the first test also opens a ten-digit number to reach
     * the invalid-number toast.
     */
    private static final String ACCOUNT = "13800138001";
    /**
     * Every controller built by open, in order; a test that retires a page early must remove it
     * here so tearDown does not destroy it twice.
     */
    private final List<ActivityController<VerifyLoginActivity>> pages = new ArrayList<>();
    private BackendStub backend;
    /**
     * Only the host-login test creates the service, so tearDown destroys it only when set.
     */
    private ServiceController<YYCommunicationService> service;
    private VerifyLoginActivity page;
    private EditText code;

    @Before
    public void setUp() throws IOException {
        backend = BackendStub.start();
        AppTestSupport.idle();
    }

    @After
    public void tearDown() {
        // Each page is driven through pause, stop and destroy so none stays resumed into the next
        // test.
        for (ActivityController<VerifyLoginActivity> controller : pages) {
            controller.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        backend.stop();
        AppTestSupport.reset();
    }

    private void open(String account) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyLoginActivity.class)
                .putExtra("account", account);
        pages.add(Robolectric.buildActivity(VerifyLoginActivity.class, intent).setup());
        // page always refers to the most recently opened page; older ones stay in pages only for
        // teardown.
        page = pages.get(pages.size() - 1).get();
        code = page.findViewById(R.id.sms_code_input);
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Clearing first guarantees a text change even when the same value is entered twice, as
     * failLogin always enters 123456.
     */
    private void enterCode(String value) {
        code.setText("");
        code.setText(value);
    }

    /**
     * Arms one failure of the verify endpoint, then enters a code so the page submits it and
     * receives that status and message.
     */
    private void failLogin(int status, String msg) {
        backend.failNext("account/v1/sms/verify", status, msg);
        enterCode("123456");
    }

    /**
     * Dialog fragments are attached asynchronously, so this polls until one with the tag exists
     * and then returns it.
     */
    private DialogFragment awaitDialog(String tag) {
        FragmentManager manager = page.getSupportFragmentManager();
        AppTestSupport.await(() -> manager.findFragmentByTag(tag) != null);
        return (DialogFragment) manager.findFragmentByTag(tag);
    }

    private static String message(DialogFragment dialog) {
        return ((TextView) dialog.getView().findViewById(R.id.risk_message)).getText().toString();
    }

    @Test
    public void serverCodeLogsInAndTellsTripSdk() throws Exception {
        // A ten-digit account makes resend fail locally with the invalid-number toast, with no
        // request sent.
        open("1380013800");
        page.findViewById(R.id.sms_resend).performClick();
        assertEquals(page.getString(R.string.enter_right_number), AppTestSupport.latestToast());

        open(ACCOUNT);
        assertEquals(page.getString(R.string.verification_account, ACCOUNT), text(R.id.verification_account_tips));
        assertFalse(page.findViewById(R.id.sms_resend).isEnabled());
        // Resend starts disabled under a sixty-second countdown: after 20 s of main-looper time
        // the label shows 40 remaining, and after a further 40 s it reverts to the plain resend
        // text.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(page.getString(R.string.sms_resend_countdown, 40L), text(R.id.sms_resend));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(page.getString(R.string.sms_resend), text(R.id.sms_resend));

        page.findViewById(R.id.sms_resend).performClick();
        // A manual resend issues a fresh code, so the outbox fills and the sent toast follows.
        AppTestSupport.await(() -> backend.outbox(ACCOUNT) != null);
        AppTestSupport.await(() -> page.getString(R.string.verification_code_has_send).equals(AppTestSupport.latestToast()));
        // A successful resend restarts the countdown, disabling the button again.
        assertFalse(page.findViewById(R.id.sms_resend).isEnabled());

        // Entering the code the stub actually issued is enough to log in; no submit button is
        // pressed.
        enterCode(backend.outbox(ACCOUNT));
        List<JSONObject> notified = TripSDK.getInstance().getNotified();
        // The login notice reaches the trip SDK asynchronously, so poll for the first entry of
        // type login.
        AppTestSupport.await(() -> notified.stream().anyMatch(n -> "login".equals(n.optString("type"))));
        JSONObject login = notified.stream().filter(n -> "login".equals(n.optString("type"))).findFirst().get();
        // The token is checked only for shape: 32 lowercase hex characters.
        assertTrue(login.getJSONObject("data").getString("token").matches("[0-9a-f]{32}"));
        assertEquals(-1, login.getJSONObject("data").getInt("stateCode"));
        assertTrue(((IAccountService) ARouter.getInstance().build("/account/service").navigation()).isLoggedIn());

        // Leaving via back must finish the page and change the current session, so the old session
        // is captured first.
        String session = SessionManager.current();
        page.findViewById(R.id.nav_back).performClick();
        assertTrue(page.isFinishing());
        assertNotEquals(session, SessionManager.current());
    }

    @Test
    public void errorsShowCaptchaToastAndRiskDialogs() {
        open(ACCOUNT);
        // Let the whole countdown run out so resend is enabled.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        // This status makes the page show a captcha alert instead of sending; the outbox stays
        // empty until the alert's positive button retries the send.
        backend.failNext("account/v1/sms/send", 12040101, "需要安全验证");
        page.findViewById(R.id.sms_resend).performClick();
        AppTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(backend.outbox(ACCOUNT));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.await(() -> backend.outbox(ACCOUNT) != null);
        AppTestSupport.await(() -> page.getString(R.string.verification_code_has_send).equals(AppTestSupport.latestToast()));

        // Picks a code sure to differ from the real one: if the real code starts with 0, 111111
        // cannot match, otherwise 000000 cannot.
        String wrong = backend.outbox(ACCOUNT).startsWith("0") ? "111111" : "000000";
        enterCode(wrong);
        // A wrong code toasts the server message and clears the input for retyping.
        AppTestSupport.await(() -> "验证码错误".equals(AppTestSupport.latestToast()));
        assertEquals("", code.getText().toString());

        // A risk status opens an info dialog carrying the server message and also clears the
        // input; confirming it closes the dialog before the next attempt.
        failLogin(12051102, "帐号存在风险");
        DialogFragment info = awaitDialog("DialogFragmentRiskInfo");
        assertEquals("帐号存在风险", message(info));
        assertEquals("", code.getText().toString());
        info.getView().findViewById(R.id.risk_confirm).performClick();

        // This status opens the SMS-verification dialog, whose text is built locally from the
        // account rather than from the server message.
        failLogin(12040102, "需要短信验证");
        assertEquals(page.getString(R.string.risk_sms_verify_message, ACCOUNT), message(awaitDialog("RiskMsgDialogFragment")));
    }

    @Test
    public void handleErrorCodeTable() {
        open(ACCOUNT);
        // Each of these statuses opens the risk info dialog with the server message; it is
        // dismissed and the looper idled so the next tag lookup cannot find the old fragment.
        for (int status : new int[]{12040103, 12040104, 12010201}) {
            failLogin(status, "risk " + status);
            DialogFragment info = awaitDialog("DialogFragmentRiskInfo");
            assertEquals("risk " + status, message(info));
            assertEquals("", code.getText().toString());
            info.dismiss();
            AppTestSupport.idle();
        }
        // One status opens the SMS dialog and the next the captcha alert; the last three statuses
        // each fall back to a toast of the message with the input cleared.
        failLogin(12040107, "sms");
        awaitDialog("RiskMsgDialogFragment");
        failLogin(12040106, "captcha");
        AppTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        for (int status : new int[]{12010101, 12010100, 12049999}) {
            failLogin(status, "toast " + status);
            AppTestSupport.await(() -> ("toast " + status).equals(AppTestSupport.latestToast()));
            assertEquals("", code.getText().toString());
        }
    }

    /**
     * Simulates the host answering a login through the trip SDK, as an onLoginResponse message
     * with a code and msg.
     */
    private static void hostLoginResponse(int status, String msg) throws Exception {
        TripSDK.getInstance().send(new JSONObject().put("type", "onLoginResponse")
                .put("data", new JSONObject().put("code", status).put("msg", msg)));
    }

    /**
     * Waits until the newest dialog is a CommonAlertDialog other than previous, so a second wait
     * cannot return the alert from an earlier page.
     */
    private static CommonAlertDialog awaitAlert(Dialog previous) {
        AppTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof CommonAlertDialog
                && ShadowDialog.getLatestDialog() != previous);
        return (CommonAlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void hostLoginFailureToastsOrOffersCustomerService() throws Exception {
        open(ACCOUNT);
        // The service is created so host responses sent through the SDK are handled while the page
        // is open.
        service = Robolectric.buildService(YYCommunicationService.class).create();
        hostLoginResponse(3, "登录失败");
        AppTestSupport.await(() -> "登录失败".equals(AppTestSupport.latestToast()));

        // Code 2103 instead raises a customer-service alert: its right button dials and finishes
        // the page, its left button closes the alert and finishes the page.
        hostLoginResponse(2103, "");
        CommonAlertDialog call = awaitAlert(null);
        assertEquals(page.getString(R.string.contact_custom_service_hint),
                ((TextView) call.findViewById(R.id.common_alert_dialog_content_text)).getText().toString());
        call.findViewById(R.id.common_alert_dialog_right_text).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(page).getNextStartedActivity().getAction());
        assertFalse(call.isShowing());
        assertTrue(page.isFinishing());

        // The finished page is retired and a new one opened so the left button is tested on a live
        // page.
        pages.remove(0).pause().stop().destroy();
        open(ACCOUNT);
        hostLoginResponse(2103, "");
        CommonAlertDialog leave = awaitAlert(call);
        leave.findViewById(R.id.common_alert_dialog_left_text).performClick();
        assertFalse(leave.isShowing());
        assertTrue(page.isFinishing());
    }
}
