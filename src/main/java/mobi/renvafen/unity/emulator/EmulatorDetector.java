/*
 * Decides whether the app runs on an emulator and hands the answer to one handler. A caller gets a
 * detector from with(), chains the setters, then calls detect(): Build's fields are checked first,
 * and installed packages are scanned only when none of them matched. The handler is called on the
 * calling thread before detect() returns, and with debug on, the sign that matched is logged.
 */
package mobi.renvafen.unity.emulator;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells an emulator from a device by the signs in Build and by installed packages whose names
 * start with one of the added prefixes.
 */
public class EmulatorDetector {

    private static final String LOG_TAG = EmulatorDetector.class.getSimpleName();

    private final Context context;
    /**
     * With no prefix added, the package scan never matches.
     */
    private final List<String> packageNamePrefixes = new ArrayList<>();
    private boolean isDebug;
    private EmulatorDetectResultHandler resultHandler;

    private EmulatorDetector(Context context) {
        this.context = context;
    }

    public static EmulatorDetector with(Context context) {
        return new EmulatorDetector(context);
    }

    public EmulatorDetector setDebug(boolean isDebug) {
        this.isDebug = isDebug;
        return this;
    }

    public EmulatorDetector addPackageNamePrefix(String prefix) {
        packageNamePrefixes.add(prefix);
        return this;
    }

    public EmulatorDetector setResultHandler(EmulatorDetectResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        return this;
    }

    public void detect() {
        boolean isEmulator = hasBuildSigns() || hasEmulatorPackage();
        // Without a handler the answer is still computed, package scan included, and then dropped.
        if (resultHandler != null)
            resultHandler.onResult(isEmulator);
    }

    private boolean hasBuildSigns() {
        boolean found = Build.FINGERPRINT.startsWith("generic")
                || Build.BRAND.startsWith("generic")
                || Build.DEVICE.startsWith("generic")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.PRODUCT.contains("sdk")
                || Build.PRODUCT.contains("emulator")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.MANUFACTURER.contains("Genymotion");
        // Only a positive answer is logged, and only in debug; a device that matches no sign logs
        // nothing.
        if (found && isDebug)
            Log.d(LOG_TAG, "Build signs: " + Build.FINGERPRINT + " " + Build.MODEL + " " + Build.HARDWARE);
        return found;
    }

    private boolean hasEmulatorPackage() {
        // Flags 0 request only basic info, which is enough since just packageName is read; the
        // first package starting with any prefix ends the scan, so at most one package is logged.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            for (String prefix : packageNamePrefixes) {
                if (info.packageName.startsWith(prefix)) {
                    if (isDebug)
                        Log.d(LOG_TAG, "Package: " + info.packageName);
                    return true;
                }
            }
        }
        return false;
    }
}
