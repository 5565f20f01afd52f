/*
 * Shows short text toasts centered on screen in a custom black text layout. One static Toast is
 * reused, so each new message replaces the previous text. Every public method funnels into
 * showToastAt, which drops null or empty text before displayToast builds or updates the toast.
 */
package unnamed;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.driver.R;
import com.teltazo.driver.YPTripApplication;

/**
 * 封装Toast的工具类
 */
public class ToastUtils {

    private static Toast toast = null;

    /**
     * Resolves the resource through the application context, so it works without an Activity.
     */
    public static void showToastRes(int textRes) {
        String text = YPTripApplication.getContext().getString(textRes);
        showToast(text);
    }

    public static void showToast(String text) {
        showToastAt(text, Toast.LENGTH_SHORT, 0, 0);
    }

    /**
     * 显示Toast
     *
     * @param text     内容
     * @param duration 时长 一般就是Toast.LENGTH_SHORT, Toast.LENGTH_LONG等
     * @param xOffset  水平偏移
     * @param yOffset  垂直偏移
     */
    public static void showToastAt(String text, int duration, int xOffset, int yOffset) {

        if (TextUtils.isEmpty(text)) {
            return;
        }

        displayToast(text, duration, xOffset, yOffset);

    }

    private static void displayToast(String text, int duration, int xOffset, int yOffset) {
        // The Toast and its view are created once. Each later call sets the text, duration and
        // position again.
        if (toast == null) {
            // Created with empty text because the visible text lives in the custom view inflated
            // below.
            toast = ToastFactory.create(YPTripApplication.getContext(), "", duration);

            //将toast转换为自定义的View
            View view = LayoutInflater.from(YPTripApplication.getContext()).inflate(R.layout.toast_text_black, null);

            //获取控件，给控件赋值
            TextView textView = view.findViewById(R.id.toast_text);
            // Replaces the default toast view. The else branch relies on this view to find
            // toast_text again.
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, xOffset, yOffset);
            textView.setText(text);
        } else {
            toast.setDuration(duration);
            toast.setGravity(Gravity.CENTER, xOffset, yOffset);
            View view = toast.getView();
            TextView textView = view.findViewById(R.id.toast_text);
            textView.setText(text);
        }
        // Shown on every call, including when the cached toast is reused with new text.
        toast.show();
        Logger.tag("ToastDialog").info("ToastDialog toast text == text");
    }

}
