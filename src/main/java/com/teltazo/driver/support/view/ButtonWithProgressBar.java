/*
 * Button that shows text with a progress view in one layout. On creation it reads the text and
 * enabled state from XML attributes. It applies the enabled state to both this view and the inner
 * TextView. If the XML gives no text, it keeps the layout's own text.
 */
package com.teltazo.driver.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teltazo.driver.R;

public class ButtonWithProgressBar extends FrameLayout {
  @BindView(R.id.btn_view)
  TextView mButton;
  @BindView(R.id.circular_progress)
  CircularProgressView mCircularProgress;

  private String text = null;
  /**
   * Defaults to disabled when no attributes are given or the enabled attribute is missing.
   */
  private boolean enabled = false;

  public ButtonWithProgressBar(@NonNull Context context) {
    this(context, null);
  }

  public ButtonWithProgressBar(@NonNull Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context, attrs);
  }

  private void initView(Context context, AttributeSet attrs) {
    /*
     * Inflate Layout;
     */
    View view = LayoutInflater.from(context).inflate(R.layout.layout_btn_with_progressbar, this, true);
    ButterKnife.bind(this, view);

    if (attrs != null) {
      TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ButtonWithProgressBar);
      text = typedArray.getString(R.styleable.ButtonWithProgressBar_android_text);
      enabled = typedArray.getBoolean(R.styleable.ButtonWithProgressBar_enabled, false);
      // The TypedArray is recycled after both attributes are read.
      typedArray.recycle();
    }

    setBtnEnable(enabled);
    if (!TextUtils.isEmpty(text)) {
      mButton.setText(text);
    } else {
      // If no text attribute is given, the field takes whatever text the inflated layout already
      // shows.
      text = mButton.getText().toString();
    }
  }

  public void setBtnEnable(boolean enabledButton) {
    this.setEnabled(enabledButton);
    mButton.setEnabled(enabledButton);
    // Both colors are white; the disabled one has alpha 0x66, about 40% opacity, so it looks
    // dimmed.
    mButton.setTextColor(Color.parseColor(enabledButton ? "#ffffff" : "#66ffffff"));
  }

  public TextView getButtonTextView() {
    return mButton;
  }
}
