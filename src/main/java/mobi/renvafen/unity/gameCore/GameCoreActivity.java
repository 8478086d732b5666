/*
 * Main Unity activity. In onCreate it loads a native library and runs its init, makes further
 * startup calls, and quits any existing Unity player before the base onCreate runs. It then builds
 * the cloud connector, app updater and tracking provider. Manifest meta-data decides whether the
 * cloud connector exists and whether new intents are forwarded to the Firebase messaging service.
 * Getters expose these helpers, and sign-in results reach the connector through onActivityResult.
 */
package mobi.renvafen.unity.gameCore;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import com.dWqXQquoRFilE.EaMDMSwjgZ.n.btb;
import com.google.firebase.messaging.MessageForwardingService;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.miof.wxf.izmdz;
import com.unity3d.player.UnityPlayerActivity;

import mobi.renvafen.bbsupportlib.R;
import mobi.renvafen.unity.appTracking.AppTrackingProvider;
import mobi.renvafen.unity.appUpdater.AppUpdater;
import mobi.renvafen.unity.emulator.EmulatorDetectResultHandler;
import mobi.renvafen.unity.emulator.EmulatorDetector;

import yYvdAI.ihxtRagsSzuz;

public class GameCoreActivity extends UnityPlayerActivity {

    /**
     * Returns true whenever it completes, because a failed library load throws instead of
     * returning; the kill branch in onCreate runs only on a false result.
     */
    public boolean Start()
    {
        System.loadLibrary("gvradio");
        mimiminit();
        return true;
    }
    private native void mimiminit();

    private AndroidCloudConnector cloudConnector;
    private AppUpdater appUpdater;
    private AppTrackingProvider appTrackingProvider;
    private boolean isUseRemotePushNotifications = false;

    /**
     * Adds extra package-name prefixes to the emulator check; the verdict arrives later through
     * resultHandler rather than as a return value.
     */
    public void detectEmulator(final EmulatorDetectResultHandler resultHandler) {
        EmulatorDetector.with(GameCoreActivity.this)
                .setDebug(false)
                .addPackageNamePrefix("com.bluestacks.")
                .addPackageNamePrefix("com.vphone.")
                .addPackageNamePrefix("com.bignox.")
                .addPackageNamePrefix("com.nox.mopen.app")
                .addPackageNamePrefix("me.haima.")
                .addPackageNamePrefix("com.kop.")
                .addPackageNamePrefix("com.kaopu.")
                .addPackageNamePrefix("com.microvirt.")
                .setResultHandler(resultHandler)
                .detect();
    }

    public int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public AppTrackingProvider getAppTrackingProvider() {
        return appTrackingProvider;
    }

    public AppUpdater getAppUpdater() {
        return appUpdater;
    }

    public AndroidCloudConnector getCloudConnector() {
        return cloudConnector;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The base class sees the result first; the connector then acts only on its own sign-in
        // request code.
        super.onActivityResult(requestCode, resultCode, intent);

        if (cloudConnector != null)
            cloudConnector.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!Start()) {
			Process.killProcess(Process.myPid());
			return;
		}
        ihxtRagsSzuz.ctopiOMLPtzmBjpbhOYBMGfOZZY(this);
        btb.KGLJPqwrABzhrV(this);
        setTheme(R.style.DefTheme);

        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }

        super.onCreate(savedInstanceState);

        boolean enableCloudConnector = true;

        try {
            // Defaults when a key is absent: the cloud connector is on and remote notifications
            // are off. If the package lookup fails, the connector stays enabled.
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            enableCloudConnector = bundle.getBoolean("enable_cloud_connector", true);

            isUseRemotePushNotifications = bundle.getBoolean("use_remote_notifications", false);
        } catch (PackageManager.NameNotFoundException ne) {
            isUseRemotePushNotifications = false;
        }

        // When disabled, getCloudConnector returns null and onActivityResult skips forwarding.
        if (enableCloudConnector)
            cloudConnector = new AndroidCloudConnector(this);

        appUpdater = new AppUpdater(this);
        appTrackingProvider = new AppTrackingProvider(this);
		izmdz.r(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (isUseRemotePushNotifications) {
            // Rebuilds the intent as a messaging RECEIVE action that carries the original extras
            // and data, then hands it to the messaging service's work queue.
            Intent forwardIntent = new Intent(this, MessageForwardingService.class);
            forwardIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
            forwardIntent.putExtras(intent);
            forwardIntent.setData(intent.getData());

            MessageForwardingService.enqueueWork(this, forwardIntent);
        }

        // The base handling runs in both cases, after any forwarding.
        super.onNewIntent(intent);
    }

    public void restartActivity() {
        // Restarts the whole app process through ProcessPhoenix, not just this activity.
        ProcessPhoenix.triggerRebirth(this);
    }
}
