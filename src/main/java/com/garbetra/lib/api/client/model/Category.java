package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * A category of a module. A category with sub-categories (totalSubs > 0) opens their list;
 * viewAll marks the client-made row that shows all the items of its parent.
 */
@Data
public class Category implements Parcelable {

    @JsonProperty("id")
    private long id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("active_items")
    private int activeItems;

    @JsonProperty("total_subs")
    private int totalSubs;

    /**
     * Has no JsonProperty because the client sets it on rows it makes. It survives parcelling as
     * one byte.
     */
    private boolean viewAll;

    public Category() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    private Category(Parcel in) {
        id = in.readLong();
        name = in.readString();
        activeItems = in.readInt();
        totalSubs = in.readInt();
        // 1 is true, anything else false.
        viewAll = in.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(activeItems);
        dest.writeInt(totalSubs);
        dest.writeByte((byte) (viewAll ? 1 : 0));
    }

    public static Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
