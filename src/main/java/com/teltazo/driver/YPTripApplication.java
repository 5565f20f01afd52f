package com.teltazo.driver;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;

import unnamed.EventBusProvider;
import unnamed.IsfReadyEvent;
import unnamed.MqttChannelManager;
import unnamed.SecureStorage;
import unnamed.StartActivityEvent;
import unnamed.UpdateManager;

/**
 * The app's start: sets up routing, the MQTT channel, secure storage and the update check, and
 * tracks whether any of its activities is started.
 */
public class YPTripApplication extends Application {
    private static YPTripApplication application;
    private static int startedActivities = 0;

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return application.getApplicationContext();
    }

    public static boolean isInBackground() {
        return startedActivities == 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        startedActivities = 0;
        registerActivityLifecycleCallbacks(new ForegroundTracker());
        ARouter.init(this);
        MqttChannelManager.initialize(this);
        SecureStorage.init(this);
        EventBusProvider.getBus().post(new IsfReadyEvent(true));
        UpdateManager.scheduleCheck();
    }

    /**
     * Counts started activities; on the way back to the foreground it starts the activity that
     * was asked for while the app was in the background.
     */
    private class ForegroundTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            if (startedActivities++ == 0) {
                StartActivityEvent event = EventBusProvider.getBus().removeStickyEvent(StartActivityEvent.class);
                if (event != null && event.intent != null) {
                    startActivity(event.intent);
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
