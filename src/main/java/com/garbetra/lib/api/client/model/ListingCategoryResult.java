/*
 * Binds the listing-category resource to a result whose category list and Parcel reading come from
 * BaseCategoryResult. The class adds only what Android needs to rebuild a ListingCategoryResult,
 * not its parent type, from a Parcel.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;

/**
 * Result type for the listing-category resource, with Category as its payload.
 */
@ApiResource(Resource.LISTING_CATEGORY)
public class ListingCategoryResult extends BaseCategoryResult<Category> {

    /**
     * Android finds this static field by name when it unparcels the object.
     */
    public static final Parcelable.Creator<ListingCategoryResult> CREATOR = new Parcelable.Creator<ListingCategoryResult>() {
        @Override
        public ListingCategoryResult createFromParcel(Parcel source) {
            return new ListingCategoryResult(source);
        }

        @Override
        public ListingCategoryResult[] newArray(int size) {
            return new ListingCategoryResult[size];
        }
    };

    public ListingCategoryResult() {
    }

    /**
     * Only CREATOR calls this; the parent constructor does all the reading.
     */
    private ListingCategoryResult(Parcel in) {
        super(in);
    }

}
