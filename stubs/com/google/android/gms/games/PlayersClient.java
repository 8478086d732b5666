// Stand-in for Google Play Games' players client: the player id is derived from the signed-in account.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {

    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<String> getCurrentPlayerId() {
        return Tasks.forResult("player-" + Integer.toHexString(account.getAccount().name.hashCode()));
    }
}
