/*
 * Robolectric tests for the phone-number entry screen, each built against a freshly started
 * backend stub with the number field and submit button looked up once in setUp. One test follows a
 * valid number through the asynchronous SMS send. It checks the spinner and button state while the
 * request runs, the launch of the verification page with the number as the "account" extra, and a
 * one-shot send failure that must surface only as a toast. The other checks that every
 * non-eleven-digit input disables the button. tearDown stops the stub and resets shared test
 * state.
 */
package com.teltazo.driver.module.account.platform.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltazo.driver.R;
import com.teltazo.driver.module.account.platform.verify.VerifyLoginActivity;
import com.teltazo.driver.stub.BackendStub;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import unnamed.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class AccountHomeActivityTest {
    private BackendStub backend;
    private AccountHomeActivity home;
    private EditText input;
    private TextView button;

    @Before
    public void setUp() throws IOException {
        // Started before the activity is built so every request the screen makes, including the
        // send after the click, is answered by the stub.
        backend = BackendStub.start();
        AppTestSupport.idle();
        // setup() drives the activity through create, start, resume and visible, so its views
        // exist and their listeners are wired before the lookups below.
        home = Robolectric.buildActivity(AccountHomeActivity.class).setup().get();
        input = home.findViewById(R.id.et_phone_number);
        button = home.findViewById(R.id.btn_view);
    }

    @After
    public void tearDown() {
        backend.stop();
        AppTestSupport.reset();
    }

    @Test
    public void elevenDigitsSendTheCodeAndOpenVerification() {
        View progress = home.findViewById(R.id.circular_progress);
        input.setText("13800138000");
        assertTrue(button.isEnabled());

        // Right after the click, before the request completes, the spinner must show and the
        // button be disabled so a second send cannot start.
        button.performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertFalse(button.isEnabled());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The send runs asynchronously, so poll until some activity has been queued instead of
        // checking at once.
        AppTestSupport.await(() -> app.peekNextStartedActivity() != null);
        Intent started = app.getNextStartedActivity();
        assertEquals(VerifyLoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("13800138000", started.getStringExtra("account"));
        // outbox holds the code the stub issued for this number; non-null proves the send reached
        // the backend.
        assertNotNull(backend.outbox("13800138000"));
        // After navigating away the screen restores itself, so a return from verification finds
        // the button usable.
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(button.isEnabled());

        // failNext fails only the next call to this endpoint, and the screen must toast the server
        // message exactly as given.
        backend.failNext("account/v1/sms/send", 12040199, "发送太频繁");
        button.performClick();
        AppTestSupport.await(() -> "发送太频繁".equals(AppTestSupport.latestToast()));
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(button.isEnabled());
        // The failed send must not have queued another page.
        assertEquals(null, app.peekNextStartedActivity());
    }

    @Test
    public void onlyElevenDigitsEnableTheButton() {
        // Ten digits, eleven characters with a letter, and empty text.
        String[] invalid = {"1380013800", "1380013800a", ""};
        for (String account : invalid) {
            // A valid number first enables the button, so each case proves the invalid text
            // actively disables it rather than merely leaving it off.
            input.setText("13800138000");
            input.setText(account);
            assertFalse(account, button.isEnabled());
        }
    }
}
