/*
 * Adapts Retrofit calls to callback pairs: enqueue uses Retrofit's asynchronous queue, execute
 * blocks on a worker thread, and both funnel into deliver. deliver sorts a response into a body or
 * an ApiException and posts one callback to the main looper.
 */
package com.norrevik.controllerorder.network;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs one Retrofit call off the main thread and hands its body, or an ApiException, to the
 * listeners on the main thread. A status outside 2xx, an empty body and a network failure are all
 * errors.
 */
public class ApiCall<T> {

    /**
     * Uses Retrofit's own asynchronous queue.
     */
    public void enqueue(Call<T> call, final ResponseListener<T> onResponse, final ErrorListener onError) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Retrofit calls this for any HTTP reply, including 4xx and 5xx, so deliver still
                // has to check the status.
                deliver(response, onResponse, onError);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Reached when no usable reply arrived, e.g. no connection, a timeout or a body
                // that could not be converted.
                deliverError(new ApiException("Network error: " + t.getMessage(), t), onError);
            }
        });
    }

    /**
     * Runs the call synchronously on a worker thread of its own.
     */
    public void execute(final Call<T> call, final SuccessCallback<T> onSuccess, final ErrorCallback onError) {
        Thread worker = new Thread(() -> {
            try {
                deliver(call.execute(), onSuccess::onSuccess, onError::onError);
            } catch (IOException | RuntimeException e) {
                // Catching RuntimeException too means an unexpected failure still reaches onError
                // instead of ending the worker thread silently.
                deliverError(new ApiException("Network error: " + e.getMessage(), e), onError::onError);
            }
        }, "ApiCall");
        worker.setDaemon(true);
        worker.start();
    }

    private static <T> void deliver(Response<T> response, final ResponseListener<T> onResponse, final ErrorListener onError) {
        // isSuccessful means a status in 200..299; anything else, e.g. 404, becomes "HTTP 404 "
        // plus the server's reason phrase.
        if (!response.isSuccessful()) {
            deliverError(new ApiException("HTTP " + response.code() + " " + response.message()), onError);
            return;
        }
        final T body = response.body();
        // A 204 reply or a body converted to null lands here, so onResponse never receives null.
        if (body == null) {
            deliverError(new ApiException("Empty response, HTTP " + response.code()), onError);
            return;
        }
        // Posting to the main looper lets listeners touch views; they run after this method
        // returns.
        new Handler(Looper.getMainLooper()).post(() -> onResponse.onResponse(body));
    }

    private static void deliverError(final ApiException error, final ErrorListener onError) {
        new Handler(Looper.getMainLooper()).post(() -> onError.onError(error));
    }

    public interface ResponseListener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onError(ApiException error);
    }

    public interface SuccessCallback<T> {
        void onSuccess(T data);
    }

    public interface ErrorCallback {
        void onError(ApiException error);
    }
}
