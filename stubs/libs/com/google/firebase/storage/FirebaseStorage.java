// Stand-in for Firebase Storage, which is not served by any registry: a small working
// replacement that keeps each object as a file under a local folder, the system property
// firebase.stub.dir if set, else <java.io.tmpdir>/firebase-stub; an object is the file
// storage/<bucket host>/<path> there.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private final File bucketDir;

    private FirebaseStorage(File bucketDir) {
        this.bucketDir = bucketDir;
    }

    /** The bucket of the given URL, e.g. gs://name.appspot.com. */
    public static FirebaseStorage getInstance(String bucketUrl) {
        String dir = System.getProperty("firebase.stub.dir");
        File base = dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "firebase-stub");
        int scheme = bucketUrl.indexOf("://");
        String host = scheme < 0 ? bucketUrl : bucketUrl.substring(scheme + 3);
        int slash = host.indexOf('/');
        if (slash >= 0)
            host = host.substring(0, slash);
        return new FirebaseStorage(new File(new File(base, "storage"), host));
    }

    /** The bucket's root. */
    public StorageReference getReference() {
        return new StorageReference(bucketDir, "");
    }
}
