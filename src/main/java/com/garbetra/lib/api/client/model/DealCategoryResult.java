/*
 * Binds the deal-category resource to a result whose category list and Parcel reading come from
 * BaseCategoryResult. The class adds only what Android needs to rebuild a DealCategoryResult, not
 * its parent type, from a Parcel.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;

/**
 * Result type for the deal-category resource, with Category as its payload.
 */
@ApiResource(Resource.DEAL_CATEGORY)
public class DealCategoryResult extends BaseCategoryResult<Category> {

    /**
     * Android finds this static field by name when it unparcels the object, so it must keep the
     * name CREATOR.
     */
    public static final Parcelable.Creator<DealCategoryResult> CREATOR = new Parcelable.Creator<DealCategoryResult>() {
        @Override
        public DealCategoryResult createFromParcel(Parcel source) {
            return new DealCategoryResult(source);
        }

        @Override
        public DealCategoryResult[] newArray(int size) {
            return new DealCategoryResult[size];
        }
    };

    public DealCategoryResult() {
    }

    /**
     * Only CREATOR calls this; all reading is done by the parent's Parcel constructor.
     */
    private DealCategoryResult(Parcel in) {
        super(in);
    }

}
