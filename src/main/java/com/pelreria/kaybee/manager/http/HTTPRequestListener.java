/*
 * Callbacks that deliver a request's raw response text or its two error strings, keyed by request
 * id.
 */
package com.pelreria.kaybee.manager.http;

public interface HTTPRequestListener {
    void onMessageReceived(int requestId, String responseText);
    void onMessageError(int requestId, String errorMessage, String descMessage);
}
