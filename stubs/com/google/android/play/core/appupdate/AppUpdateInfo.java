// Stand-in for Play Core 1.x's update info, as the Play Store stand-in in AppUpdateManager reports it.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {

    private final int updateAvailability;
    private final int[] allowedUpdateTypes;
    /** Set once an update flow has been started with this info, which may start only one. */
    boolean used;

    AppUpdateInfo(int updateAvailability, int[] allowedUpdateTypes) {
        this.updateAvailability = updateAvailability;
        this.allowedUpdateTypes = allowedUpdateTypes;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public boolean isUpdateTypeAllowed(int appUpdateType) {
        for (int type : allowedUpdateTypes)
            if (type == appUpdateType)
                return true;
        return false;
    }
}
