/*
 * Base activity that shows one host fragment inside a shared container layout. onCreate sets the
 * layout, hides the status cover, and asks the subclass for the fragment. It then adds the
 * fragment to the container, or finishes the activity when none is returned.
 */
package com.teltazo.driver.support.mvp;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.teltazo.driver.R;
import com.teltazo.driver.support.component.SupportActivity;

public abstract class BaseFragmentActivity extends SupportActivity {

    private View statusCover;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the findViewById calls below; the layout has to contain
        // status_cover and fragment_container, or the lookups fail.
        setContentView(getLayoutId());

        statusCover = findViewById(R.id.status_cover);
        statusCover.setBackgroundColor(getBackgroundColor());
        statusCover.setVisibility(View.GONE);

        final Fragment fragment = createFragment();
        if (fragment != null) {
            // Intent extras are merged into the fragment's arguments only when the intent carries
            // a data URI.
            if (getIntent().getData() != null) {
                Bundle args = getIntent().getExtras();
                if (args == null) {
                    args = new Bundle();
                }

                // putAll runs after the extras are copied, so a key set in both the extras and the
                // fragment's own arguments keeps the fragment's value.
                if (fragment.getArguments() != null) {
                    args.putAll(fragment.getArguments());
                }
                fragment.setArguments(args);
            }

            // No fragment transaction is started on an activity that is already finishing or
            // destroyed.
            if (isFinishing() || isDestroyed()) {
                return;
            }

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, null)
                    .commitAllowingStateLoss();
        } else {
            // A null fragment leaves nothing to show, so the activity closes itself.
            finish();
        }
    }

    /**
     * Create instance of the host fragment.
     */
    protected abstract Fragment createFragment();

    @ColorInt
    protected int getBackgroundColor() {
        return ContextCompat.getColor(getApplicationContext(), R.color.app_background);
    }

    protected int getLayoutId() {
        return R.layout.activity_container;
    }
}
