/*
 * Callbacks reporting a typed result with message, an HTTPEngineException, or a connection
 * failure.
 */
package com.pelreria.kaybee.manager.http;

public interface HTTPEngineListener<T> {
    abstract void onResponse(T data, String message);
    abstract void onFailure(HTTPEngineException ex);
    abstract void onFailureConnectInternet(String message);
}
