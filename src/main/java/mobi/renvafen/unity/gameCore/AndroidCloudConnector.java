/*
 * Signs the player into Google Play Games with app-folder Drive scope and stores game data as
 * named saved-game snapshots. signIn tries a silent sign-in first. Unless told to stay silent, it
 * falls back to the interactive sign-in activity, whose result must be passed back through
 * onActivityResult. Once an account is connected, snapshotsClient and playerId are set, and load
 * and save refuse to work without that client. Most callbacks are posted through handler, so init
 * must run before sign-in or load results arrive.
 */
package mobi.renvafen.unity.gameCore;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class AndroidCloudConnector {

    private static final String LOG_TAG = AndroidCloudConnector.class.getSimpleName();
    /**
     * Request code used to start the sign-in activity; onActivityResult ignores every other code.
     */
    private static final int RC_SIGN_IN = 49952;

    /**
     * Limit on chained conflict resolutions in resolveLoadConflict before the load fails.
     */
    private int MAX_SNAPSHOT_RESOLVE_RETRIES = 10;

    private GoogleSignInAccount account;
    private String playerId;

    private SnapshotsClient snapshotsClient;
    private Handler handler;
    private GoogleSignInClient signInClient;
    private Activity activity;

    /**
     * Callbacks kept across the interactive sign-in activity; set in startSignInIntent and cleared
     * once onActivityResult handles the result.
     */
    private Runnable onConnectAction;
    private Runnable onConnectFailAction;

    public AndroidCloudConnector(Activity activity) {
        this.activity = activity;

        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestScopes(Drive.SCOPE_APPFOLDER, Games.SCOPE_GAMES).build();

        signInClient = GoogleSignIn.getClient(activity, signInOptions);
    }

    private void onClientConnected(
            GoogleSignInAccount googleSignInAccount, final Runnable onComplete, final Runnable onFail)
    {
        // Reference comparison: when this same account object is already connected, it returns
        // early and neither callback runs.
        if (account == googleSignInAccount)
            return;

        account = googleSignInAccount;
        snapshotsClient = Games.getSnapshotsClient(activity, account);

        PlayersClient playersClient = Games.getPlayersClient(activity, account);
        // The player id is fetched asynchronously, and onComplete is posted only after it is
        // stored, so getPlayerId is non-null when onComplete runs.
        playersClient
                .getCurrentPlayerId()
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String id) {
                        playerId = id;
                        if (onComplete != null)
                            handler.post(onComplete);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (onFail != null)
                    handler.post(onFail);
            }
        });
    }

    private void onSnapshotClientOpenedForSave(final Task<SnapshotsClient.DataOrConflict<Snapshot>> task, final String data) {

        // Writes only when the open succeeded without a conflict; in these early returns the save
        // is dropped with no report to the caller.
        if (snapshotsClient == null || !task.isSuccessful()
                || task.getResult().isConflict())
            return;

        Snapshot snapshot = task.getResult().getData();
        if (snapshot == null)
            return;

        SnapshotContents snapshotContents = snapshot.getSnapshotContents();
        // Data is written as UTF-8 bytes, which matches the decoding in load.
        final boolean wasContentsUpdated = snapshotContents.writeBytes(data.getBytes(StandardCharsets.UTF_8));

        if (!wasContentsUpdated) {
            // Could not update contents
            snapshotsClient.discardAndClose(snapshot);
            return;
        }

        // An empty metadata change commits the new contents and leaves the snapshot's metadata
        // fields as they are.
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder().build();
        snapshotsClient.commitAndClose(snapshot, metadataChange);
    }

    /**
     * Keeps whichever snapshot has the later last-modified timestamp, with ties going to the
     * current one, then recurses on the resolver's result because resolving can report another
     * conflict. Trace: calls with retryCount 0 through 9 recurse, and the call with retryCount 10
     * resolves once more and then throws, so at most 11 resolutions happen before the returned
     * task fails.
     */
    private Task<Snapshot> resolveLoadConflict(
            SnapshotsClient.DataOrConflict<Snapshot> snapshotDataOrConflict, final int retryCount) {

        if (!snapshotDataOrConflict.isConflict()) {
            // Already conflict-free: the snapshot is wrapped in an already-completed task so
            // callers get a Task on both paths.
            TaskCompletionSource<Snapshot> source = new TaskCompletionSource<>();
            source.setResult(snapshotDataOrConflict.getData());
            return source.getTask();
        }

        SnapshotsClient.SnapshotConflict conflict = snapshotDataOrConflict.getConflict();
        Snapshot currentSnapshot = conflict.getSnapshot();
        Snapshot conflictingSnapshot = conflict.getConflictingSnapshot();

        Snapshot latest = currentSnapshot;

        final long currentTime = currentSnapshot.getMetadata().getLastModifiedTimestamp();
        final long conflictTime = conflictingSnapshot.getMetadata().getLastModifiedTimestamp();
        if (currentTime < conflictTime)
            latest = conflictingSnapshot;

        Task<SnapshotsClient.DataOrConflict<Snapshot>> resolvedTask
                = snapshotsClient.resolveConflict(conflict.getConflictId(), latest);

        return resolvedTask.continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>>() {
            @Override
            public Task<Snapshot> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
                if (retryCount >= MAX_SNAPSHOT_RESOLVE_RETRIES)
                    throw new Exception("Could not resolve snapshot conflicts");

                return resolveLoadConflict(task.getResult(), retryCount + 1);
            }
        });
    }

    /**
     * Logs the call, then starts the activity for the given request code; a null intent is ignored
     * and nothing starts.
     */
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null)
            return;

        activity.startActivityForResult(intent, requestCode);
    }

    private void signIn(final Runnable onComplete, final Runnable onFail, final boolean silently) {
        // Clears the previous session first, so load and save refuse to run until this sign-in
        // connects.
        playerId = null;
        account = null;
        snapshotsClient = null;

        signInClient.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(@NonNull final Task<GoogleSignInAccount> task) {
                // In silent mode a failure calls onFail directly instead of posting it through
                // handler.
                if (task.isSuccessful())
                    onClientConnected(task.getResult(), onComplete, onFail);
                else if (!silently)
                    startSignInIntent(onComplete, onFail);
                else if (onFail != null)
                    onFail.run();
            }
        });
    }

    private void startSignInIntent(Runnable onComplete, Runnable onFail) {
        Intent intent = signInClient.getSignInIntent();
        onConnectAction = onComplete;
        onConnectFailAction = onFail;

        safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(activity, intent, RC_SIGN_IN);
    }

    /*************************************************************
     * API
     *************************************************************/
    public void checkPlayerConnection(Runnable onComplete) {
        // Passes the same runnable for success and failure, so the caller learns only that the
        // check finished; getPlayerId being non-null tells it the player is connected.
        signIn(onComplete, onComplete, true);
    }

    public String getPlayerId() {
        return playerId;
    }

    public void init() {
        // Handler() binds to the calling thread's Looper, so later callbacks run on the thread
        // that called init, and that thread must have a Looper.
        handler = new Handler();
    }

    public void load(String key, final StringAction onSuccess, final Runnable onFail) {

        if (snapshotsClient == null) {
            if (onFail != null)
                onFail.run();
            return;
        }

        // Opening with createIfNotFound true means an unknown key gives a new snapshot rather than
        // an error.
        snapshotsClient.open(key, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                .continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>>() {
                    @Override
                    public Task<Snapshot> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
                            throws Exception {

                        // Rethrowing makes the open failure fail the whole chain, so the final
                        // listener sees an unsuccessful task and runs onFail.
                        if (task.getException() != null)
                            throw task.getException();

                        return resolveLoadConflict(task.getResult(), 0);
                    }
                }).continueWith(new Continuation<Snapshot, byte[]>() {
            @Override
            public byte[] then(@NonNull Task<Snapshot> task) throws Exception {

                if (task.getException() != null)
                    throw task.getException();

                byte[] data = null;

                try {
                    // A read error fails the load, so onFail runs.
                    data = task.getResult().getSnapshotContents().readFully();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Error while reading Snapshot.", e);
                    throw e;
                } finally {
                    // The snapshot is only read, so it is closed without changes.
                    snapshotsClient.discardAndClose(task.getResult());
                }

                return data;
            }
        }).addOnCompleteListener(new OnCompleteListener<byte[]>() {
            @Override
            public void onComplete(@NonNull final Task<byte[]> task) {

                // The result goes back on the handler thread; a null byte array reaches onSuccess
                // as a null string rather than as a failure.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (task.isSuccessful()) {
                            byte[] data = task.getResult();
                            String json = null;

                            if (data != null)
                                json = new String(data, StandardCharsets.UTF_8);

                            if (onSuccess != null)
                                onSuccess.invoke(json);
                        } else if (onFail != null)
                            onFail.run();
                    }
                });
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN)
            return;

        GoogleSignInResult result = null;

        // A cancelled or failed sign-in activity leaves result null, so the stored fail callback
        // is posted.
        if (resultCode == Activity.RESULT_OK)
            result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

        if (result != null && result.isSuccess())
            onClientConnected(result.getSignInAccount(), onConnectAction, onConnectFailAction);
        else if (onConnectFailAction != null)
            handler.post(onConnectFailAction);

        // Cleared so a later sign-in result cannot run callbacks from an earlier request.
        onConnectAction = null;
        onConnectFailAction = null;
    }

    public void save(final String saveName, final String data) {

        // Without a signed-in client the save is dropped, and no callback reports it.
        if (snapshotsClient == null)
            return;

        snapshotsClient.open(saveName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                    @Override
                    public void onComplete(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                        onSnapshotClientOpenedForSave(task, data);
                    }
                });
    }

    public void signIn(Runnable onComplete, Runnable onFail) {
        // Unlike checkPlayerConnection, this may show the sign-in activity when silent sign-in
        // fails.
        signIn(onComplete, onFail, false);
    }

}
