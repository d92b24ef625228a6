/*
 * Result type for the ADD_CHECKIN resource with an untyped payload, parcelled entirely by
 * BaseResult. Lombok generates equals and hashCode with callSuper=false. Because the class has no
 * instance fields of its own, these methods ignore BaseResult's state.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper=false)
@ApiResource(Resource.ADD_CHECKIN)
public class AddCheckInResult extends BaseResult<Object> {

    public static final Parcelable.Creator<AddCheckInResult> CREATOR = new Parcelable.Creator<AddCheckInResult>() {
        public AddCheckInResult createFromParcel(Parcel source) {
            return new AddCheckInResult(source);
        }

        public AddCheckInResult[] newArray(int size) {
            return new AddCheckInResult[size];
        }
    };

    public AddCheckInResult() {
    }

    private AddCheckInResult(Parcel in) {
        super(in);
    }

}
