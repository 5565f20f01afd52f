package com.teltazo.driver.support.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.teltazo.driver.R;

import unnamed.LayoutDialog;

/**
 * 加载中对话框: a turning progress ring with an optional message below it.
 */
public class LoadingDialog extends LayoutDialog {
    private TextView mMessageView;

    public LoadingDialog(Context context) {
        super(context, R.style.alert_dialog);
        mMessageView = findViewById(R.id.loading_message);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_loading;
    }

    /**
     * An empty message hides the text.
     */
    public void setMessage(String message) {
        mMessageView.setText(message);
        mMessageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
