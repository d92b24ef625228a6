/*
 * Describes a classified ad for Jackson, ORMLite and Parcel at once. Jackson reads every annotated
 * JSON key, only the @DatabaseField fields (id, title, level, image, price, location, coordinates
 * and friendly URL) reach the table, and the Parcel copies all sixteen fields. Description,
 * contact details, gallery and categories have no column, so a classified loaded from the table
 * has them null. The LEVEL_FIELDS values are Java field names, e.g. contact_name maps to
 * contactName.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.constant.OrderBy;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Map;

import lombok.Data;

/**
 * A classified ad. Jackson fills it from the classified resource, ORMLite keeps the columns its
 * list row shows when it is a favourite, and it travels between components as a Parcelable.
 */
@Data
@DatabaseTable(tableName = "classifieds")
public class Classified extends Module implements MapItem {

    /**
     * ModuleConf.general keys of the fields a level may hide.
     */
    private static final Map<String, String> LEVEL_FIELDS = ImmutableMap.of(
            "description", "description",
            "email", "email",
            "url", "url",
            "phone", "phone",
            "contact_name", "contactName");

    /**
     * The server id is the primary key, so the table holds at most one row per classified.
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

    @JsonProperty("gallery")
    private ArrayList<Photo> gallery;

    @JsonProperty("description")
    private String description;

    /**
     * Kept as text, so the price stays as the server formats it and no number parsing happens
     * here.
     */
    @DatabaseField
    @JsonProperty("price")
    private String price;

    @DatabaseField
    @JsonProperty("location_information")
    private String locationInformation;

    /**
     * Like longitude, this is a double that stays 0 when the key is missing, so an ad without
     * coordinates sits at 0,0 rather than being null.
     */
    @DatabaseField
    @JsonProperty("latitude")
    private double latitude;

    @DatabaseField
    @JsonProperty("longitude")
    private double longitude;

    @JsonProperty("email")
    private String email;

    @JsonProperty("url")
    private String url;

    @JsonProperty("phone")
    private String phone;

    @JsonProperty("contact_name")
    private String contactName;

    @JsonProperty("categories")
    private ArrayList<Category> categories;

    @DatabaseField
    @JsonProperty("friendly_url")
    private String friendlyUrl;

    public Classified() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    private Classified(Parcel in) {
        id = in.readLong();
        title = in.readString();
        level = in.readInt();
        imageUrl = in.readString();
        // gallery and categories are the two list fields, and each needs its element class loader;
        // both come back null when they were written as null.
        gallery = in.readArrayList(Photo.class.getClassLoader());
        description = in.readString();
        price = in.readString();
        locationInformation = in.readString();
        // The two readDouble calls in a row match the two writeDouble calls; swapping either pair
        // would exchange latitude and longitude without any error.
        latitude = in.readDouble();
        longitude = in.readDouble();
        email = in.readString();
        url = in.readString();
        phone = in.readString();
        contactName = in.readString();
        categories = in.readArrayList(Category.class.getClassLoader());
        friendlyUrl = in.readString();
    }

    @Override
    public Map<String, String> getLevelFieldsMap() {
        return LEVEL_FIELDS;
    }

    @Override
    public OrderBy[] getSortSupported() {
        // Classifieds offer level, name, popularity, distance and last-update sorts, but neither
        // rating nor publication date; a new array is built on each call.
        return new OrderBy[]{OrderBy.Level, OrderBy.Alphabetically, OrderBy.Popular, OrderBy.Distance,
                OrderBy.LastUpdated};
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeInt(level);
        dest.writeString(imageUrl);
        dest.writeList(gallery);
        dest.writeString(description);
        dest.writeString(price);
        dest.writeString(locationInformation);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(email);
        dest.writeString(url);
        dest.writeString(phone);
        dest.writeString(contactName);
        dest.writeList(categories);
        dest.writeString(friendlyUrl);
    }

    public static Parcelable.Creator<Classified> CREATOR = new Parcelable.Creator<Classified>() {
        public Classified createFromParcel(Parcel in) {
            return new Classified(in);
        }

        public Classified[] newArray(int size) {
            return new Classified[size];
        }
    };
}
