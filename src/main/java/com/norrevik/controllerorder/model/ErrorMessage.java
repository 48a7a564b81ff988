/*
 * Error payload with a message and a numeric code, mapped from the JSON keys message and code;
 * toString prints both on one line.
 */
package com.norrevik.controllerorder.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ErrorMessage implements Serializable {

    @SerializedName("message")
    protected String message;

    @SerializedName("code")
    protected int code;


    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }


    @Override
    public String toString() {
        return "ErrorMessage{" +
                "[message = " + message + ", code=" + code + "}";
    }
}
