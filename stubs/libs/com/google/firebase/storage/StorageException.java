// Stand-in for Firebase Storage's exception (Firebase Storage is not served by any registry):
// the error code of a failed storage call.
package com.google.firebase.storage;

public class StorageException extends Exception {

    public static final int ERROR_OBJECT_NOT_FOUND = -13010;
    static final int ERROR_UNKNOWN = -13000;

    private final int errorCode;

    StorageException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
