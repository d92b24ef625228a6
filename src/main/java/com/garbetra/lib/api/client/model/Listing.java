/*
 * Holds one business listing in three forms: Jackson fields keyed by the server's JSON names,
 * ORMLite columns for the @DatabaseField fields, and a Parcel written and read in a fixed order.
 * Lombok's @Data provides the getters that satisfy Module and MapItem, including the getGallery
 * that Module.applyModuleConf trims. It also provides the level fields that applyModuleConf nulls
 * by reflection through LEVEL_FIELDS. Java serialization keeps every non-transient field, so any
 * new field must be Serializable or marked transient, or else writing the object stream fails.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.constant.OrderBy;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import lombok.Data;

/**
 * A business listing. Jackson fills it from the listing resource, ORMLite keeps the columns its
 * list row shows when it is a favourite, and it travels between components as a Parcelable.
 * Serializable, as a favourite deal stores its listing whole.
 */
@Data
@DatabaseTable(tableName = "listings")
public class Listing extends Module implements MapItem, Serializable {

    /**
     * Stored copies are read back only while this value matches; changing it makes Java
     * serialization reject listings stored earlier.
     */
    private static final long serialVersionUID = 1L;

    /**
     * ModuleConf.general keys of the fields a level may hide.
     */
    private static final Map<String, String> LEVEL_FIELDS = new ImmutableMap.Builder<String, String>()
            .put("description", "description")
            .put("email", "email")
            .put("url", "url")
            .put("phone", "phoneNumber")
            .put("hours_work", "hoursWork")
            .put("features", "features")
            .put("extra_fields", "extraFields")
            .put("video_snippet", "videoSnippet")
            .build();

    /**
     * With id = true the server's id is the primary key of the listings table.
     */
    @DatabaseField(id = true)
    @JsonProperty("id")
    private long id;

    @DatabaseField
    @JsonProperty("title")
    private String title;

    @DatabaseField
    @JsonProperty("level")
    private int level;

    @DatabaseField
    @JsonProperty("imageurl")
    private String imageUrl;

    /**
     * Not a column; Module.applyModuleConf shortens this list in place to the level's image count.
     */
    @JsonProperty("gallery")
    private ArrayList<Photo> gallery;

    @JsonProperty("description")
    private String description;

    @JsonProperty("email")
    private String email;

    @JsonProperty("url")
    private String url;

    /**
     * The JSON key is phone, but the Java name is phoneNumber, and LEVEL_FIELDS maps one to the
     * other. Renaming this field without changing that map makes clearField throw
     * IllegalStateException.
     */
    @JsonProperty("phone")
    private String phoneNumber;

    /**
     * This field and the three after it are level fields that reflection clears by these exact
     * names.
     */
    @JsonProperty("hours_work")
    private String hoursWork;

    @JsonProperty("features")
    private String features;

    @JsonProperty("extra_fields")
    private String extraFields;

    @JsonProperty("video_snippet")
    private String videoSnippet;

    @DatabaseField
    @JsonProperty("location_information")
    private String locationInformation;

    /**
     * Along with longitude, a value of 0 in both means the listing has no location.
     */
    @DatabaseField
    @JsonProperty("latitude")
    private double latitude;

    @DatabaseField
    @JsonProperty("longitude")
    private double longitude;

    /**
     * Stored as a column so a favourite's row can show its rating; totalReviews is not stored.
     */
    @DatabaseField
    @JsonProperty("rating")
    private float rating;

    @JsonProperty("total_reviews")
    private int totalReviews;

    /**
     * Left out of the stored copy a favourite deal keeps of its listing (Category is Parcelable only).
     */
    @JsonProperty("categories")
    private transient ArrayList<Category> categories;

    @DatabaseField
    @JsonProperty("friendly_url")
    private String friendlyUrl;

    /**
     * A stored column, so a favourite keeps knowing its deal id even though the Deal object below
     * is not stored.
     */
    @DatabaseField
    @JsonProperty("deal_id")
    private long dealId;

    /**
     * Not a column; it is carried in the Parcel as a nested Parcelable and may be null.
     */
    @JsonProperty("deal")
    private Deal deal;

    public Listing() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    private Listing(Parcel in) {
        id = in.readLong();
        title = in.readString();
        level = in.readInt();
        imageUrl = in.readString();
        gallery = in.readArrayList(Photo.class.getClassLoader());
        description = in.readString();
        email = in.readString();
        url = in.readString();
        phoneNumber = in.readString();
        hoursWork = in.readString();
        features = in.readString();
        extraFields = in.readString();
        videoSnippet = in.readString();
        locationInformation = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        rating = in.readFloat();
        totalReviews = in.readInt();
        // Even though this field is transient for Java serialization, it still goes into the
        // Parcel.
        categories = in.readArrayList(Category.class.getClassLoader());
        friendlyUrl = in.readString();
        dealId = in.readLong();
        // Deal's class loader lets the Parcel find the nested class that writeParcelable named; a
        // null written there comes back as null.
        deal = in.readParcelable(Deal.class.getClassLoader());
    }

    /**
     * True when the listing names a deal or carries one.
     */
    public boolean hasDeal() {
        // Either is enough: with dealId 42 and deal null this is true, with dealId 0 and a Deal
        // object present it is true, and only 0 with null gives false.
        return dealId != 0 || deal != null;
    }

    @Override
    public Map<String, String> getLevelFieldsMap() {
        return LEVEL_FIELDS;
    }

    @Override
    public OrderBy[] getSortSupported() {
        // A new array is built on each call.
        return new OrderBy[]{OrderBy.Level, OrderBy.Alphabetically, OrderBy.Popular, OrderBy.Rating,
                OrderBy.Distance, OrderBy.LastUpdated};
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match the reads in the Parcel constructor exactly, or
        // every field after the first mismatch is read wrongly.
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeInt(level);
        dest.writeString(imageUrl);
        dest.writeList(gallery);
        dest.writeString(description);
        dest.writeString(email);
        dest.writeString(url);
        dest.writeString(phoneNumber);
        dest.writeString(hoursWork);
        dest.writeString(features);
        dest.writeString(extraFields);
        dest.writeString(videoSnippet);
        dest.writeString(locationInformation);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(rating);
        dest.writeInt(totalReviews);
        dest.writeList(categories);
        dest.writeString(friendlyUrl);
        dest.writeLong(dealId);
        // writeParcelable records the concrete class before its contents, which is why the reader
        // passes a class loader.
        dest.writeParcelable(deal, flags);
    }

    public static Parcelable.Creator<Listing> CREATOR = new Parcelable.Creator<Listing>() {
        public Listing createFromParcel(Parcel in) {
            return new Listing(in);
        }

        public Listing[] newArray(int size) {
            return new Listing[size];
        }
    };
}
