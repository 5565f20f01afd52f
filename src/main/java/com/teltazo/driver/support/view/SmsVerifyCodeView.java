/*
 * Combines a code field and a resend control and reports both to one OnCodeFinishListener:
 * onCodeFinish when the field holds exactly 6 characters, and onRequestCode when resend is tapped.
 * After a send, the host calls startCountDown to begin the 60 s countdown, which keeps resend
 * disabled until the timer ends or stopCountDown or resetCountDown is called. Only one timer
 * exists at a time: each start cancels the previous one, and detaching the view cancels it too, so
 * no tick updates a removed view.
 */
package com.teltazo.driver.support.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltazo.driver.R;

/**
 * 短信验证码输入: a field for the 6-digit code and a resend control that counts down 60 s after
 * each send.
 */
public class SmsVerifyCodeView extends LinearLayout {
    private static final int CODE_LENGTH = 6;
    private static final long COUNT_DOWN_MILLIS = 60 * 1000L;

    private EditText mCodeInput;
    private TextView mResendView;
    private CountDownTimer countDownTimer;
    private OnCodeFinishListener codeFinishListener;

    public SmsVerifyCodeView(Context context) {
        this(context, null);
    }

    public SmsVerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.layout_sms_verify_code, this, true);
        mCodeInput = findViewById(R.id.sms_code_input);
        mResendView = findViewById(R.id.sms_resend);

        mCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires each time the text reaches 6 characters, so deleting one character
                // and retyping it reports the code again; text of any other length does not fire,
                // and no digit check is made here.
                if (s.length() == CODE_LENGTH && codeFinishListener != null) {
                    codeFinishListener.onCodeFinish(s.toString());
                }
            }
        });
        mResendView.setOnClickListener(v -> {
            if (codeFinishListener != null) {
                codeFinishListener.onRequestCode();
            }
        });
    }

    public void setOnCodeFinishListener(OnCodeFinishListener listener) {
        this.codeFinishListener = listener;
    }

    /**
     * Disables the resend control and shows the seconds left until it can be used again.
     */
    public void startCountDown() {
        // The old timer is cancelled first, so a second send restarts the count at 60 instead of
        // leaving two timers writing to the label.
        cancelTimer();
        mResendView.setEnabled(false);
        showSecondsLeft(COUNT_DOWN_MILLIS);
        countDownTimer = new CountDownTimer(COUNT_DOWN_MILLIS, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                showSecondsLeft(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Clearing the field when the timer finishes lets cancelTimer treat the timer as
                // already gone.
                countDownTimer = null;
                showResend();
            }
        };
        countDownTimer.start();
    }

    /**
     * Stops the countdown; the resend control can be used at once.
     */
    public void stopCountDown() {
        cancelTimer();
        showResend();
    }

    /**
     * Stops the countdown and clears the entered code.
     */
    public void resetCountDown() {
        stopCountDown();
        mCodeInput.setText("");
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelTimer();
        super.onDetachedFromWindow();
    }

    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void showSecondsLeft(long millisUntilFinished) {
        // Rounds up so the label never shows 0 while the wait is still running: 60000 ms left
        // shows 60, 59001 ms shows 60, and 1 ms shows 1.
        long seconds = (millisUntilFinished + 999L) / 1000L;
        mResendView.setText(getContext().getString(R.string.sms_resend_countdown, seconds));
    }

    private void showResend() {
        mResendView.setText(R.string.sms_resend);
        mResendView.setEnabled(true);
    }

    /**
     * 验证码输入回调
     */
    public interface OnCodeFinishListener {
        /**
         * The resend control was clicked.
         */
        void onRequestCode();

        /**
         * All 6 digits are entered.
         */
        void onCodeFinish(String code);
    }
}
