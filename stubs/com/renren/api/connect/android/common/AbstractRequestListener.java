package com.renren.api.connect.android.common;

import com.renren.api.connect.android.exception.RenrenError;

/**
 * Stand-in for the Renren SDK's request listener (the SDK is not served by any registry).
 * AsyncRenren calls exactly one method, on its worker thread: onComplete with the parsed reply,
 * onRenrenError when the service answers with an error, onFault when the request fails.
 */
public abstract class AbstractRequestListener<T> {
    public abstract void onComplete(T bean);

    public abstract void onRenrenError(RenrenError renrenError);

    public abstract void onFault(Throwable fault);
}
