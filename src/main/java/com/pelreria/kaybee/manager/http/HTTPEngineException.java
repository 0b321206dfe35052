package com.pelreria.kaybee.manager.http;

/**
 * A failure of the HTTP engine, as handed to HTTPEngineListener.onFailure.
 */
public class HTTPEngineException extends Exception {
}
