// Stand-in for Play Core 1.x's update options: the update type alone.
package com.google.android.play.core.appupdate;

public class AppUpdateOptions {

    final int appUpdateType;

    private AppUpdateOptions(int appUpdateType) {
        this.appUpdateType = appUpdateType;
    }

    public static AppUpdateOptions defaultOptions(int appUpdateType) {
        return new AppUpdateOptions(appUpdateType);
    }
}
