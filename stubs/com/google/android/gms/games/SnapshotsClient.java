// Stand-in for Google Play Games' saved games client: a plain saved-game store in this process,
// answering with Tasks of the Tasks API. A snapshot committed after another commit of the same
// name, made since it was opened, leaves a conflict; every open returns it, whatever the policy,
// until resolveConflict keeps the chosen snapshot.
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class SnapshotsClient {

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

    private static final Map<String, Snapshot> committed = new HashMap<>();
    private static final Map<String, SnapshotConflict> conflicts = new HashMap<>();
    private static long lastTimestamp;

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        SnapshotConflict conflict = conflicts.get(name);
        if (conflict != null)
            return Tasks.forResult(new DataOrConflict<>(null, conflict));

        Snapshot current = committed.get(name);
        if (current != null)
            return Tasks.forResult(new DataOrConflict<>(current.reopen(), null));
        if (!createIfNotFound)
            return Tasks.forException(new IllegalStateException("No snapshot named " + name));
        return Tasks.forResult(new DataOrConflict<>(
                new Snapshot(new SnapshotMetadata(name, 0), new SnapshotContents(new byte[0])), null));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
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
        return Tasks.forResult(null);
    }

    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        if (conflicts.remove(conflictId) == null)
            return Tasks.forException(new IllegalStateException("No conflict " + conflictId));
        committed.put(conflictId, snapshot);
        return Tasks.forResult(new DataOrConflict<>(snapshot.reopen(), null));
    }
}
