/*
 * ButterKnife binding for AccountInputView. The constructor looks up the EditText and clear button
 * in the source view and stores them in the target's fields. It also wires the button's click to
 * onClearTextClicked. unbind clears those fields and the listener, and works only once.
 */
package com.teltazo.driver.support.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.teltazo.driver.R;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

public class AccountInputView_ViewBinding implements Unbinder {
  private AccountInputView target;

  private View clearButtonView;

  @UiThread
  public AccountInputView_ViewBinding(final AccountInputView target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the ID is missing from the source, naming the field in the
    // message.
    target.mEtPhoneNumber = Utils.findRequiredViewAsType(source, R.id.et_phone_number, "field 'mEtPhoneNumber'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_clear, "field 'mBtnClear' and method 'onClearTextClicked'");
    target.mBtnClear = Utils.castView(view, R.id.btn_clear, "field 'mBtnClear'", ImageView.class);
    clearButtonView = view;
    // A DebouncingOnClickListener ignores a second click that arrives before the first has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClearTextClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AccountInputView target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtPhoneNumber = null;
    target.mBtnClear = null;

    clearButtonView.setOnClickListener(null);
    clearButtonView = null;
  }
}
