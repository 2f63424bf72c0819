// Stand-in for Firebase Storage, which is not served by any registry: a small working
// replacement that keeps each object as a file under the local folder (see LocalFolder); an
// object is the file storage/<bucket host>/<path> there.
package com.google.firebase.storage;

import com.google.firebase.LocalFolder;

import java.io.File;

public class FirebaseStorage {

    private final File bucketDir;

    private FirebaseStorage(File bucketDir) {
        this.bucketDir = bucketDir;
    }

    /** The bucket of the given URL, e.g. gs://name.appspot.com. */
    public static FirebaseStorage getInstance(String bucketUrl) {
        return new FirebaseStorage(LocalFolder.of("storage", bucketUrl));
    }

    /** The bucket's root. */
    public StorageReference getReference() {
        return new StorageReference(bucketDir, "");
    }
}
