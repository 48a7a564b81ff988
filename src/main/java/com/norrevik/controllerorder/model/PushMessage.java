/*
 * Push notification payload: ids, push type, POS id and name, title, simple and full content,
 * image paths, order id, URL, and promotion and item ids. hasHttpUrl checks the URL text, and
 * toString lists every field.
 */
package com.norrevik.controllerorder.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushMessage implements Serializable {

    @SerializedName("Id")
    private long id;

    @SerializedName("Push_Type")
    private int pushType;

    @SerializedName("Pos_id")
    private String posId;

    /**
     * posName alone defaults to an empty string; the other string fields stay null when the JSON
     * lacks them.
     */
    @SerializedName("Pos_Name")
    private String posName = "";

    @SerializedName("Title")
    private String title;

    @SerializedName("Content_Simple")
    private String contentSimple;

    @SerializedName("Image_Path")
    private String imagePath;

    @SerializedName("Image_Path_Thumb")
    private String imagePathThumb;

    @SerializedName("Content_Full")
    private String contentFull;

    @SerializedName("Order_Id")
    private String orderId;

    @SerializedName("Url")
    private String url;

    @SerializedName("Promotion_id")
    private long promotionId;

    @SerializedName("Item_id")
    private long itemId;

    public int getPushType() {
        return pushType;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean hasHttpUrl() {
        return url != null && url.contains("http");
    }

    /**
     * The labels follow the JSON key spelling, and null fields print as "null".
     */
    @Override
    public String toString() {
        return "DmPush{" +
                "id=" + id +
                ", push_type=" + pushType +
                ", posName='" + posName + '\'' +
                ", title='" + title + '\'' +
                ", content_simple='" + contentSimple + '\'' +
                ", image_path='" + imagePath + '\'' +
                ", image_path_Thumb='" + imagePathThumb + '\'' +
                ", content_full='" + contentFull + '\'' +
                ", order_id='" + orderId + '\'' +
                ", url='" + url + '\'' +
                ", pos_id='" + posId + '\'' +
                ", promotion_id=" + promotionId +
                ", item_id=" + itemId +
                '}';
    }
}
