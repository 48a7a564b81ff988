/*
 * Serializable base whose only field is an Is_Active int flag, 0 by default.
 */
package com.norrevik.controllerorder.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseConfig implements Serializable {

    @SerializedName("Is_Active")
    private int active = 0;
}
