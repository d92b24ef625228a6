/*
 * Binds the deal resource to a result whose list of Deal items comes from BaseResult. The class
 * adds only what Android needs to rebuild a DealResult, not its parent type, from a Parcel.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;

/**
 * Result type for the deal resource, with Deal as its payload.
 */
@ApiResource(Resource.DEAL)
public class DealResult extends BaseResult<Deal> {

    public static final Parcelable.Creator<DealResult> CREATOR = new Parcelable.Creator<DealResult>() {
        @Override
        public DealResult createFromParcel(Parcel source) {
            return new DealResult(source);
        }

        @Override
        public DealResult[] newArray(int size) {
            return new DealResult[size];
        }
    };

    public DealResult() {
    }

    /**
     * Only CREATOR calls this; the parent's Parcel constructor does all the reading.
     */
    private DealResult(Parcel in) {
        super(in);
    }

}
