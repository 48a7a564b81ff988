/*
 * Single no-argument callback signalling that some work succeeded.
 */
package com.norrevik.controllerorder.callback;

/**
 * Told once a piece of work has finished successfully.
 */
public interface CompletionCallback {
    void onSuccess();
}
