package com.lorririx.newsvideo.common.callback;

/**
 * The answer of a request to the app's servers: onSuccess with the parsed result, or one of the
 * failure callbacks, which do nothing unless overridden.
 */
public abstract class RequestCallback<T> {

    /**
     * The only required callback. A failure callback that is not overridden drops the failure
     * silently.
     */
    public abstract void onSuccess(T result);

    /** The server answered with a failure status. */
    public void onFailure(String msg) {
    }

    /** The request failed. */
    public void onError(String msg) {
    }

    /** The server answered with no data. */
    public void onEmpty(String msg) {
    }

    /** The answer could not be parsed. */
    public void onParseError(String msg) {
    }

    public void onNetworkError(String msg) {
    }

    public void onException(String msg) {
    }
}
