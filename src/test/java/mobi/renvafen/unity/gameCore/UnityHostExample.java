/*
 * Runs one test that uses the activity's jobs in the order scripts would: platform queries, cloud
 * init and connection check, sign-in through the screen, a save and load, an update check and
 * immediate update, a notification tap and a restart. Every result is printed rather than
 * asserted, so the test fails only on an exception or a timed-out wait.
 */
package mobi.renvafen.unity.gameCore;

import static mobi.renvafen.unity.gameCore.GameCoreActivityTest.idleUntil;
import static mobi.renvafen.unity.gameCore.GameCoreActivityTest.launch;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import mobi.renvafen.unity.appUpdater.AppUpdateHandler;
import mobi.renvafen.unity.appUpdater.AppUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the Unity scripts' part: launches GameCoreActivity as Android does, calls each of its jobs
 * once and prints what comes back. Where Google's sign-in screen would answer, it answers as that
 * screen does.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    private static void print(String call, Object result) {
        System.out.println("[unity] " + call + " -> " + result);
    }

    private static void print(String event) {
        System.out.println("[unity] " + event);
    }

    @Test
    public void playTheScripts() throws InterruptedException {
        ActivityController<GameCoreActivity> controller = launch();
        GameCoreActivity activity = controller.get();
        ShadowActivity shadowActivity = shadowOf(activity);

        print("getApiLevel()", activity.getApiLevel());
        // The handler is called before detectEmulator returns, so this prints at once.
        activity.detectEmulator(isEmulator -> print("detectEmulator(handler)", isEmulator));

        AndroidCloudConnector cloud = activity.getCloudConnector();
        cloud.init();
        // A one-element array lets the lambda set a flag, since captured locals must be
        // effectively final.
        boolean[] answered = {false};
        cloud.checkPlayerConnection(() -> answered[0] = true);
        idleUntil(() -> answered[0]);
        // No one is signed in yet, so this prints null.
        print("checkPlayerConnection(onComplete): getPlayerId()", cloud.getPlayerId());

        cloud.signIn(() -> print("signIn: onComplete, getPlayerId()", cloud.getPlayerId()),
                () -> print("signIn: onFail"));
        idleUntil(() -> shadowActivity.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult screen = shadowActivity.getNextStartedActivityForResult();
        // Prints the connector's request code, 49952 as the tests expect.
        print("signIn: sign-in screen started with request code", screen.requestCode);
        Intent answer = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault());
        shadowActivity.receiveResult(screen.intent, Activity.RESULT_OK, answer);
        // Waits on the player id rather than on the callback, since onComplete here only prints.
        idleUntil(() -> cloud.getPlayerId() != null);

        cloud.save("slot1", "{\"coins\":5}");
        // Idled so the save finishes before the load opens the same slot.
        shadowOf(Looper.getMainLooper()).idle();
        cloud.load("slot1", json -> print("load(slot1): onSuccess", json), () -> print("load(slot1): onFail"));
        shadowOf(Looper.getMainLooper()).idle();

        AppUpdater updater = activity.getAppUpdater();
        updater.appUpdateHandler = new AppUpdateHandler() {
            @Override
            public void onImmediateUpdateFail(String reason) {
                print("updateImmediate(): onImmediateUpdateFail", reason);
            }

            @Override
            public void onImmediateUpdateStarted() {
                print("updateImmediate(): onImmediateUpdateStarted");
            }
        };
        // No update was offered to the stub, so checkUpdates reports not detected, hasUpdates
        // prints false and updateImmediate fails with its reason.
        updater.checkUpdates(() -> print("checkUpdates: onDetected"),
                () -> print("checkUpdates: onNotDetected"), () -> print("checkUpdates: onFail"));
        shadowOf(Looper.getMainLooper()).idle();
        print("hasUpdates()", updater.hasUpdates());
        updater.updateImmediate();
        shadowOf(Looper.getMainLooper()).idle();

        controller.newIntent(new Intent().setData(Uri.parse("game://news")).putExtra("google.message_id", "m1"));
        // The tap is forwarded as a started service; a null here, as when notifications are off,
        // would throw on the next line.
        Intent forwarded = shadowActivity.getNextStartedService();
        print("onNewIntent(tap): forwarded", forwarded.getAction() + " " + forwarded.getData()
                + " message " + forwarded.getStringExtra("google.message_id"));

        activity.restartActivity();
        // Prints the class of the restart activity, the ProcessPhoenix one, not GameCoreActivity.
        print("restartActivity(): started", shadowActivity.getNextStartedActivity().getComponent().getClassName());
    }
}
