/*
 * Gson model for replies that carry either a "data" string or an "error" object. Callers check
 * isSuccess for the error and hasData for a usable value; the two are independent, so a reply can
 * succeed with no data.
 */
package com.norrevik.controllerorder.model2;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.norrevik.controllerorder.model.ErrorMessage;

import java.io.Serializable;

/**
 * Server reply holding a text value, or an error with a title and message when the server refused.
 */
public class StringResponse implements Serializable {

    @SerializedName("data")
    private String data;

    /**
     * Null when the server accepted the request.
     */
    @SerializedName("error")
    private ResponseError error;

    public String getData() {
        return data;
    }

    /**
     * Overwrites the parsed value; hasData then reflects the new one.
     */
    public void setData(String data) {
        this.data = data;
    }

    public ResponseError getError() {
        return error;
    }

    /**
     * True when the reply carries a non-empty value.
     */
    public boolean hasData() {
        // TextUtils.isEmpty treats null and "" alike, so both give false.
        return !TextUtils.isEmpty(data);
    }

    /**
     * True when the reply carries no error.
     */
    public boolean isSuccess() {
        return error == null;
    }

    @Override
    public String toString() {
        return "StringResponse{data=" + data + ", error=" + error + "}";
    }

    /**
     * Error body of a refused request: the message and code of ErrorMessage plus a title.
     */
    public static class ResponseError extends ErrorMessage {

        /**
         * Read from the error object's "title" key; null when absent.
         */
        @SerializedName("title")
        private String title;

        public String getTitle() {
            return title;
        }

        @Override
        public String toString() {
            // message and code are the fields inherited from ErrorMessage.
            return "ResponseError{title=" + title + ", message=" + message + ", code=" + code + "}";
        }
    }
}
