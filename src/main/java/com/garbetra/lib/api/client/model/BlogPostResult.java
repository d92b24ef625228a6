/*
 * Typed result container for blog posts, tagged with the BLOG resource, which adds only a Parcel
 * constructor and CREATOR to BaseResult.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;

@ApiResource(Resource.BLOG)
public class BlogPostResult extends BaseResult<BlogPost> {

    public BlogPostResult() {
    }

    /**
     * Reading is left wholly to the BaseResult(Parcel) constructor, as this class declares no
     * fields.
     */
    private BlogPostResult(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<BlogPostResult> CREATOR = new Parcelable.Creator<BlogPostResult>() {

        @Override
        public BlogPostResult createFromParcel(Parcel parcel) {
            return new BlogPostResult(parcel);
        }

        @Override
        public BlogPostResult[] newArray(int size) {
            return new BlogPostResult[size];
        }
    };
}
