// Stand-in for the Firebase Realtime Database, which is not served by any registry: a small
// working replacement that keeps each value as a text file under the local folder (see
// LocalFolder); a value is the file database/<database host>/<path> there.
package com.google.firebase.database;

import com.google.firebase.LocalFolder;

import java.io.File;

public class FirebaseDatabase {

    private final File rootDir;

    private FirebaseDatabase(File rootDir) {
        this.rootDir = rootDir;
    }

    /** The database of the given URL, e.g. https://name-default-rtdb.firebaseio.com/. */
    public static FirebaseDatabase getInstance(String url) {
        return new FirebaseDatabase(LocalFolder.of("database", url));
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(rootDir, "").child(path);
    }
}
