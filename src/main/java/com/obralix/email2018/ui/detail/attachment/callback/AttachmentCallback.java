/*
 * T is the type onSuccess receives, while onFailure gets only a boxed Integer code.
 */
package com.obralix.email2018.ui.detail.attachment.callback;

/** Progress of an attachment download, on the main thread. */
public interface AttachmentCallback<T> {
    void onStart();

    void onSuccess(T result);

    void onFailure(Integer statusCode);
}
