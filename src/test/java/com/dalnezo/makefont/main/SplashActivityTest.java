/*
 * Robolectric tests of the launch screen's routing. A signed-out user goes to login and a
 * signed-in user to the main screen. Tapping the ad opens its web page, and a refused permission
 * shows a dialog and keeps the splash open. launch starts the activity with the package's launcher
 * intent, as the home screen would. Tests that swap RxJava's computation scheduler rely on
 * realTimers to restore it after each test.
 */
package com.dalnezo.makefont.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.htmlshow.EventShowActivty;
import com.dalnezo.makefont.htmlshow.HtmlShowActivtyTest;
import com.dalnezo.makefont.login.LoginMainActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SplashActivityTest extends AppTestBase {

    /**
     * Uses the package's own launcher intent, so the splash starts as it does from the home
     * screen.
     */
    private SplashActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    @Test
    public void signedOutUserGoesToLogin() throws Exception {
        SplashActivity splash = launch();
        assertEquals(LoginMainActivity.class.getName(), screenOf(nextStarted()));
        assertTrue(splash.isFinishing());
    }

    @After
    public void realTimers() {
        // Puts back the real RxJava schedulers so a replaced scheduler does not carry into other
        // tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void signedOutTapOnTheAdOpensItsPage() throws Exception {
        FontConfig.getInstance().setPersonalNavigationShowed(true); // a later start: the first one goes straight on
        // The TestScheduler is never advanced, so timers scheduled on it never fire.
        RxJavaPlugins.setComputationSchedulerHandler(s -> new TestScheduler()); // the 1 s fallback timer waits for the ad on a busy machine
        SplashActivity splash = launch();
        View ad = splash.findViewById(R.id.activity_splash_image);
        assertTrue(waitFor(ad::hasOnClickListeners)); // the ad's picture has loaded
        ad.performClick();
        Intent page = nextStarted();
        assertEquals(EventShowActivty.class.getName(), screenOf(page));
        EventShowActivty shown = Robolectric.buildActivity(EventShowActivty.class, page).setup().get();
        // The ad's page is the server's help page, loaded in the event screen's web view.
        assertEquals(server.baseUrl() + "/h5/help.html", HtmlShowActivtyTest.loaded(shown));
    }

    @Test
    public void signedInUserGoesToMainScreen() throws Exception {
        signIn("5550001");
        launch();
        assertEquals(ActivityMainNew.class.getName(), screenOf(nextStarted()));
    }

    @Test
    public void refusedPermissionShowsDialogAndStays() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        SplashActivity splash = launch();
        // A grant result of -1 is PackageManager.PERMISSION_DENIED.
        splash.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Waits with a condition that never holds, giving the app time to start any delayed
        // screen.
        waitFor(() -> false);
        Intent next;
        // Any started intent must lead outside this app, such as to system settings, and never to
        // one of its own screens.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertFalse(next.getComponent() != null && next.getComponent().getPackageName().equals(splash.getPackageName()));
        }
        assertFalse(splash.isFinishing());
    }
}
