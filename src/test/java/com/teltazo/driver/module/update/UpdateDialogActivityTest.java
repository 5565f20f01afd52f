/*
 * Robolectric tests for the update prompt activity, which gets the release notes, download URL and
 * a forceUpdate flag as intent extras. open builds the activity through its full lifecycle with
 * those extras, and touchOutside sends an outside-touch event and reports whether the activity
 * began finishing. The tests check that confirming opens the URL in a VIEW intent, and that only
 * an optional update can be dismissed by the later button or an outside touch, while a forced one
 * hides that button and ignores back and outside touches.
 */
package com.teltazo.driver.module.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.teltazo.driver.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogActivityTest {

    @After
    public void tearDown() {
        AppTestSupport.reset();
    }

    private static UpdateDialogActivity open(boolean forceUpdate) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateDialogActivity.class)
                .putExtra("content", "new")
                .putExtra("url", "http://u")
                .putExtra("forceUpdate", forceUpdate);
        return Robolectric.buildActivity(UpdateDialogActivity.class, intent).setup().get();
    }

    private static boolean touchOutside(UpdateDialogActivity dialog) {
        // ACTION_OUTSIDE at 0,0 stands for a tap beyond the dialog window; the result is read from
        // isFinishing right after.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        return dialog.isFinishing();
    }

    @Test
    public void showsTheContentAndTheUpdateButtonOpensTheUrl() {
        UpdateDialogActivity dialog = open(false);
        assertEquals("new", ((TextView) dialog.findViewById(R.id.update_content)).getText().toString());
        dialog.findViewById(R.id.update_confirm).performClick();
        Intent view = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://u", view.getDataString());
    }

    @Test
    public void onlyAnOptionalUpdateCanBeDismissed() {
        UpdateDialogActivity forced = open(true);
        assertEquals(View.GONE, forced.findViewById(R.id.update_later).getVisibility());
        forced.onBackPressed();
        assertFalse(touchOutside(forced));

        UpdateDialogActivity optional = open(false);
        optional.findViewById(R.id.update_later).performClick();
        assertTrue(optional.isFinishing());
        // A fresh optional page is used because the previous one is already finishing.
        assertTrue(touchOutside(open(false)));
    }
}
