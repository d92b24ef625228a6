/*
 * Result type for the ADD_REVIEW resource with an untyped Object payload. Unparcelling goes
 * through CREATOR to the private constructor, which hands everything to BaseResult.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;

@ApiResource(Resource.ADD_REVIEW)
public class AddReviewResult extends BaseResult<Object> {

    public static final Parcelable.Creator<AddReviewResult> CREATOR = new Parcelable.Creator<AddReviewResult>() {
        public AddReviewResult createFromParcel(Parcel source) {
            return new AddReviewResult(source);
        }

        public AddReviewResult[] newArray(int size) {
            return new AddReviewResult[size];
        }
    };

    public AddReviewResult() {
    }

    private AddReviewResult(Parcel in) {
        super(in);
    }

}
