/*
 * Screen display settings read from JSON: header and content text sizes, serving and preparing
 * colours kept as colour strings, title text and colour, background URL, repeat interval,
 * voice-reading language, text size and new-item colour. Each field carries a declared default
 * that remains whenever the no-argument constructor builds the object and the key is missing. It
 * inherits the Is_Active flag from BaseConfig.
 */
package com.norrevik.controllerorder.model;

import com.google.gson.annotations.SerializedName;

public class DisplayConfig extends BaseConfig {

    @SerializedName("text_header_size")
    private int headerSize = 50;

    @SerializedName("text_content_size")
    private int contentSize = 35;

    /**
     * Colours such as "#AEED68" are kept as plain text, and nothing in this class checks their
     * format.
     */
    @SerializedName("text_header_color_ser")
    private String headerColorServing = "#AEED68";

    @SerializedName("text_header_color_per")
    private String headerColorPreparing = "#cfcfcf";

    @SerializedName("text_content_color_per")
    private String contentColorPreparing = "#cfcfcf";

    @SerializedName("text_content_color_ser")
    private String contentColorServing = "#AEED68";

    @SerializedName("back_ground")
    private String backgroundUrl = "";

    @SerializedName("text_color_title")
    private String titleColor = "#cfcfcf";

    @SerializedName("title_config")
    private String titleText = "Welcome";

    @SerializedName("time_repeat")
    private int timeRepeat = 30;

    @SerializedName("voice_reading")
    private String voiceReading = "vi";

    /**
     * Null unless the JSON or the full constructor supplies a value, so callers of getTextSize
     * must handle null.
     */
    @SerializedName("text_size")
    private String textSize = null;

    @SerializedName("text_color_new")
    private String newTextColor = "#AEED68";

    /**
     * Keeps every field at its declared default.
     */
    public DisplayConfig(){}

    public String getNewTextColor() {
        return newTextColor;
    }

    /**
     * Sets every field except headerSize and contentSize, which keep their defaults of 50 and 35;
     * the inherited active flag stays 0.
     */
    public DisplayConfig(int timeRepeat, String voiceReading, String titleText, String titleColor,
                         String headerColorServing, String headerColorPreparing, String contentColorPreparing,
                         String contentColorServing, String backgroundUrl, String textSize, String newTextColor){
        this.timeRepeat = timeRepeat;
        this.voiceReading = voiceReading;
        this.titleText = titleText;
        this.titleColor = titleColor;
        this.headerColorServing = headerColorServing;
        this.headerColorPreparing = headerColorPreparing;
        this.contentColorPreparing = contentColorPreparing;
        this.contentColorServing = contentColorServing;
        this.backgroundUrl = backgroundUrl;
        this.textSize = textSize;
        this.newTextColor = newTextColor;
    }

    public int getTimeRepeat() {
        return timeRepeat;
    }

    public String getVoiceReading() {
        return voiceReading;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getHeaderColorServing() {
        return headerColorServing;
    }

    public String getHeaderColorPreparing() {
        return headerColorPreparing;
    }

    public String getContentColorPreparing() {
        return contentColorPreparing;
    }

    public String getContentColorServing() {
        return contentColorServing;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public String getTextSize() {
        return textSize;
    }
}
