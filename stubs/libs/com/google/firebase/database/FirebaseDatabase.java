// Stand-in for the Firebase Realtime Database, which is not served by any registry: a small
// working replacement that keeps each value as a text file under a local folder, the system
// property firebase.stub.dir if set, else <java.io.tmpdir>/firebase-stub; a value is the file
// database/<database host>/<path> there.
package com.google.firebase.database;

import java.io.File;

public class FirebaseDatabase {

    private final File rootDir;

    private FirebaseDatabase(File rootDir) {
        this.rootDir = rootDir;
    }

    /** The database of the given URL, e.g. https://name-default-rtdb.firebaseio.com/. */
    public static FirebaseDatabase getInstance(String url) {
        String dir = System.getProperty("firebase.stub.dir");
        File base = dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "firebase-stub");
        int scheme = url.indexOf("://");
        String host = scheme < 0 ? url : url.substring(scheme + 3);
        int slash = host.indexOf('/');
        if (slash >= 0)
            host = host.substring(0, slash);
        return new FirebaseDatabase(new File(new File(base, "database"), host));
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(rootDir, "").child(path);
    }
}
