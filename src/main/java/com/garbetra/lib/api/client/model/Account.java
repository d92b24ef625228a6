/*
 * Carries a member's id, names, email and avatar, which Jackson fills from the snake_case keys,
 * and copies them through a Parcel as one long followed by four strings.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * A member account, as the login and sign-up answers and the blog comments carry it.
 */
@Data
public class Account implements Parcelable {

    @JsonProperty("id")
    private long id;

    @JsonProperty("first_name")
    private String firstName;

    @JsonProperty("last_name")
    private String lastName;

    @JsonProperty("email")
    private String email;

    @JsonProperty("avatar")
    private String avatar;

    public Account() {
    }

    /**
     * The long must be read first because it is written first; reading a string in its place would
     * misread the whole parcel.
     */
    private Account(Parcel in) {
        id = in.readLong();
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        avatar = in.readString();
    }

    /**
     * First and last name joined by a space; the stored account keeps only these two.
     */
    public String getName() {
        // Null parts count as empty, and trim drops the joining space when one part is missing:
        // first "Sam" with last null gives "Sam", and both null give an empty string.
        return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(avatar);
    }

    public static Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
}
