// Stand-in for Firebase Storage's object reference (Firebase Storage is not served by any
// registry): a path in the bucket's local folder (see FirebaseStorage). Uploads write the file at
// once; listeners on the returned tasks run on the main thread, as Firebase's do.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.LocalFolder;

import java.io.File;
import java.io.IOException;

public class StorageReference {

    private final File bucketDir;
    private final String path;

    StorageReference(File bucketDir, String path) {
        this.bucketDir = bucketDir;
        this.path = path;
    }

    /** The reference at this path joined with the given one by '/'. */
    public StorageReference child(String pathString) {
        return new StorageReference(bucketDir, LocalFolder.join(path, pathString));
    }

    /** Stores the bytes as this object, replacing any earlier one. */
    public UploadTask putBytes(byte[] bytes) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        File file = new File(bucketDir, path);
        try {
            if (path.isEmpty())
                throw new IOException("Cannot upload to the root of the bucket");
            LocalFolder.write(file, bytes);
            source.setResult(new UploadTask.TaskSnapshot());
        } catch (IOException e) {
            source.setException(new StorageException(StorageException.ERROR_UNKNOWN, e.getMessage(), e));
        }
        return new UploadTask(source.getTask());
    }

    /** The object's file: URI, or a StorageException with ERROR_OBJECT_NOT_FOUND when there is none. */
    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        File file = new File(bucketDir, path);
        if (!path.isEmpty() && file.isFile())
            source.setResult(Uri.fromFile(file));
        else
            source.setException(new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND,
                    "Object does not exist at location: " + path, null));
        return source.getTask();
    }
}
