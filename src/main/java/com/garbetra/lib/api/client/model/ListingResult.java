/*
 * Binds the listing resource to a result whose list of Listing items comes from BaseResult. The
 * class adds only what Android needs to rebuild a ListingResult, not its parent type, from a
 * Parcel.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;

/**
 * Result type for the listing resource, with Listing as its payload.
 */
@ApiResource(Resource.LISTING)
public class ListingResult extends BaseResult<Listing> {

    public static final Parcelable.Creator<ListingResult> CREATOR = new Parcelable.Creator<ListingResult>() {
        @Override
        public ListingResult createFromParcel(Parcel source) {
            return new ListingResult(source);
        }

        @Override
        public ListingResult[] newArray(int size) {
            return new ListingResult[size];
        }
    };

    public ListingResult() {
    }

    /**
     * Only CREATOR calls this; the parent's Parcel constructor does all the reading.
     */
    private ListingResult(Parcel in) {
        super(in);
    }

}
