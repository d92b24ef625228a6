/*
 * Typed result container for check-ins, tagged with the CHECKIN resource, which declares no fields
 * and adds only a Parcel constructor and CREATOR to BaseResult.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The equality check takes in BaseResult's fields, as this class declares none of its own.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ApiResource(Resource.CHECKIN)
public class CheckInResult extends BaseResult<CheckIn> {

    public CheckInResult() {
    }

    /**
     * Reading is left wholly to the BaseResult(Parcel) constructor; CREATOR below is the entry
     * point that calls it when a parcel is unpacked.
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
