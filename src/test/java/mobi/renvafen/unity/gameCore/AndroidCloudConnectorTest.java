/*
 * Drives AndroidCloudConnector against the stub sign-in, players and saved-games clients. Each
 * test launches GameCoreActivity and calls init() on its connector; sign-in passes through the
 * sign-in screen, which the test answers, and save and load work is finished by idling the main
 * looper. Every callback appends to one list, so the order of results is asserted along with their
 * content.
 */
package mobi.renvafen.unity.gameCore;

import static mobi.renvafen.unity.gameCore.GameCoreActivityTest.idleUntil;
import static mobi.renvafen.unity.gameCore.GameCoreActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidCloudConnectorTest {

    private final List<String> calls = new ArrayList<>();
    private GameCoreActivity activity;
    private AndroidCloudConnector cloud;

    @Before
    public void start() {
        activity = launch().get();
        cloud = activity.getCloudConnector();
        cloud.init();
    }

    /** Starts signIn and returns the sign-in screen it started, once silent sign-in has failed. */
    private ShadowActivity.IntentForResult startSignIn() throws InterruptedException {
        cloud.signIn(() -> calls.add("complete"), () -> calls.add("fail"));
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void signIn() throws InterruptedException {
        // The account goes back under this extra; the default account gives the stub players
        // client a fixed player id.
        Intent answer = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault());
        shadowOf(activity).receiveResult(startSignIn().intent, Activity.RESULT_OK, answer);
        idleUntil(() -> !calls.isEmpty());
    }

    private void load(String key) {
        cloud.load(key, json -> calls.add("loaded " + json), () -> calls.add("load failed"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checkPlayerConnectionWithoutSignIn() throws InterruptedException {
        cloud.checkPlayerConnection(() -> calls.add("complete"));
        idleUntil(() -> !calls.isEmpty());

        assertEquals(List.of("complete"), calls);
        assertNull(cloud.getPlayerId());
    }

    @Test
    public void signInThroughSignInScreen() throws InterruptedException {
        signIn();

        assertEquals(List.of("complete"), calls);
        // Computed through the same stub call for the default account, so it matches only if the
        // connector stored the signed-in player's id.
        String expectedId = Games.getPlayersClient(activity, GoogleSignInAccount.createDefault())
                .getCurrentPlayerId().getResult();
        assertEquals(expectedId, cloud.getPlayerId());
    }

    @Test
    public void signInScreenRequestCodeAndCancel() throws InterruptedException {
        ShadowActivity.IntentForResult screen = startSignIn();
        // The connector's request code for the sign-in screen; the result under code 1 that
        // follows must be ignored, leaving calls empty.
        assertEquals(49952, screen.requestCode);

        activity.onActivityResult(1, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), calls);

        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("fail"), calls);
        assertNull(cloud.getPlayerId());
    }

    @Test
    public void saveThenLoad() throws InterruptedException {
        signIn();
        cloud.save("slot1", "{\"coins\":5}");
        cloud.save("slot2", "{\"coins\":7}");
        shadowOf(Looper.getMainLooper()).idle();
        load("slot1");
        load("slot2");

        assertEquals(List.of("complete", "loaded {\"coins\":5}", "loaded {\"coins\":7}"), calls);
        // Each load must commit or discard the snapshot it opened, or the stub would still list it
        // as open.
        assertFalse(SnapshotsClient.isOpen("slot1"));
    }

    @Test
    public void saveAndLoadBeforeSignIn() throws InterruptedException {
        // Before sign-in the save stores nothing and the load fails; after sign-in the load opens
        // a newly created, empty snapshot and passes on an empty string.
        cloud.save("early", "{\"coins\":1}");
        load("early");
        signIn();
        load("early");

        assertEquals(List.of("load failed", "complete", "loaded "), calls);
    }

    @Test
    public void loadResolvesConflictToNewerSnapshot() throws InterruptedException {
        signIn();
        // Both saves open the snapshot before either commits, so the second commit conflicts.
        cloud.save("contested", "older");
        cloud.save("contested", "newer");
        shadowOf(Looper.getMainLooper()).idle();
        // In the stub both opens create a snapshot stamped 0; the first commit stores older, the
        // second finds a stored stamp other than 0 and records a conflict holding newer, which the
        // load must settle in favour of newer.
        load("contested");

        assertEquals(List.of("complete", "loaded newer"), calls);
    }
}
