package com.renren.api.connect.android.exception;

/**
 * Stand-in for the Renren SDK's API error (the SDK is not served by any registry): the error
 * message the Renren service answered with.
 */
public class RenrenError extends Exception {
    public RenrenError(String message) {
        super(message);
    }
}
