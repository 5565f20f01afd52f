// Starts the app under Robolectric with what it needs from stubs/: the backend stand-in and a real MQTT
// broker are brought up, Robolectric creates YPTripApplication, and the launcher page is shown and printed.
// Run it with: mvn test -Dtest=StartApp
package com.teltazo.driver.stub;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.MqttChannelManager;
import unnamed.SecureStorage;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendStub backend = BackendStub.start();
        LocalBroker broker = LocalBroker.start();
        try {
            System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
            System.out.println("/account/service: " + ARouter.getInstance().build("/account/service").navigation());
            System.out.println("MQTT channel: " + MqttChannelManager.getChannel());
            System.out.println("SecureStorage ready: " + SecureStorage.isReady());
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity page = Robolectric.buildActivity(
                    Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                    .setup().get();
            shadowOf(getMainLooper()).idle();
            System.out.println("launcher page: " + page.getClass().getName());
            print(page.getWindow().getDecorView(), "  ");
        } finally {
            broker.stop();
            backend.stop();
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text
                    + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
