/*
 * Receives a request's outcome: the response text, or a status and message.
 */
package com.brivavel.dian.network;

public interface StringRequestCallback {
    void onSuccess(String response);

    void onError(int status, String message);
}
