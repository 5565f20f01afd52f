/*
 * Binds the three view fields of VerifyLoginFragment from an inflated view. findRequiredViewAsType
 * fails with a message naming the field if an id is missing or of the wrong type. unbind nulls
 * those fields and drops the fragment reference.
 */
package com.teltazo.driver.module.account.platform.verify;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.teltazo.driver.R;
import com.teltazo.driver.support.view.CustomerNavBar;
import com.teltazo.driver.support.view.SmsVerifyCodeView;

import butterknife.internal.Utils;

public class VerifyLoginFragment_ViewBinding implements Unbinder {
  private VerifyLoginFragment target;

  @UiThread
  public VerifyLoginFragment_ViewBinding(VerifyLoginFragment target, View source) {
    this.target = target;

    target.mVerifyCodeView = Utils.findRequiredViewAsType(source, R.id.verify_code_view, "field 'mVerifyCodeView'", SmsVerifyCodeView.class);
    target.mNavBar = Utils.findRequiredViewAsType(source, R.id.nav_bar, "field 'mNavBar'", CustomerNavBar.class);
    target.mAccountTips = Utils.findRequiredViewAsType(source, R.id.verification_account_tips, "field 'mAccountTips'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VerifyLoginFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what lets a repeated call fail fast.
    this.target = null;

    target.mVerifyCodeView = null;
    target.mNavBar = null;
    target.mAccountTips = null;
  }
}
