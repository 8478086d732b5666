// Stand-in for a third-party library's entry point called from GameCoreActivity.onCreate; it does nothing.
package com.miof.wxf;

import android.app.Activity;

public class izmdz {

    public static void r(Activity activity) {
    }
}
