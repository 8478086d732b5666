// Stand-in for Google Play Games' saved games client: a plain saved-game store in this process,
// answering with Tasks of the Tasks API. A snapshot committed after another commit of the same
// name, made since it was opened, leaves a conflict; every open returns it, whatever the policy,
// until resolveConflict keeps the chosen snapshot. Each snapshot handed out stays open until it is
// committed or discarded; isOpen tells a test whether one of a name is.
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SnapshotsClient {

    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    public static class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    public static class SnapshotConflict {
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        SnapshotConflict(Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public String getConflictId() {
            return snapshot.getMetadata().getUniqueName();
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }

    /**
     * Static, so every client and every account share one store for the whole process, unlike real
     * saved games, which belong to the signed-in player.
     */
    private static final Map<String, Snapshot> committed = new HashMap<>();
    private static final Map<String, SnapshotConflict> conflicts = new HashMap<>();
    private static final List<Snapshot> opened = new ArrayList<>();
    private static long lastTimestamp;

    public static boolean isOpen(String name) {
        for (Snapshot snapshot : opened)
            if (snapshot.getMetadata().getUniqueName().equals(name))
                return true;
        return false;
    }

    private static Task<DataOrConflict<Snapshot>> handOut(Snapshot snapshot) {
        opened.add(snapshot);
        // Every task here is already complete when returned, unlike the real client, whose tasks
        // finish later.
        return Tasks.forResult(new DataOrConflict<>(snapshot, null));
    }

    /**
     * conflictPolicy is ignored; the real client settles a conflict itself under any policy but
     * manual and hands it back only under manual.
     */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        SnapshotConflict conflict = conflicts.get(name);
        if (conflict != null)
            return Tasks.forResult(new DataOrConflict<>(null, conflict));

        Snapshot current = committed.get(name);
        if (current != null)
            return handOut(current.reopen());
        if (!createIfNotFound)
            return Tasks.forException(new IllegalStateException("No snapshot named " + name));
        return handOut(new Snapshot(new SnapshotMetadata(name, 0), new SnapshotContents(new byte[0])));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        opened.remove(snapshot);
        String name = snapshot.getMetadata().getUniqueName();
        lastTimestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
        Snapshot written = new Snapshot(new SnapshotMetadata(name, lastTimestamp), snapshot.getSnapshotContents());

        Snapshot current = committed.get(name);
        long openedFrom = snapshot.getMetadata().getLastModifiedTimestamp();
        if (current != null && current.getMetadata().getLastModifiedTimestamp() != openedFrom)
            conflicts.put(name, new SnapshotConflict(current, written));
        else
            committed.put(name, written);
        return Tasks.forResult(written.getMetadata());
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        opened.remove(snapshot);
        return Tasks.forResult(null);
    }

    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        if (conflicts.remove(conflictId) == null)
            return Tasks.forException(new IllegalStateException("No conflict " + conflictId));
        committed.put(conflictId, snapshot);
        return handOut(snapshot.reopen());
    }
}
