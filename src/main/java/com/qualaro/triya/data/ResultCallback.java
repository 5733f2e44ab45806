/*
 * Listener receiving either a loaded result or an error message.
 */
package com.qualaro.triya.data;

public interface ResultCallback<T> {
    void onSuccess(T result);
    void onError(String message);
}
