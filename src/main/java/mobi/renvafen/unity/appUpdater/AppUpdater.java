/*
 * Wraps the Play in-app update API for one activity. It fetches update info asynchronously, caches
 * the last successful result in currentUpdateInfo, and starts an immediate update flow when one is
 * allowed. checkUpdates reports only through the callbacks its caller passes in. The outcome of
 * updateImmediate reaches the public appUpdateHandler field instead. hasUpdates and
 * canStartImmediateUpdate only read the cache, so they return false until a fetch has succeeded.
 */
package mobi.renvafen.unity.appUpdater;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.util.function.Consumer;

public class AppUpdater {

    /**
     * Optional listener set by the caller; every use is null-checked, so outcomes are dropped
     * while it is unset.
     */
    public AppUpdateHandler appUpdateHandler;

    private static final String logTag = "AppUpdater";

    private final Activity activity;
    private final AppUpdateManager updateManager;

    /**
     * Set by each successful fetch and cleared after an update flow is started, so the next
     * updateImmediate call fetches fresh info.
     */
    private AppUpdateInfo currentUpdateInfo;

    public AppUpdater(Activity activity) {
        this.activity = activity;
        updateManager = AppUpdateManagerFactory.create(activity);
    }

    private void fetchUpdateInfo(
            Consumer<AppUpdateInfo> onFetch, Consumer<Exception> onFail)
    {
        Task<AppUpdateInfo> appUpdateInfoTask = updateManager.getAppUpdateInfo();

        // Listeners run when the task completes; a null onFetch or onFail is allowed, and the
        // cache is still updated on success.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            currentUpdateInfo = appUpdateInfo;
            if (onFetch != null)
                onFetch.accept(appUpdateInfo);
        });

        appUpdateInfoTask.addOnFailureListener(e -> {
            Log.d(logTag, "Fetch update info: " + e.getMessage());
            if (onFail != null)
                onFail.accept(e);
        });
    }

    private static boolean isUpdateAvailable(final AppUpdateInfo info) {
        return info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE;
    }

    private void startUpdateFlow(AppUpdateInfo updateInfo, int appUpdateMode) {
        Task<Integer> flowTask = updateManager.startUpdateFlow(updateInfo, activity, AppUpdateOptions.defaultOptions(appUpdateMode));
        flowTask.addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                // Update flow operation failed.
                // Need check UpdateAvailability and allowed AppUpdateType
                // The failure listener below reports it to appUpdateHandler.

                return;
            }

            Integer result = task.getResult();
            // Any other result code is reported with its number, for example a cancelled flow
            // (Activity.RESULT_CANCELED, 0) gives "Failed with code: 0".
            if (result != Activity.RESULT_OK) {
                // Handle update flow failure cases if needed
                if (appUpdateHandler != null)
                    appUpdateHandler.onImmediateUpdateFail("Failed with code: " + result);

                return;
            }

            if (appUpdateHandler != null)
                appUpdateHandler.onImmediateUpdateStarted();
        });

        flowTask.addOnFailureListener(e -> {
            if (appUpdateHandler != null)
                appUpdateHandler.onImmediateUpdateFail(e.getMessage());
        });
    }

    public boolean canStartImmediateUpdate() {
        return hasUpdates() && currentUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE);
    }

    public void checkUpdates(
            final Runnable onDetected, final Runnable onNotDetected, final Runnable onFail)
    {
        fetchUpdateInfo(appUpdateInfo -> {
            // Chooses by availability alone, not by the allowed update types; a null callback for
            // the chosen case simply does nothing.
            Runnable action = isUpdateAvailable(appUpdateInfo) ? onDetected : onNotDetected;
            if (action != null)
                action.run();
        }, e -> {
            if (onFail != null)
                onFail.run();
        });
    }

    public boolean hasUpdates() {
        return currentUpdateInfo != null && isUpdateAvailable(currentUpdateInfo);
    }

    public void updateImmediate() {
        // With no cached info, this path fetches first and starts the flow when an update is
        // available. If the fetched info shows no update, nothing is reported to appUpdateHandler.
        if (currentUpdateInfo == null) {
            fetchUpdateInfo(appUpdateInfo -> {
                if (appUpdateInfo != null) {
                    if (isUpdateAvailable(appUpdateInfo)) {
                        startUpdateFlow(appUpdateInfo, AppUpdateType.IMMEDIATE);
                        currentUpdateInfo = null;
                    }
                }
            }, e -> {
                if (appUpdateHandler != null)
                    appUpdateHandler.onImmediateUpdateFail("failed to fetch update data");
            });
            return;
        }

        if (isUpdateAvailable(currentUpdateInfo) && currentUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            startUpdateFlow(currentUpdateInfo, AppUpdateType.IMMEDIATE);
            // Clearing the cache makes hasUpdates and canStartImmediateUpdate return false until
            // another fetch succeeds.
            currentUpdateInfo = null;
        }
        else {
            if (appUpdateHandler != null)
                appUpdateHandler.onImmediateUpdateFail("Immediate update unavailable");
        }
    }
}
