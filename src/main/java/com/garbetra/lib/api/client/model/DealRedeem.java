/*
 * Holds the one redeem code the server answers with when a deal is redeemed. Jackson fills it from
 * the redeem_code key, Lombok's @Data adds the accessors, equals and hashCode, and the Parcel form
 * is that single string.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * The answer to a deal redeem: the code the account shows to claim the deal.
 */
@Data
public class DealRedeem implements Parcelable {

    @JsonProperty("redeem_code")
    private String redeemCode;

    public DealRedeem() {
    }

    /**
     * Reads the one string that writeToParcel writes; a null code comes back as null.
     */
    private DealRedeem(Parcel in) {
        redeemCode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(redeemCode);
    }

    /**
     * Android looks this field up by name to rebuild the object from a Parcel.
     */
    public static Parcelable.Creator<DealRedeem> CREATOR = new Parcelable.Creator<DealRedeem>() {
        public DealRedeem createFromParcel(Parcel in) {
            return new DealRedeem(in);
        }

        public DealRedeem[] newArray(int size) {
            return new DealRedeem[size];
        }
    };
}
