/*
 * Holds one review as Jackson fills it from the review resource, with Java names that differ from
 * the JSON keys. It is parcelled field by field in a fixed order, and the reviewed listing is
 * nested whole inside it. Lombok's @Data supplies the accessors.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.deserializer.DateTimeDeserializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Date;

import lombok.Data;

/**
 * A review of an item; the recent and nearby lists also carry the reviewed listing.
 */
@Data
public class Review implements Parcelable {

    /**
     * The JSON keys differ from the Java names (review_title, review, member_img and so on), so
     * the keys are the ones to keep in step with the server.
     */
    @JsonProperty("review_title")
    private String title;

    @JsonProperty("review")
    private String content;

    @JsonProperty("reviewer_name")
    private String reviewerName;

    @JsonProperty("reviewer_location")
    private String reviewerLocation;

    @JsonProperty("member_img")
    private String reviewerAvatarUrl;

    /**
     * A custom deserializer parses the server's added timestamp into a Date.
     */
    @JsonProperty("added")
    @JsonDeserialize(using = DateTimeDeserializer.class)
    private Date dateTime;

    @JsonProperty("rating")
    private float rating;

    /**
     * This field is null unless the response includes the listing.
     */
    @JsonProperty("listing")
    private Listing listing;

    public Review() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    private Review(Parcel in) {
        title = in.readString();
        content = in.readString();
        reviewerName = in.readString();
        reviewerLocation = in.readString();
        reviewerAvatarUrl = in.readString();
        // Returns null when a null date was written.
        dateTime = (Date) in.readSerializable();
        rating = in.readFloat();
        // Listing's class loader lets the Parcel find Listing.CREATOR; a null listing comes back
        // as null.
        listing = in.readParcelable(Listing.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(reviewerName);
        dest.writeString(reviewerLocation);
        dest.writeString(reviewerAvatarUrl);
        dest.writeSerializable(dateTime);
        dest.writeFloat(rating);
        // The listing is written through its own writeToParcel, so a change to Listing's field
        // order also changes this Parcel.
        dest.writeParcelable(listing, flags);
    }

    public static Parcelable.Creator<Review> CREATOR = new Parcelable.Creator<Review>() {
        public Review createFromParcel(Parcel in) {
            return new Review(in);
        }

        public Review[] newArray(int size) {
            return new Review[size];
        }
    };
}
