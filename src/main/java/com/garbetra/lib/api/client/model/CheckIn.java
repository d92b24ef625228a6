/*
 * Holds one check-in record, filled from JSON by Jackson and passed on either as a Parcelable or
 * through Java serialization. The private Parcel constructor and writeToParcel share one field
 * order, and the added date travels as epoch milliseconds.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.deserializer.DateTimeDeserializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class CheckIn implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty
    private long id;

    /**
     * Several JSON keys differ from the Java names: item_id becomes moduleId, member_id accountId,
     * checkin_name author, member_img avatarUrl.
     */
    @JsonProperty("item_id")
    private long moduleId;

    @JsonProperty("member_id")
    private long accountId;

    @JsonProperty("added")
    @JsonDeserialize(using = DateTimeDeserializer.class)
    private Date added;

    @JsonProperty
    private String ip;

    @JsonProperty("quick_tip")
    private String quickTip;

    @JsonProperty("checkin_name")
    private String author;

    @JsonProperty("member_img")
    private String avatarUrl;

    /**
     * Reads fields in the same order writeToParcel writes them; changing one side alone misaligns
     * every later field.
     */
    private CheckIn(Parcel in) {
        id = in.readLong();
        moduleId = in.readLong();
        accountId = in.readLong();
        // Zero marks a missing date: writeToParcel stores 0 for null, so a null comes back null,
        // and a Date of exactly 0 ms also comes back null.
        long millis = in.readLong();
        added = (millis == 0) ? null : new Date(millis);
        ip = in.readString();
        quickTip = in.readString();
        author = in.readString();
        avatarUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(moduleId);
        dest.writeLong(accountId);
        dest.writeLong(added != null ? added.getTime() : 0);
        dest.writeString(ip);
        dest.writeString(quickTip);
        dest.writeString(author);
        dest.writeString(avatarUrl);
    }

    public static Parcelable.Creator<CheckIn> CREATOR = new Parcelable.Creator<CheckIn>() {

        @Override
        public CheckIn createFromParcel(Parcel source) {
            return new CheckIn(source);
        }

        @Override
        public CheckIn[] newArray(int size) {
            return new CheckIn[size];
        }
    };
}
