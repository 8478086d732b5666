// Stand-in for a third-party library's entry point called from GameCoreActivity.onCreate; it does nothing.
package com.dWqXQquoRFilE.EaMDMSwjgZ.n;

import android.app.Activity;

public class btb {

    public static void KGLJPqwrABzhrV(Activity activity) {
    }
}
