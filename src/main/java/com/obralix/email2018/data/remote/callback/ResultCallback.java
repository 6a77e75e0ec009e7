/*
 * Base class whose methods are all empty, so a caller overrides only the success and failure forms
 * it needs. The two-argument forms also carry a next-page token or the result that came with an
 * error.
 */
package com.obralix.email2018.data.remote.callback;

/**
 * The result of a mail job, delivered on the main thread. Each method does nothing unless a caller
 * overrides it.
 */
public abstract class ResultCallback<T> {
    public void onSuccess(T result) {
    }

    public void onSuccess(T result, String nextPageToken) {
    }

    public void onFailure(String errorMessage) {
    }

    public void onFailure(T result, String errorMessage) {
    }
}
