/*
 * Inflates a back view and a title view into itself, takes the title text from android:title in
 * XML, and forwards back taps to the OnLeftListener that was last set. With no listener set, a
 * back tap does nothing, so the hosting page must set one if the tap should close it.
 */
package com.teltazo.driver.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltazo.driver.R;

/**
 * 页面导航栏: a back control at the start and a title in the middle (android:title in XML).
 */
public class CustomerNavBar extends FrameLayout {
    private TextView mBackView;
    private TextView mTitleView;
    private OnLeftListener leftListener;

    public CustomerNavBar(Context context) {
        this(context, null);
    }

    public CustomerNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_customer_nav_bar, this, true);
        mBackView = findViewById(R.id.nav_back);
        mTitleView = findViewById(R.id.nav_title);

        if (attrs != null) {
            // The styled attributes are read once for the title and then recycled; a bar built in
            // code has no attrs, so its title stays as the layout defines it.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomerNavBar);
            mTitleView.setText(typedArray.getString(R.styleable.CustomerNavBar_android_title));
            typedArray.recycle();
        }

        // The listener is looked up at click time, so setLeftListener can be called after
        // construction or changed later.
        mBackView.setOnClickListener(v -> {
            if (leftListener != null) {
                leftListener.onLeftClick();
            }
        });
    }

    public void setTitleBold(boolean bold) {
        mTitleView.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    public void setLeftListener(OnLeftListener listener) {
        this.leftListener = listener;
    }

    /**
     * 返回按钮点击回调
     */
    public interface OnLeftListener {
        void onLeftClick();
    }
}
