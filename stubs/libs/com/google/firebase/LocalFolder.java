// Part of the stand-ins for Firebase Storage and the Realtime Database (neither is served by any
// registry): the local folder both keep their data in, the system property firebase.stub.dir if
// set, else <java.io.tmpdir>/firebase-stub, and the path and file handling they share.
package com.google.firebase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LocalFolder {

    /** The folder <local folder>/<kind>/<host of the url>, e.g. storage/name.appspot.com. */
    public static File of(String kind, String url) {
        String dir = System.getProperty("firebase.stub.dir");
        File base = dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "firebase-stub");
        int scheme = url.indexOf("://");
        String host = scheme < 0 ? url : url.substring(scheme + 3);
        int slash = host.indexOf('/');
        if (slash >= 0)
            host = host.substring(0, slash);
        return new File(new File(base, kind), host);
    }

    /** The path joined with the child path by '/', empty segments dropped. */
    public static String join(String path, String child) {
        StringBuilder joined = new StringBuilder(path);
        for (String part : child.split("/")) {
            if (part.isEmpty())
                continue;
            if (joined.length() > 0)
                joined.append('/');
            joined.append(part);
        }
        return joined.toString();
    }

    /** Writes the bytes as the file, making its folders and replacing any earlier content. */
    public static void write(File file, byte[] bytes) throws IOException {
        File parent = file.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs())
            throw new IOException("Cannot create folder " + parent);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
