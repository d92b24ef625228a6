/*
 * Binds the review resource to a result whose list of Review items comes from BaseResult. The
 * class adds only what Android needs to rebuild a ReviewResult, not its parent type, from a
 * Parcel.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;

/**
 * Result type for the review resource, with Review as its payload.
 */
@ApiResource(Resource.REVIEW)
public class ReviewResult extends BaseResult<Review> {

    public static final Parcelable.Creator<ReviewResult> CREATOR = new Parcelable.Creator<ReviewResult>() {
        @Override
        public ReviewResult createFromParcel(Parcel source) {
            return new ReviewResult(source);
        }

        @Override
        public ReviewResult[] newArray(int size) {
            return new ReviewResult[size];
        }
    };

    public ReviewResult() {
    }

    /**
     * Only CREATOR calls this; the parent's Parcel constructor does all the reading.
     */
    private ReviewResult(Parcel in) {
        super(in);
    }

}
