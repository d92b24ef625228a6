/*
 * Response model for the sign-up resource, whose results hold Account objects. Lombok's @Data adds
 * generated methods on top of BaseResult, and BaseResult's constructor, reached through CREATOR,
 * does all the parcel reading.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;

import lombok.Data;

@Data
@ApiResource(Resource.SIGN_UP)
public class SignUpResult extends BaseResult<Account> {

    public static final Parcelable.Creator<SignUpResult> CREATOR = new Parcelable.Creator<SignUpResult>() {
        public SignUpResult createFromParcel(Parcel source) {
            return new SignUpResult(source);
        }

        public SignUpResult[] newArray(int size) {
            return new SignUpResult[size];
        }
    };

    public SignUpResult() {
    }

    private SignUpResult(Parcel in) {
        super(in);
    }
}
