/*
 * Checks what SignatureChecker.checkSignature schedules on the main looper, depending on the app's
 * signing certificates; the looper is never idled, so nothing scheduled runs.
 */
package com.elvivex.tfav;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SignatureCheckerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void otherSignatureSchedulesExit() {
        // Replaces the app's signatures with a single other signature before the check reads them.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .signatures = new Signature[]{new Signature("0102")};

        long now = SystemClock.uptimeMillis();
        SignatureChecker.checkSignature(context);

        // The exit is only looked at, never run.
        Duration delay = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().minusMillis(now);
        // The next scheduled task must be due between 2000 and 6000 ms after the time taken just
        // before the call, both bounds included.
        assertTrue(delay.toMillis() >= 2000 && delay.toMillis() <= 6000);
    }

    @Test
    public void noSignatureSchedulesNothing() {
        SignatureChecker.checkSignature(context);

        // With the package's signatures left as Robolectric sets them, the looper must hold no
        // task; a zero time is what it reports when none is scheduled.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
    }
}
