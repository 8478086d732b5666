// Stand-in for Play Core 1.x's update manager and the Play Store behind it. It answers that no
// update is available unless a test's own call to offerUpdate says otherwise. An update flow on
// an available update whose type is allowed ends with RESULT_OK; any other flow fails, as does a
// second flow started with the same info.
package com.google.android.play.core.appupdate;

import android.app.Activity;

import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {

    /** The update types allowed for the offered update, or null when none is offered. */
    private static int[] offeredUpdateTypes;

    public static void offerUpdate(int[] allowedUpdateTypes) {
        offeredUpdateTypes = allowedUpdateTypes;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        AppUpdateInfo info = offeredUpdateTypes == null
                ? new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE, new int[0])
                : new AppUpdateInfo(UpdateAvailability.UPDATE_AVAILABLE, offeredUpdateTypes.clone());
        return new Task<>(Tasks.forResult(info));
    }

    public Task<Integer> startUpdateFlow(AppUpdateInfo info, Activity activity, AppUpdateOptions options) {
        boolean spent = info.used;
        info.used = true;
        if (spent || info.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE
                || !info.isUpdateTypeAllowed(options.appUpdateType))
            return new Task<>(Tasks.forException(new IllegalStateException("Update flow not allowed")));
        return new Task<>(Tasks.forResult(Activity.RESULT_OK));
    }
}
