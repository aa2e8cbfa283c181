package com.renren.api.connect.android.exception;

/**
 * Stand-in for the Renren SDK's sign-in error (the SDK is not served by any registry).
 */
public class RenrenAuthError extends Exception {
    public RenrenAuthError(String message) {
        super(message);
    }
}
