/*
 * Base activity shown as a dialog: it has no title bar, fills the full width, sizes its height to
 * its content, and uses custom window and pause transitions.
 */
package com.teltazo.driver.support.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.teltazo.driver.R;

public abstract class SupportDialogActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // getWindow can return null, so attributes and layout are changed only when both window
        // and params exist.
        WindowManager.LayoutParams params = window == null ? null : window.getAttributes();
        if (params != null) {
            params.windowAnimations = R.style.dialogParkAnim;
            window.setAttributes(params);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, setting the open and close animations for the activity change in
        // progress.
        overridePendingTransition(R.anim.park_dialog_open, R.anim.park_dialog_close);
    }

    @Override
    public void setFinishOnTouchOutside(boolean finish) {
        super.setFinishOnTouchOutside(finish);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
