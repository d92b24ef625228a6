package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The equality check looks only at this class's own fields, and none are declared, so any two
 * results compare equal whatever their items hold.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ApiResource(Resource.CHECKIN)
public class CheckInResult extends BaseResult<CheckIn> {

    public CheckInResult() {
    }

    /**
     * Used only by CREATOR; BaseResult reads the shared parcel layout.
     */
    private CheckInResult(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<CheckInResult> CREATOR = new Parcelable.Creator<CheckInResult>() {

        @Override
        public CheckInResult createFromParcel(Parcel parcel) {
            return new CheckInResult(parcel);
        }

        @Override
        public CheckInResult[] newArray(int size) {
            return new CheckInResult[size];
        }
    };
}
