package mobi.renvafen.unity.gameCore;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GameCoreActivityTest {

    /** Starts GameCoreActivity with the launcher intent, as Android does. */
    static ActivityController<GameCoreActivity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(GameCoreActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
    }

    /** Runs the main looper's work until done holds; sign-in answers from another thread. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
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
}
