// Stand-in for the Firebase Realtime Database's reference (the database is not served by any
// registry): a path under the database's local folder (see FirebaseDatabase). setValue writes
// String.valueOf(value) to the file at that path at once (null removes it, as in Firebase);
// listeners on the returned task run on the main thread.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileOutputStream;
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
        StringBuilder joined = new StringBuilder(path);
        for (String part : pathString.split("/")) {
            if (part.isEmpty())
                continue;
            if (joined.length() > 0)
                joined.append('/');
            joined.append(part);
        }
        return new DatabaseReference(rootDir, joined.toString());
    }

    public Task<Void> setValue(Object value) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        File file = new File(rootDir, path);
        FileOutputStream out = null;
        try {
            if (path.isEmpty())
                throw new IOException("Cannot set the root of the database");
            if (value == null) {
                if (file.exists() && !file.delete())
                    throw new IOException("Cannot remove " + file);
            } else {
                File parent = file.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs())
                    throw new IOException("Cannot create folder " + parent);
                out = new FileOutputStream(file);
                out.write(String.valueOf(value).getBytes("UTF-8"));
                out.close();
            }
            source.setResult(null);
        } catch (IOException e) {
            if (out != null)
                try { out.close(); } catch (IOException ignored) { }
            source.setException(e);
        }
        return source.getTask();
    }
}
