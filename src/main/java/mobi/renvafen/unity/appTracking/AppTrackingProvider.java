package mobi.renvafen.unity.appTracking;

import android.app.Activity;

/**
 * Handed out by GameCoreActivity.getAppTrackingProvider(); it is made for the game's activity.
 */
public class AppTrackingProvider {

    public AppTrackingProvider(Activity activity) {
    }
}
