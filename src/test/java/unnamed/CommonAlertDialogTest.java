/*
 * Checks, under Robolectric, a CommonAlertDialog built with only a message and a right button. The
 * dialog should show the two-button layout with the default cancel label on the left, and should
 * close only when a button that has no listener is pressed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.teltazo.driver.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonAlertDialogTest {

    /**
     * Runs after every test so that static state does not carry into the next test's application.
     */
    @After
    public void tearDown() {
        AppTestSupport.reset();
    }

    private static String text(CommonAlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void builtDialogShowsThePairAndOnlyListenerlessButtonsDismiss() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda store the button index. It starts at -1, so the
        // assertion can tell whether the listener ever fired.
        int[] which = {-1};
        CommonAlertDialog dialog = new CommonAlertDialog.AlertDialogBuilder(activity)
                .setMessage(R.string.contact_custom_service_hint)
                .setRightButton(R.string.contact_custom_service, (d, w) -> which[0] = w)
                .build();
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.common_alert_dialog_title_text).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.common_alert_dialog_single_text).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.common_alert_dialog_dual_container).getVisibility());
        assertEquals(activity.getString(R.string.contact_custom_service_hint),
                text(dialog, R.id.common_alert_dialog_content_text));
        assertEquals(activity.getString(R.string.contact_custom_service), text(dialog, R.id.common_alert_dialog_right_text));
        assertEquals(activity.getString(R.string.dialog_cancel), text(dialog, R.id.common_alert_dialog_left_text));
        // The dialog must not close when the user touches outside it.
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());

        dialog.findViewById(R.id.common_alert_dialog_right_text).performClick();
        // The right button passes 1 as its which value. It has a listener, so the next assertion
        // expects the dialog to stay open.
        assertEquals(1, which[0]);
        assertTrue(dialog.isShowing());
        // The left button was given no listener, and the test expects a click on it to dismiss the
        // dialog.
        dialog.findViewById(R.id.common_alert_dialog_left_text).performClick();
        assertFalse(dialog.isShowing());
    }
}
