/*
 * Holds one module's feature switches and image count. Jackson fills it from the API response, and
 * Android components pass it along as a Parcelable. Lombok's @Data supplies the getters, such as
 * isDeal and isReview, that ModuleConfResult reads. A Parcel carries no field names, so the parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.deserializer.BooleanDeserializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

import lombok.Data;

@Data
public class ModuleConf implements Parcelable {

    /**
     * Each boolean field goes through BooleanDeserializer, while images and general use Jackson's
     * default handling.
     */
    @JsonProperty
    @JsonDeserialize(using = BooleanDeserializer.class)
    private boolean detail;

    @JsonProperty
    private int images;

    @JsonProperty
    @JsonDeserialize(using = BooleanDeserializer.class)
    private boolean backlink;

    @JsonProperty
    @JsonDeserialize(using = BooleanDeserializer.class)
    private boolean deal;

    @JsonProperty
    @JsonDeserialize(using = BooleanDeserializer.class)
    private boolean sms;

    @JsonProperty
    @JsonDeserialize(using = BooleanDeserializer.class)
    private boolean call;

    @JsonProperty
    @JsonDeserialize(using = BooleanDeserializer.class)
    private boolean review;

    @JsonProperty
    private List<String> general;

    public ModuleConf() {
    }

    /**
     * Booleans travel as ints, and only the value 1 reads back as true.
     */
    private ModuleConf(Parcel in) {
        detail = in.readInt() == 1;
        images = in.readInt();
        backlink = in.readInt() == 1;
        deal = in.readInt() == 1;
        sms = in.readInt() == 1;
        call = in.readInt() == 1;
        review = in.readInt() == 1;
        // A list that writeList wrote as null comes back as null here.
        general = in.readArrayList(String.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(detail ? 1 : 0);
        dest.writeInt(images);
        dest.writeInt(backlink ? 1 : 0);
        dest.writeInt(deal ? 1 : 0);
        dest.writeInt(sms ? 1 : 0);
        dest.writeInt(call ? 1 : 0);
        dest.writeInt(review ? 1 : 0);
        // Must stay last to match the read order in the parcel constructor.
        dest.writeList(general);
    }

    public static Creator<ModuleConf> CREATOR = new Creator<ModuleConf>() {
        @Override
        public ModuleConf createFromParcel(Parcel source) {
            return new ModuleConf(source);
        }

        @Override
        public ModuleConf[] newArray(int size) {
            return new ModuleConf[size];
        }
    };
}
