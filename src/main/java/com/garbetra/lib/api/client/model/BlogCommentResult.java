/*
 * Result for the BLOG_COMMENT resource, typed with BlogComment. CREATOR rebuilds it through the
 * private constructor, and BaseResult does all the Parcel reading.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;

@ApiResource(Resource.BLOG_COMMENT)
public class BlogCommentResult extends BaseResult<BlogComment> {

    public static final Parcelable.Creator<BlogCommentResult> CREATOR = new Parcelable.Creator<BlogCommentResult>() {
        @Override
        public BlogCommentResult createFromParcel(Parcel source) {
            return new BlogCommentResult(source);
        }

        @Override
        public BlogCommentResult[] newArray(int size) {
            return new BlogCommentResult[size];
        }
    };

    public BlogCommentResult() {
    }

    private BlogCommentResult(Parcel in) {
        super(in);
    }

}
