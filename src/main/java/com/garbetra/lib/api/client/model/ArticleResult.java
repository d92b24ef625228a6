/*
 * Binds the article resource, through ApiResource, to BaseResult with Article items; BaseResult
 * alone parcels the envelope fields and the results list.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;

/**
 * Result type for the article resource, with Article as its payload.
 */
@ApiResource(Resource.ARTICLE)
public class ArticleResult extends BaseResult<Article> {

    public static final Parcelable.Creator<ArticleResult> CREATOR = new Parcelable.Creator<ArticleResult>() {
        @Override
        public ArticleResult createFromParcel(Parcel source) {
            return new ArticleResult(source);
        }

        @Override
        public ArticleResult[] newArray(int size) {
            return new ArticleResult[size];
        }
    };

    public ArticleResult() {
    }

    /**
     * BaseResult reads the items with the loader of this class, because getClass() is
     * ArticleResult here.
     */
    private ArticleResult(Parcel in) {
        super(in);
    }

}
