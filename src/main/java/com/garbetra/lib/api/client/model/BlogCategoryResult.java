/*
 * Result for the BLOG_CATEGORY resource, typed with plain Category. findByResource has no case for
 * it, and the Parcel constructor reached from CREATOR defers to BaseCategoryResult.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;

@ApiResource(Resource.BLOG_CATEGORY)
public class BlogCategoryResult extends BaseCategoryResult<Category> {

    public static final Parcelable.Creator<BlogCategoryResult> CREATOR = new Parcelable.Creator<BlogCategoryResult>() {
        public BlogCategoryResult createFromParcel(Parcel source) {
            return new BlogCategoryResult(source);
        }

        public BlogCategoryResult[] newArray(int size) {
            return new BlogCategoryResult[size];
        }
    };

    public BlogCategoryResult() {
    }

    private BlogCategoryResult(Parcel parcel) {
        super(parcel);
    }
}
