// Stand-in for a third-party library's entry point called from GameCoreActivity.onCreate; it does nothing.
package yYvdAI;

import android.app.Activity;

public class ihxtRagsSzuz {

    public static void ctopiOMLPtzmBjpbhOYBMGfOZZY(Activity activity) {
    }
}
