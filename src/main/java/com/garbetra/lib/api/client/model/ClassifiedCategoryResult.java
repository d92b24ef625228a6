/*
 * Binds the classified-category resource, through ApiResource, to a category result of Category
 * items. It adds only the CREATOR and two constructors, and the superclass handles the parcel
 * data.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;

/**
 * Result type for the classified-category resource, with Category as its payload.
 */
@ApiResource(Resource.CLASSIFIED_CATEGORY)
public class ClassifiedCategoryResult extends BaseCategoryResult<Category> {

    public static final Parcelable.Creator<ClassifiedCategoryResult> CREATOR = new Parcelable.Creator<ClassifiedCategoryResult>() {
        @Override
        public ClassifiedCategoryResult createFromParcel(Parcel source) {
            return new ClassifiedCategoryResult(source);
        }

        @Override
        public ClassifiedCategoryResult[] newArray(int size) {
            return new ClassifiedCategoryResult[size];
        }
    };

    public ClassifiedCategoryResult() {
    }

    /**
     * This constructor is private, so unparcelling goes through CREATOR, and super(in) does all
     * the reading.
     */
    private ClassifiedCategoryResult(Parcel in) {
        super(in);
    }

}
