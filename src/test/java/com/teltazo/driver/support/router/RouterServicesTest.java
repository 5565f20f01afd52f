/*
 * Robolectric tests for the router setup: how URIs are rewritten into route paths, the interceptor
 * run during navigation, and the RouteUtils helpers. routed builds a postcard from a URI string
 * and returns only the assigned path, so each assertion shows which rewrite applied. Every test
 * idles shared app state first and resets it afterwards.
 */
package com.teltazo.driver.support.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.teltazo.driver.module.account.platform.home.AccountHomeActivity;
import com.teltazo.driver.module.account.platform.verify.VerifyLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppTestSupport;
import unnamed.RouteUtils;
import unnamed.SecureStorage;

@RunWith(RobolectricTestRunner.class)
public class RouterServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTestSupport.idle();
    }

    @After
    public void tearDown() {
        AppTestSupport.reset();
    }

    private static String routed(String uri) {
        return ARouter.getInstance().build(Uri.parse(uri)).getPath();
    }

    @Test
    public void pathReplaceServiceRewritesLinks() {
        // Web links, matched whatever the scheme's case, go to the in-app web route with the whole
        // original link kept as the url query parameter.
        Postcard web = ARouter.getInstance().build(Uri.parse("HTTPS://example.com/a?b=1"));
        assertEquals("/trip/h5", web.getPath());
        assertEquals("HTTPS://example.com/a?b=1", web.getUri().getQueryParameter("url"));
        // The app's own scheme turns host and path into the route; a link without a scheme, or
        // with a doubled slash in its path, falls back to /common/unknown, while a plain absolute
        // path passes through.
        assertEquals("/account/home", routed("ypdriver://account/home"));
        assertEquals("/common/unknown", routed("account/home"));
        assertEquals("/common/unknown", routed("x://host//b/c"));
        assertEquals("/account/home", routed("/account/home"));
    }

    @Test
    public void interceptorClearsSecureStorageAndContinues() {
        // Navigating to the verification page must wipe the stored token and still start the page
        // with its extras.
        SecureStorage.put("accessToken", "token");
        ARouter.getInstance().build("/account/verification").withString("account", "13800000000").navigation(app);
        // Navigation may finish asynchronously, so idle before checking.
        AppTestSupport.idle();

        assertNull(SecureStorage.get("accessToken"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VerifyLoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("13800000000", started.getStringExtra("account"));
    }

    @Test
    public void routeUtilsFallBackToTheUnknownRoute() {
        // Empty and null both fall back to the unknown route, whereas buildIntent returns null for
        // an unregistered path; the scheme checks ignore case.
        assertEquals("/common/unknown", RouteUtils.buildPostcard("").getPath());
        assertEquals("/common/unknown", RouteUtils.buildPostcard(null).getPath());
        assertNull(RouteUtils.buildIntent(app, "/nowhere/page"));
        assertEquals(AccountHomeActivity.class.getName(),
                RouteUtils.buildIntent(app, "/account/home").getComponent().getClassName());
        assertTrue(RouteUtils.isYpDriverUrl("YPDRIVER://a/b"));
        assertFalse(RouteUtils.isHttpUrl("ftp://a/b"));
    }
}
