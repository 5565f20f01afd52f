/*
 * Robolectric tests of the application's start-up and of how it tracks being in the foreground.
 * The first test checks that routing resolves the account service, the MQTT channel exists and
 * secure storage is ready. It also checks that the launcher intent names AccountHomeActivity and
 * that this activity sets up with its phone-number field. The second test posts a sticky
 * StartActivityEvent while the app is in the background and brings an activity up. It checks that
 * the pending intent is started and the sticky event removed, and that stopping the activity puts
 * the app back in the background.
 */
package com.teltazo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.teltazo.driver.module.account.platform.home.AccountHomeActivity;
import com.teltazo.driver.module.account.session.AccountService;
import com.teltazo.driver.module.update.UpdateDialogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppTestSupport;
import unnamed.EventBusProvider;
import unnamed.MqttChannelManager;
import unnamed.SecureStorage;
import unnamed.StartActivityEvent;

@RunWith(RobolectricTestRunner.class)
public class YPTripApplicationTest {

    @After
    public void tearDown() {
        // @After runs even when a test fails, so the reset happens after every test.
        AppTestSupport.reset();
    }

    @Test
    public void startSetsUpRoutingMqttAndStorageAndShowsTheLauncher() {
        AppTestSupport.idle();
        assertTrue(ARouter.getInstance().build("/account/service").navigation() instanceof AccountService);
        assertNotNull(MqttChannelManager.getChannel());
        assertTrue(SecureStorage.isReady());

        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.teltazo.driver");
        assertEquals(AccountHomeActivity.class.getName(), launcher.getComponent().getClassName());
        // setup drives the activity through create, start and resume, so its layout must inflate
        // and contain the phone-number field.
        assertNotNull(Robolectric.buildActivity(AccountHomeActivity.class).setup().get().findViewById(R.id.et_phone_number));
    }

    @Test
    public void pendingActivityStartsWhenTheAppComesToTheForeground() {
        AppTestSupport.idle();
        // No activity has been started yet, so the app counts as being in the background when the
        // event is posted.
        assertTrue(YPTripApplication.isInBackground());
        StartActivityEvent event = new StartActivityEvent();
        // NEW_TASK lets the intent be started from a non-activity context. The started intent is
        // read back later from the application's shadow.
        event.intent = new Intent(RuntimeEnvironment.getApplication(), UpdateDialogActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A sticky post keeps the event on the bus after posting, until it is removed.
        EventBusProvider.getInstance().postSticky(event);

        ActivityController<AccountHomeActivity> home = Robolectric.buildActivity(AccountHomeActivity.class).setup();
        assertTrue(!YPTripApplication.isInBackground());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UpdateDialogActivity.class.getName(), started.getComponent().getClassName());
        // The sticky event has been removed, so the next return to the foreground will not start
        // the activity again.
        assertNull(EventBusProvider.getInstance().getStickyEvent(StartActivityEvent.class));

        // After pause and then stop, no activity is started any more, so the app should count as
        // being in the background again.
        home.pause().stop();
        assertTrue(YPTripApplication.isInBackground());
    }
}
