// Stand-in for Google Play Games' snapshot: metadata and contents of one saved game.
package com.google.android.gms.games.snapshot;

public class Snapshot {

    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;

    public Snapshot(SnapshotMetadata metadata, SnapshotContents contents) {
        this.metadata = metadata;
        this.contents = contents;
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }

    /** The same saved game, opened again with contents of its own. */
    public Snapshot reopen() {
        return new Snapshot(metadata, new SnapshotContents(contents.data));
    }
}
