/*
 * Response model for the password recovery resource, typed with itself as the result element.
 * BaseResult does all the parcel reading, and CREATOR lets Android rebuild instances from a
 * Parcel.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;

@ApiResource(Resource.RECOVER_PASSWORD)
public class RecoverPasswordResult extends BaseResult<RecoverPasswordResult> {

    public static final Parcelable.Creator<RecoverPasswordResult> CREATOR = new Parcelable.Creator<RecoverPasswordResult>() {
        public RecoverPasswordResult createFromParcel(Parcel source) {
            return new RecoverPasswordResult(source);
        }

        public RecoverPasswordResult[] newArray(int size) {
            return new RecoverPasswordResult[size];
        }
    };

    public RecoverPasswordResult() {
    }

    /**
     * Private so parcels are unpacked only through CREATOR.
     */
    private RecoverPasswordResult(Parcel in) {
        super(in);
    }
}
