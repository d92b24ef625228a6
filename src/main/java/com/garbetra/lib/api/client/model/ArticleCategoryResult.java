/*
 * Binds the article-category resource, through ApiResource, to a category result whose items are
 * Category objects. Reading and writing the parcel are inherited; this class adds only the CREATOR
 * and constructors that delegate.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;

/**
 * Result type for the article-category resource, with Category as its payload.
 */
@ApiResource(Resource.ARTICLE_CATEGORY)
public class ArticleCategoryResult extends BaseCategoryResult<Category> {

    /**
     * Parcel uses this Creator to rebuild an ArticleCategoryResult through its own constructor
     * rather than a superclass one.
     */
    public static final Parcelable.Creator<ArticleCategoryResult> CREATOR = new Parcelable.Creator<ArticleCategoryResult>() {
        @Override
        public ArticleCategoryResult createFromParcel(Parcel source) {
            return new ArticleCategoryResult(source);
        }

        @Override
        public ArticleCategoryResult[] newArray(int size) {
            return new ArticleCategoryResult[size];
        }
    };

    public ArticleCategoryResult() {
    }

    private ArticleCategoryResult(Parcel in) {
        super(in);
    }

}
