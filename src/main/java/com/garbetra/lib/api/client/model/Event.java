/*
 * Holds one event in three forms at once: Jackson fields keyed by the server's JSON names, ORMLite
 * columns for the fields marked @DatabaseField, and a Parcel written and read field by field in a
 * fixed order. Lombok's @Data supplies getId, getLevel, getGallery, getLatitude and getLongitude,
 * which meet the abstract and overridable methods of Module and MapItem. Module.applyModuleConf
 * trims the gallery through that getGallery. It also nulls the level fields named in LEVEL_FIELDS
 * by reflection. Fields without @DatabaseField, such as the gallery and the contact details, are
 * absent from a stored copy.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.constant.OrderBy;
import com.garbetra.lib.api.client.deserializer.BooleanDeserializer;
import com.garbetra.lib.api.client.deserializer.SimpleDateDeserializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.collect.ImmutableMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import lombok.Data;

/**
 * An event. Jackson fills it from the event resource, ORMLite keeps the columns its list row
 * shows when it is a favourite (the table and the locationInformation column are the ones
 * Database's upgrade alters), and it travels between components as a Parcelable.
 */
@Data
@DatabaseTable(tableName = "events")
public class Event extends Module implements MapItem {

    /**
     * ModuleConf.general keys of the fields a level may hide.
     */
    private static final Map<String, String> LEVEL_FIELDS = new ImmutableMap.Builder<String, String>()
            .put("description", "description")
            .put("email", "email")
            .put("url", "url")
            .put("phone", "phone")
            .put("contact_name", "contactName")
            .put("video_snippet", "videoSnippet")
            .build();

    /**
     * With id = true the server's id is the table's primary key, so at most one row exists per
     * event.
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
     * Not a column; Module.applyModuleConf cuts this list down to the level's image count in
     * place.
     */
    @JsonProperty("gallery")
    private ArrayList<Photo> gallery;

    /**
     * This field and the four after it are cleared by reflection using the Java names in
     * LEVEL_FIELDS. A rename here without the same change in that map makes clearField throw
     * IllegalStateException.
     */
    @JsonProperty("description")
    private String description;

    @JsonProperty("email")
    private String email;

    @JsonProperty("url")
    private String url;

    @JsonProperty("phone")
    private String phone;

    @JsonProperty("contact_name")
    private String contactName;

    @JsonProperty("video_snippet")
    private String videoSnippet;

    /**
     * The JSON key is location, but the Java name differs; keep both in mind when mapping new
     * keys.
     */
    @DatabaseField
    @JsonProperty("location")
    private String locationName;

    @DatabaseField
    @JsonProperty("location_information")
    private String locationInformation;

    /**
     * Along with longitude, a value of 0 in both means the event has no place on the map, as
     * MapItem defines.
     */
    @DatabaseField
    @JsonProperty("latitude")
    private double latitude;

    @DatabaseField
    @JsonProperty("longitude")
    private double longitude;

    @JsonProperty("categories")
    private ArrayList<Category> categories;

    @DatabaseField
    @JsonProperty("friendly_url")
    private String friendlyUrl;

    /**
     * A custom deserializer parses the server's date string; the Parcel carries it as a
     * Serializable Date.
     */
    @DatabaseField
    @JsonProperty("start_date")
    @JsonDeserialize(using = SimpleDateDeserializer.class)
    private Date startDate;

    /**
     * A custom deserializer converts the server's value to a boolean, because the JSON form may
     * not be a plain boolean.
     */
    @DatabaseField
    @JsonProperty("recurring")
    @JsonDeserialize(using = BooleanDeserializer.class)
    private boolean recurring;

    @DatabaseField
    @JsonProperty("recurring_string")
    private String recurringString;

    @DatabaseField
    @JsonProperty("time_string")
    private String timeString;

    public Event() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    private Event(Parcel in) {
        id = in.readLong();
        title = in.readString();
        level = in.readInt();
        imageUrl = in.readString();
        // Passing Photo's class loader lets the Parcel find Photo.CREATOR for each element that
        // writeList stored.
        gallery = in.readArrayList(Photo.class.getClassLoader());
        description = in.readString();
        email = in.readString();
        url = in.readString();
        phone = in.readString();
        contactName = in.readString();
        videoSnippet = in.readString();
        locationName = in.readString();
        locationInformation = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        categories = in.readArrayList(Category.class.getClassLoader());
        friendlyUrl = in.readString();
        // readSerializable returns null if a null date was written, so startDate may be null after
        // the trip.
        startDate = (Date) in.readSerializable();
        // The boolean travels as one byte, where writeToParcel writes 1 for true and 0 for false.
        recurring = in.readByte() == 1;
        recurringString = in.readString();
        timeString = in.readString();
    }

    @Override
    public Map<String, String> getLevelFieldsMap() {
        return LEVEL_FIELDS;
    }

    @Override
    public OrderBy[] getSortSupported() {
        // A new array is built on each call, so a caller that changes it does not affect others.
        return new OrderBy[]{OrderBy.StartDate, OrderBy.Alphabetically, OrderBy.Popular, OrderBy.Distance,
                OrderBy.EndDate};
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write must stay in the same position as its read in the Parcel constructor; adding
        // a field means adding it at the same point in both.
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeInt(level);
        dest.writeString(imageUrl);
        dest.writeList(gallery);
        dest.writeString(description);
        dest.writeString(email);
        dest.writeString(url);
        dest.writeString(phone);
        dest.writeString(contactName);
        dest.writeString(videoSnippet);
        dest.writeString(locationName);
        dest.writeString(locationInformation);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeList(categories);
        dest.writeString(friendlyUrl);
        dest.writeSerializable(startDate);
        // Stored as one byte, 1 or 0, and decoded by comparing with 1.
        dest.writeByte((byte) (recurring ? 1 : 0));
        dest.writeString(recurringString);
        dest.writeString(timeString);
    }

    /**
     * Android finds this field by name, both for Event directly and for events inside lists
     * written with writeList.
     */
    public static Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
