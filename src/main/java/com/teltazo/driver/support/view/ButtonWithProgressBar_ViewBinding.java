/*
 * ButterKnife binding for ButtonWithProgressBar that fills the target's TextView and
 * CircularProgressView fields from the source view. unbind sets them back to null.
 */
package com.teltazo.driver.support.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.teltazo.driver.R;

import butterknife.internal.Utils;

public class ButtonWithProgressBar_ViewBinding implements Unbinder {
  private ButtonWithProgressBar target;

  @UiThread
  public ButtonWithProgressBar_ViewBinding(ButtonWithProgressBar target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the ID is missing or the view has another type.
    target.mButton = Utils.findRequiredViewAsType(source, R.id.btn_view, "field 'mButton'", TextView.class);
    target.mCircularProgress = Utils.findRequiredViewAsType(source, R.id.circular_progress, "field 'mCircularProgress'", CircularProgressView.class);
  }

  @Override
  public void unbind() {
    ButtonWithProgressBar target = this.target;
    // Guards against unbinding twice: after the first unbind, target is null and this throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mButton = null;
    target.mCircularProgress = null;
  }
}
