/*
 * Media entry with a raw name, an integer file name and a duration, filled from JSON keys or from
 * the three-argument constructor; the no-argument constructor leaves the name null and both
 * numbers at 0.
 */
package com.norrevik.controllerorder.model;

import com.google.gson.annotations.SerializedName;

public class MediaFile {
    @SerializedName("rawname")
    private String rawName;

    @SerializedName("filename")
    private int fileName;

    @SerializedName("duaration")
    private int duration;

    public MediaFile(){}

    public MediaFile(String rawName, int fileName, int duration){
        this.rawName = rawName;
        this.fileName = fileName;
        this.duration = duration;
    }

    public String getRawName() {
        return rawName;
    }

    public int getFileName() {
        return fileName;
    }

    public int getDuration() {
        return duration;
    }
}
