/*
 * Shows a modal dialog with an optional title and message and either one button or a left and
 * right pair. The builder collects texts and listeners and hands them to the private constructor,
 * which sets the layout and window animation and then calls initViews to bind the stored values.
 * Each button click goes to onClick, which calls the matching listener with which set to 0 for the
 * left and single buttons and 1 for the right button. When that button has no listener, the dialog
 * dismisses itself instead. A listener that is present must dismiss the dialog itself. Dialogs
 * made by the builder always show the two-button row, because singleMode stays false there.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.teltazo.driver.R;

public class CommonAlertDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    /**
     * 内容控件
     */
    private TextView contentView;

    private TextView rightButton;
    private TextView leftButton;
    private TextView singleButton;

    /**
     * Parent of the left and right buttons, so single mode can hide both with one visibility
     * change.
     */
    private View dualContainer;

    private Context context;
    private String leftButtonText;
    private String rightButtonText;
    private String singleButtonText;
    private String titleText;
    private String contentText;
    private OnDialogClickListener leftListener;
    private OnDialogClickListener rightListener;
    private OnDialogClickListener singleListener;
    /**
     * Chooses which button row is shown: true shows only singleButton, false shows only
     * dualContainer.
     */
    private boolean singleMode;

    private CommonAlertDialog(Context context,
                              final OnDialogClickListener leftListener,
                              final OnDialogClickListener rightListener,
                              String titleText,
                              String content,
                              final OnDialogClickListener singleListener,
                              String leftButtonText,
                              String singleButtonText,
                              String rightButtonText,
                              boolean singleMode) {
        // Uses the alert_dialog theme. Cancelling by tapping outside is turned off on the next
        // line, but Dialog stays cancelable by the back key by default.
        super(context, R.style.alert_dialog);
        this.setCanceledOnTouchOutside(false);
        // The content must be set before initViews runs, because every findViewById there searches
        // this layout. Without it, the lookups return null and the calls that follow throw.
        setContentView(R.layout.dialog_common_alert);
        Window window = getWindow();
        // getWindow can be null, so lp stays null and the animation style is skipped rather than
        // failing.
        WindowManager.LayoutParams lp = null;
        if (window != null) {
            lp = window.getAttributes();
        }
        if (lp != null) {
            lp.windowAnimations = R.style.dialogParkAnim;
            window.setAttributes(lp);
        }
        this.context = context;

        this.singleListener = singleListener;
        this.rightListener = rightListener;
        this.leftListener = leftListener;
        this.singleButtonText = singleButtonText;
        this.rightButtonText = rightButtonText;
        this.leftButtonText = leftButtonText;
        this.contentText = content;
        this.singleMode = singleMode;
        this.titleText = titleText;
        // Runs last because it reads the text and mode fields assigned just above.
        initViews();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        contentView = findViewById(R.id.common_alert_dialog_content_text);
        titleView = findViewById(R.id.common_alert_dialog_title_text);
        rightButton = findViewById(R.id.common_alert_dialog_right_text);
        leftButton = findViewById(R.id.common_alert_dialog_left_text);
        singleButton = findViewById(R.id.common_alert_dialog_single_text);

        dualContainer = findViewById(R.id.common_alert_dialog_dual_container);

        // The two visibility calls are exact opposites, so exactly one button row is visible at
        // any time.
        singleButton.setVisibility(singleMode ? View.VISIBLE : View.GONE);
        dualContainer.setVisibility(singleMode ? View.GONE : View.VISIBLE);

        // All three buttons share this dialog as their click listener; onClick tells them apart by
        // view id.
        singleButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);

        // Null or empty text leaves the label that the layout already defines for the button.
        if (!TextUtils.isEmpty(leftButtonText)) {
            //若左按钮文字存在则设置
            leftButton.setText(leftButtonText);
        }
        if (!TextUtils.isEmpty(rightButtonText)) {
            //若右按钮文字存在则设置
            rightButton.setText(rightButtonText);
        }
        if (!TextUtils.isEmpty(singleButtonText)) {
            //若单按钮文字存在则设置
            singleButton.setText(singleButtonText);
        }
        // A missing message hides the view instead of leaving an empty text block. The title below
        // is handled the same way.
        if (!TextUtils.isEmpty(contentText)) {
            //若内容文字存在则设置
            contentView.setText(contentText);
        } else {
            contentView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(titleText)) {
            //若标题文字存在则设置
            titleView.setText(titleText);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Hidden buttons cannot be clicked, so in dual mode only the left and right branches are
        // reachable.
        int id = v.getId();
        if (id == R.id.common_alert_dialog_right_text) {
            if (rightListener == null) {
                this.dismiss();
            } else {
                // The right button passes which = 1. The dialog stays open unless the listener
                // dismisses it.
                rightListener.onClick(this, 1);
            }
        } else if (id == R.id.common_alert_dialog_left_text) {
            if (leftListener == null) {
                this.dismiss();
            } else {
                leftListener.onClick(this, 0);
            }
        } else if (id == R.id.common_alert_dialog_single_text) {
            if (singleListener == null) {
                this.dismiss();
            } else {
                // The single button passes 0, the same value as the left button, so a listener
                // shared by both cannot tell them apart by which.
                singleListener.onClick(this, 0);
            }
        }
    }

    /**
     * 点击事件监听
     */
    public interface OnDialogClickListener {

        /**
         * which is 0 for the left or single button and 1 for the right button. dialog is the
         * CommonAlertDialog that was clicked.
         */
        void onClick(DialogInterface dialog, int which);
    }

    /**
     * Fluent builder: each setter stores a value and returns this, and build passes everything to
     * the private constructor. Title, single-button values and the left button text have no setter
     * here, so they stay null and the layout defaults apply.
     */
    public static class AlertDialogBuilder {
        private Context context;
        private String leftButtonText;
        private String rightButtonText;
        private String singleButtonText;
        private String titleText;
        private String messageText;
        private OnDialogClickListener leftListener;
        private OnDialogClickListener rightListener;
        private OnDialogClickListener singleListener;
        private boolean singleMode = false;

        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        public AlertDialogBuilder setMessage(@StringRes int content) {
            // The string is resolved at once through the context's resources. An unknown id throws
            // Resources.NotFoundException here, not when the dialog is built.
            this.messageText = context.getResources().getString(content);
            return this;
        }

        public AlertDialogBuilder setRightButton(@StringRes int content, OnDialogClickListener listener) {
            this.rightButtonText = context.getResources().getString(content);
            this.rightListener = listener;
            return this;
        }

        /**
         * Sets only the listener. The left button keeps the text from the layout because
         * leftButtonText is never set.
         */
        public AlertDialogBuilder setLeftButton(OnDialogClickListener listener) {
            this.leftListener = listener;
            return this;
        }

        public CommonAlertDialog build() {
            // Each call creates a new dialog from the current values, so one builder can produce
            // several identical dialogs.
            return new CommonAlertDialog(context, leftListener, rightListener, titleText,
                    messageText, singleListener, leftButtonText, singleButtonText, rightButtonText, singleMode);
        }
    }
}
