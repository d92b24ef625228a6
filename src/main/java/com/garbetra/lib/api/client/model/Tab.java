package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * A section of the app from the configuration's tab bar: link is one of the Navigations values,
 * label its title. A plain bean, as ConfigurationManager writes and reads it back as JSON.
 */
@Data
public class Tab implements Parcelable, Serializable {

    /**
     * Fixed so stored tabs stay readable after compatible changes; changing it breaks reading
     * older copies.
     */
    private static final long serialVersionUID = 1L;

    @JsonProperty("link")
    private String link;

    @JsonProperty("label")
    private String label;

    public Tab() {
    }

    /**
     * Reads link, then label, as writeToParcel writes them.
     */
    private Tab(Parcel in) {
        link = in.readString();
        label = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(link);
        dest.writeString(label);
    }

    public static Parcelable.Creator<Tab> CREATOR = new Parcelable.Creator<Tab>() {
        public Tab createFromParcel(Parcel in) {
            return new Tab(in);
        }

        public Tab[] newArray(int size) {
            return new Tab[size];
        }
    };
}
