/*
 * Phone-number input field with a clear button. The clear button is shown only while the field has
 * focus and holds text. This is checked on every text change and on every focus change. Each text
 * change is also passed on to an optional TextChangeListener. Clicking the button empties the
 * field, which fires the text watcher again and hides the button.
 */
package com.teltazo.driver.support.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teltazo.driver.R;

import unnamed.TextChangeListener;

/**
 * 帐号输入框
 */

public class AccountInputView extends FrameLayout {
    @BindView(R.id.et_phone_number)
    EditText mEtPhoneNumber;
    @BindView(R.id.btn_clear)
    ImageView mBtnClear;

    private TextChangeListener changeListener;

    public AccountInputView(Context context) {
        super(context);
        // Both constructors inflate the layout and bind views in initView. Calls that reach the
        // bound fields work only after that.
        initView(context, null);
    }

    public AccountInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // attachToRoot is true, so the layout's children are added to this FrameLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_account_input, this, true);
        ButterKnife.bind(this, view);

        mEtPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The focus check stops the button from appearing when text is set in code while
                // the field is not focused.
                if (s != null && s.length() > 0 && mEtPhoneNumber.hasFocus()) {
                    mBtnClear.setVisibility(View.VISIBLE);
                } else {
                    mBtnClear.setVisibility(View.GONE);
                }

                // The listener is called after the button's visibility is updated. Example:
                // clearing the field sends it an empty sequence.
                if (changeListener != null) {
                    changeListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Losing focus hides the button even when text remains; gaining focus shows it again only
        // if text is present.
        mEtPhoneNumber.setOnFocusChangeListener((v, hasFocus) -> this.updateClearButton(v, hasFocus));
    }

    private void updateClearButton(View view, boolean hasFocus) {
        mBtnClear.setVisibility((hasFocus && mEtPhoneNumber.getText().length() != 0) ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.btn_clear)
    public void onClearTextClicked() {
        mEtPhoneNumber.setText("");
    }

    public String getAccount() {
        // Returns null when the views are not bound, not an empty string.
        if (mEtPhoneNumber != null && mEtPhoneNumber.getText() != null) {
            return mEtPhoneNumber.getText().toString();
        } else {
            return null;
        }
    }

    public void setAccount(String account) {
        if (mEtPhoneNumber != null) {
            mEtPhoneNumber.setText(account);
        }
    }

    public void setChangeListener(final TextChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setEditable(boolean isEditable) {
        mEtPhoneNumber.setFocusable(isEditable);
        mEtPhoneNumber.setFocusableInTouchMode(isEditable);
        // Unlike the focus and text checks, this shows the button whenever the field becomes
        // editable, even if it is empty.
        mBtnClear.setVisibility(isEditable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLongClickable(boolean isLongClickable) {
        // The flag goes only to the inner EditText; this FrameLayout's own long-click setting is
        // not changed.
        mEtPhoneNumber.setLongClickable(isLongClickable);
    }
}
