/*
 * Holds the about section's image, text, email, phone and website, which Jackson fills from the
 * keys named in @JsonProperty, and passes them between components as a Parcelable. The Parcel form
 * is five strings, and any of them may be null.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * The about section of the configuration. A plain bean, as ConfigurationManager writes and reads
 * it back as JSON.
 */
@Data
public class About implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("image")
    private String image;

    @JsonProperty("text")
    private String text;

    @JsonProperty("email")
    private String email;

    @JsonProperty("phone")
    private String phone;

    @JsonProperty("website")
    private String website;

    public About() {
    }

    /**
     * Reads the strings in writeToParcel's order, from image to website; a field added to one
     * method but not at the same place in the other shifts every later value.
     */
    private About(Parcel in) {
        image = in.readString();
        text = in.readString();
        email = in.readString();
        phone = in.readString();
        website = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeString(text);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(website);
    }

    public static Parcelable.Creator<About> CREATOR = new Parcelable.Creator<About>() {
        public About createFromParcel(Parcel in) {
            return new About(in);
        }

        public About[] newArray(int size) {
            return new About[size];
        }
    };
}
