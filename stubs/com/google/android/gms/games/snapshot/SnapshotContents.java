// Stand-in for Google Play Games' snapshot contents: the bytes of one open snapshot.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {

    byte[] data;

    public SnapshotContents(byte[] data) {
        this.data = data.clone();
    }

    public boolean writeBytes(byte[] content) {
        data = content.clone();
        return true;
    }

    public byte[] readFully() throws IOException {
        return data.clone();
    }
}
