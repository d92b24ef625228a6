/*
 * Blog archive data: an array of years plus nested integer-keyed maps. Jackson binds it from JSON,
 * and it passes between Android components as a Parcelable.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.LinkedHashMap;

import lombok.Data;

@Data
public class Archive implements Parcelable {

    public static Parcelable.Creator<Archive> CREATOR = new Parcelable.Creator<Archive>() {
        @Override
        public Archive createFromParcel(Parcel source) {
            return new Archive(source);
        }

        @Override
        public Archive[] newArray(int size) {
            return new Archive[size];
        }
    };

    @JsonProperty(value = "years")
    private Integer[] years;

    @JsonProperty(value = "months")
    private LinkedHashMap<Integer, LinkedHashMap<Integer, Integer>> months;

    public Archive() {
    }

    private Archive(Parcel in) {
        // readArray returns an Object[], so it needs copying
        Object[] yearValues = in.readArray(Integer.class.getClassLoader());
        // A null array is written as such and read back as null, so it stays null rather than
        // being copied.
        this.years = yearValues == null ? null : Arrays.copyOf(yearValues, yearValues.length, Integer[].class);
        // Serialized whole, so the inner maps come back as LinkedHashMaps and both orders are kept.
        this.months = (LinkedHashMap<Integer, LinkedHashMap<Integer, Integer>>) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: the years array first, then the map as
        // one serialized object.
        dest.writeArray(this.years);
        dest.writeSerializable(this.months);
    }
}
