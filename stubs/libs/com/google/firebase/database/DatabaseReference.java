// Stand-in for the Firebase Realtime Database's reference (the database is not served by any
// registry): a path under the database's local folder (see FirebaseDatabase). setValue writes
// String.valueOf(value) to the file at that path at once (null removes it, as in Firebase);
// listeners on the returned task run on the main thread.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.LocalFolder;

import java.io.File;
import java.io.IOException;

public class DatabaseReference {

    private final File rootDir;
    private final String path;

    DatabaseReference(File rootDir, String path) {
        this.rootDir = rootDir;
        this.path = path;
    }

    /** The reference at this path joined with the given one by '/'. */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(rootDir, LocalFolder.join(path, pathString));
    }

    public Task<Void> setValue(Object value) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        File file = new File(rootDir, path);
        try {
            if (path.isEmpty())
                throw new IOException("Cannot set the root of the database");
            if (value == null) {
                if (file.exists() && !file.delete())
                    throw new IOException("Cannot remove " + file);
            } else {
                LocalFolder.write(file, String.valueOf(value).getBytes("UTF-8"));
            }
            source.setResult(null);
        } catch (IOException e) {
            source.setException(e);
        }
        return source.getTask();
    }
}
