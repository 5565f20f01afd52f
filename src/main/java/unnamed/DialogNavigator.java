package unnamed;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Shows a DialogFragment by class, at most one per tag.
 */
public class DialogNavigator {

    /**
     * Does nothing when the activity is null or finishing, or when a fragment with this tag is
     * already there.
     */
    public static void show(String tag, FragmentActivity activity, Class<? extends DialogFragment> cls,
                            Bundle args, boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager.findFragmentByTag(tag) != null) {
            return;
        }
        DialogFragment fragment;
        try {
            fragment = cls.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("Cannot create " + cls.getName(), e);
        }
        fragment.setArguments(args);
        fragment.setCancelable(cancelable);
        fragment.show(manager, tag);
    }
}
