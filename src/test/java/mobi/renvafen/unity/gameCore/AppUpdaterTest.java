/*
 * Checks AppUpdater against the stub AppUpdateManager, where offerUpdate decides what the next
 * update info reports. Each test gives the updater of a newly launched GameCoreActivity a handler
 * that records results in the same list as the checkUpdates callbacks, and every helper idles the
 * main looper so answers arrive before the assertions.
 */
package mobi.renvafen.unity.gameCore;

import static mobi.renvafen.unity.gameCore.GameCoreActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import mobi.renvafen.unity.appUpdater.AppUpdateHandler;
import mobi.renvafen.unity.appUpdater.AppUpdater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {

    private final List<String> calls = new ArrayList<>();
    private AppUpdater updater;

    @Before
    public void start() {
        updater = launch().get().getAppUpdater();
        updater.appUpdateHandler = new AppUpdateHandler() {
            public void onImmediateUpdateFail(String reason) { calls.add("fail " + reason); }
            public void onImmediateUpdateStarted() { calls.add("started"); }
        };
    }

    @After
    public void withdrawUpdate() {
        // The offer lives in a static field of the stub, so it is withdrawn after each test to
        // keep it from reaching the next.
        AppUpdateManager.offerUpdate(null);
    }

    private void checkUpdates() {
        updater.checkUpdates(() -> calls.add("detected"), () -> calls.add("not detected"), () -> calls.add("check failed"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void updateImmediate() {
        updater.updateImmediate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checkUpdatesWithNoUpdate() {
        checkUpdates();
        // With no update known, updateImmediate reports failure with this reason instead of
        // starting a flow.
        updateImmediate();

        assertFalse(updater.hasUpdates());
        assertEquals(List.of("not detected", "fail Immediate update unavailable"), calls);
    }

    @Test
    public void checkUpdatesThenUpdateImmediate() {
        AppUpdateManager.offerUpdate(new int[]{AppUpdateType.IMMEDIATE});
        checkUpdates();
        assertTrue(updater.hasUpdates());
        assertTrue(updater.canStartImmediateUpdate());

        updateImmediate();
        assertEquals(List.of("detected", "started"), calls);
    }

    @Test
    public void immediateUpdateNotAllowed() {
        // An update exists, but only the flexible type is allowed, so the immediate path must
        // refuse it.
        AppUpdateManager.offerUpdate(new int[]{AppUpdateType.FLEXIBLE});
        checkUpdates();
        assertFalse(updater.canStartImmediateUpdate());

        updateImmediate();
        assertEquals(List.of("detected", "fail Immediate update unavailable"), calls);
    }

    @Test
    public void updateImmediateFetchesFirst() {
        AppUpdateManager.offerUpdate(new int[]{AppUpdateType.IMMEDIATE});
        // No checkUpdates runs first, so updateImmediate must fetch info itself; the stub fails a
        // second flow on the same info, so two started results show each call fetched its own.
        updateImmediate();
        // Called again, as after the user leaves the flow, it fetches fresh info once more.
        updateImmediate();

        assertEquals(List.of("started", "started"), calls);
    }
}
