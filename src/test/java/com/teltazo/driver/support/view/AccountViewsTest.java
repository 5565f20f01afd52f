/*
 * Robolectric tests for two custom views used on the account screens, each placed in a plain
 * activity. AccountInputView wraps the phone field with a clear button whose visibility depends on
 * both the text and the focus, and passes text changes to a listener. ButtonWithProgressBar reads
 * its label and enabled state from attributes and keeps its inner text view's enabled state and
 * colour in step with its own.
 */
package com.teltazo.driver.support.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltazo.driver.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class AccountViewsTest {
    /**
     * Built per test, since JUnit creates a new instance for each test method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        AppTestSupport.reset();
    }

    @Test
    public void clearButtonShowsForTextInTheFocusedFieldAndClearsIt() {
        AccountInputView input = new AccountInputView(activity);
        EditText other = new EditText(activity);
        // A second focusable field is needed to move focus away from the input.
        LinearLayout root = new LinearLayout(activity);
        root.addView(input);
        root.addView(other);
        activity.setContentView(root);
        EditText field = input.findViewById(R.id.et_phone_number);
        View clear = input.findViewById(R.id.btn_clear);
        List<String> changes = new ArrayList<>();
        input.setChangeListener((s, start, before, count) -> changes.add(s.toString()));

        // Text entered while another field has focus keeps the clear button hidden; it shows only
        // while the field is focused and non-empty.
        other.requestFocus();
        field.setText("138");
        assertEquals(View.GONE, clear.getVisibility());
        field.requestFocus();
        assertEquals(View.VISIBLE, clear.getVisibility());
        other.requestFocus();
        assertEquals(View.GONE, clear.getVisibility());
        field.requestFocus();
        field.setText("");
        assertEquals(View.GONE, clear.getVisibility());
        field.setText("1380");
        assertEquals(View.VISIBLE, clear.getVisibility());

        // Clearing empties the account, hides the button and reports an empty string as the
        // listener's last change.
        clear.performClick();
        assertEquals("", input.getAccount());
        assertEquals(View.GONE, clear.getVisibility());
        assertEquals("", changes.get(changes.size() - 1));

        // a tap focuses the field again once it is editable again
        input.setEditable(false);
        input.setEditable(true);
        assertTrue(field.isFocusable() && field.isFocusableInTouchMode());
    }

    @Test
    public void buttonTakesTextAndEnabledFromAttrsAndStartsDisabledWithout() {
        // Built from an attribute set to mimic XML inflation; R.attr.enabled is the view's own
        // attribute.
        ButtonWithProgressBar fromXml = new ButtonWithProgressBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, "Go")
                .addAttribute(R.attr.enabled, "true")
                .build());
        TextView label = fromXml.getButtonTextView();
        assertEquals("Go", label.getText().toString());
        assertTrue(fromXml.isEnabled() && label.isEnabled());
        assertEquals(Color.WHITE, label.getCurrentTextColor());

        fromXml.setBtnEnable(false);
        assertFalse(fromXml.isEnabled() || label.isEnabled());
        // Disabling turns off both views and dims the text to white at alpha 0x66, i.e. 102 of
        // 255, about 40 percent.
        assertEquals(Color.parseColor("#66ffffff"), label.getCurrentTextColor());

        // Without attributes the label falls back to the button_next string and the button starts
        // disabled.
        ButtonWithProgressBar plain = new ButtonWithProgressBar(activity);
        assertFalse(plain.getButtonTextView().isEnabled());
        assertEquals(activity.getString(R.string.button_next), plain.getButtonTextView().getText().toString());
    }
}
