/*
 * Checks at runtime that the app's first signing certificate matches one fixed value and, when it
 * differs, schedules the whole process to end on the main thread.
 */
package com.elvivex.tfav;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;

public class SignatureChecker {

    // Exits the process after a random delay of 2 to 6 seconds when the signing certificate hash differs from the expected one.
    public static void checkSignature(final Context context) {
        Signature[] arr = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            arr = info.signatures;
        } catch (Exception e) {
            arr = null;
        }
        // If the package lookup throws, arr stays null and no exit is scheduled, so the check
        // passes by default in that case.
        if (arr != null && arr[0] != null) {
            String chars = arr[0].toCharsString();
            // The comparison is between String.hashCode of the certificate's character form and a
            // fixed int parsed from the string literal.
            if (chars != null && chars.hashCode() != Integer.valueOf("1064545897").intValue()) {
                Handler handler = new Handler(Looper.getMainLooper());
                // nextInt(5) yields 0 to 4, so adding 2 gives 2 to 6; the value is multiplied by
                // 1000 below because postDelayed takes milliseconds.
                int delaySeconds = new Random().nextInt(5) + 2;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.exit(0);
                    }
                }, delaySeconds * 1000);
            }
        }
    }
}
