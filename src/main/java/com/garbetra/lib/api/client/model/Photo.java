/*
 * Holds one gallery photo: an image address, a caption and a description. Jackson fills it from
 * JSON, it is parcelled as three strings, and it is also Serializable so it can travel inside a
 * listing that is stored through Java serialization.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * A gallery photo. Serializable as it travels inside a listing stored with a favourite deal.
 */
@Data
public class Photo implements Parcelable, Serializable {

    /**
     * Stored copies deserialize only while this value stays the same.
     */
    private static final long serialVersionUID = 1L;

    @JsonProperty("imageurl")
    private String imageUrl;

    @JsonProperty("caption")
    private String caption;

    @JsonProperty("description")
    private String description;

    public Photo() {
    }

    /**
     * Reads the three strings in the same order that writeToParcel writes them; null values
     * survive as null.
     */
    private Photo(Parcel in) {
        imageUrl = in.readString();
        caption = in.readString();
        description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(caption);
        dest.writeString(description);
    }

    /**
     * Event and Listing read their galleries with Photo's class loader, and this is the field that
     * Android then finds by name to rebuild each photo.
     */
    public static Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
