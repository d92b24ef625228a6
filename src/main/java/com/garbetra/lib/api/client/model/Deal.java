/*
 * Describes a deal for Jackson, ORMLite and Parcel. Jackson fills every annotated key; ORMLite
 * keeps the id, title, level, image, value, discount, friendly URL, coordinates and listing; and
 * the Parcel copies all sixteen fields, the nested listing included. Gallery, description,
 * conditions, remaining count, end date and redeem code have no column, so a deal loaded from the
 * table has them null or 0. As a Serializable, a Deal can also go through Java serialization.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.constant.OrderBy;
import com.garbetra.lib.api.client.deserializer.SimpleDateDeserializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.collect.ImmutableMap;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import lombok.Data;

/**
 * A deal (promotion) of a listing. Jackson fills it from the deal resource, ORMLite keeps the
 * columns its list row shows when it is a favourite (its listing whole, as the row shows the
 * listing's title), and it travels between components as a Parcelable.
 */
@Data
@DatabaseTable(tableName = "deals")
public class Deal extends Module implements MapItem, Serializable {

    /**
     * Java serialization checks this value when reading, so it stays fixed while the fields remain
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * ModuleConf.general keys of the fields a level may hide.
     */
    private static final Map<String, String> LEVEL_FIELDS = ImmutableMap.of(
            "description", "description",
            "conditions", "conditions");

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

    @JsonProperty("conditions")
    private String conditions;

    @DatabaseField
    @JsonProperty("deal_value")
    private float dealValue;

    /**
     * Stored as text, while dealValue is a float, so the discount is kept exactly as the server
     * formats it.
     */
    @DatabaseField
    @JsonProperty("discount")
    private String discount;

    @JsonProperty("remaining")
    private int remaining;

    /**
     * Only the day is kept; an empty end date reads as null, and because it has no column it is
     * lost when the deal is stored.
     */
    @JsonProperty("end_date")
    @JsonDeserialize(using = SimpleDateDeserializer.class)
    private Date endDate;

    @JsonProperty("redeem_code")
    private String redeemCode;

    @DatabaseField
    @JsonProperty("friendly_url")
    private String friendlyUrl;

    @DatabaseField
    @JsonProperty("latitude")
    private double latitude;

    @DatabaseField
    @JsonProperty("longitude")
    private double longitude;

    /**
     * DataType.SERIALIZABLE writes the listing as one serialized column of the deals row. This
     * requires Listing to be Serializable and lets a favourite deal keep its listing without a
     * separate table.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @JsonProperty("listing")
    private Listing listing;

    public Deal() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    private Deal(Parcel in) {
        id = in.readLong();
        title = in.readString();
        level = in.readInt();
        imageUrl = in.readString();
        gallery = in.readArrayList(Photo.class.getClassLoader());
        description = in.readString();
        conditions = in.readString();
        dealValue = in.readFloat();
        discount = in.readString();
        remaining = in.readInt();
        // The cast holds because writeSerializable wrote either a Date or null, and null comes
        // back as null.
        endDate = (Date) in.readSerializable();
        redeemCode = in.readString();
        friendlyUrl = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        // readParcelable with Listing's loader mirrors writeParcelable below; a null listing
        // round-trips as null.
        listing = in.readParcelable(Listing.class.getClassLoader());
    }

    @Override
    public Map<String, String> getLevelFieldsMap() {
        return LEVEL_FIELDS;
    }

    @Override
    public OrderBy[] getSortSupported() {
        // Deals offer name, popularity, distance and end-date sorts, with no level or rating sort;
        // a new array is built on each call.
        return new OrderBy[]{OrderBy.Alphabetically, OrderBy.Popular, OrderBy.Distance, OrderBy.EndDate};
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
        dest.writeString(conditions);
        dest.writeFloat(dealValue);
        dest.writeString(discount);
        dest.writeInt(remaining);
        dest.writeSerializable(endDate);
        dest.writeString(redeemCode);
        dest.writeString(friendlyUrl);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        // Passes the caller's flags on to the listing's own writeToParcel.
        dest.writeParcelable(listing, flags);
    }

    public static Parcelable.Creator<Deal> CREATOR = new Parcelable.Creator<Deal>() {
        public Deal createFromParcel(Parcel in) {
            return new Deal(in);
        }

        public Deal[] newArray(int size) {
            return new Deal[size];
        }
    };
}
