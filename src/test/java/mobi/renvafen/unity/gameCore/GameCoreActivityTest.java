/*
 * Tests GameCoreActivity as the launcher starts it and supplies the helpers the other gameCore
 * tests share. launch() builds the activity from the package's launch intent and takes it through
 * setup(); setMetaData edits the package's manifest meta-data, and both callers do so before
 * launching; idleUntil polls the main looper for answers made on other threads.
 */
package mobi.renvafen.unity.gameCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GameCoreActivityTest {

    /** Starts GameCoreActivity with the launcher intent, as Android does. */
    static ActivityController<GameCoreActivity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        // setup() runs create, start, postCreate, resume and visible, so the activity returned is
        // fully started.
        return Robolectric.buildActivity(GameCoreActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
    }

    /** Runs the main looper's work until done holds; sign-in answers from another thread. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 500 rounds with a 10 ms sleep each give other threads about five seconds before the wait
        // fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    static void setMetaData(String name, boolean value) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putBoolean(name, value);
    }

    @Test
    public void startAppliesThemeAndCreatesParts() {
        GameCoreActivity activity = launch().get();

        TypedArray theme = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowFullscreen});
        // false is the fallback when the attribute is missing, so the theme applied at start must
        // turn fullscreen on.
        assertTrue(theme.getBoolean(0, false));
        assertNotNull(activity.getCloudConnector());
        assertNotNull(activity.getAppUpdater());
        assertNotNull(activity.getAppTrackingProvider());
    }

    @Test
    public void startWithoutCloudConnector() {
        setMetaData("enable_cloud_connector", false);

        assertNull(launch().get().getCloudConnector());
    }

    @Test
    public void apiLevel() {
        assertEquals(Build.VERSION_CODES.VANILLA_ICE_CREAM, launch().get().getApiLevel());
    }

    private static List<Boolean> emulatorResults() {
        List<Boolean> results = new ArrayList<>();
        // The list is read right after the call, so the handler must run before detectEmulator
        // returns, and only once.
        launch().get().detectEmulator(results::add);
        return results;
    }

    @Test
    public void detectEmulatorByBuildSign() {
        // Robolectric's default Build values match no sign; a fingerprint starting with generic
        // alone flips the answer.
        assertEquals(List.of(false), emulatorResults());

        ShadowBuild.setFingerprint("generic/sdk_gphone64/generic:15/AP3A/1:user/release-keys");
        assertEquals(List.of(true), emulatorResults());
    }

    @Test
    public void detectEmulatorByPackagePrefix() {
        PackageInfo bluestacks = new PackageInfo();
        bluestacks.packageName = "com.bluestacks.home";
        // No Build sign is set here, so only the package scan can say true, which needs one of the
        // activity's prefixes to start this package name.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(bluestacks);

        assertEquals(List.of(true), emulatorResults());
    }

    private static Intent tapNotification() {
        ActivityController<GameCoreActivity> controller = launch();
        // newIntent hands the running activity a second intent, carrying data and a
        // google.message_id extra as from a tapped notification.
        controller.newIntent(new Intent().setData(Uri.parse("game://news")).putExtra("google.message_id", "m1"));
        return shadowOf(controller.get()).getNextStartedService();
    }

    @Test
    public void notificationTapIsForwarded() {
        Intent forwarded = tapNotification();

        // The tap is passed on as a RECEIVE intent to Firebase's forwarding service, keeping its
        // data and message id.
        assertEquals("com.google.firebase.messaging.MessageForwardingService", forwarded.getComponent().getClassName());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
        assertEquals(Uri.parse("game://news"), forwarded.getData());
        assertEquals("m1", forwarded.getStringExtra("google.message_id"));
    }

    @Test
    public void notificationsOff() {
        setMetaData("use_remote_notifications", false);

        // With use_remote_notifications false the same tap starts no service, so the helper
        // returns null.
        assertNull(tapNotification());
    }

    @Test
    public void restartWithLauncherIntent() {
        GameCoreActivity activity = launch().get();
        activity.restartActivity();

        Intent restart = shadowOf(activity).getNextStartedActivity();
        // Restart goes through ProcessPhoenix, whose activity carries the intents to start next;
        // the first must target GameCoreActivity.
        assertEquals("com.jakewharton.processphoenix.PhoenixActivity", restart.getComponent().getClassName());
        Intent next = restart.<Intent>getParcelableArrayListExtra("phoenix_restart_intents").get(0);
        assertEquals(GameCoreActivity.class.getName(), next.getComponent().getClassName());
    }
}
