/*
 * Checked exception ApiCall passes to error listeners, holding a readable message and, when
 * something was thrown, its cause.
 */
package com.norrevik.controllerorder.network;

/**
 * A server call that failed: a network failure or an HTTP status outside 2xx.
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
