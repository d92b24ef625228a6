/*
 * Result type tagged with the ADD_COMMENT resource, with an untyped Object payload. Its CREATOR
 * rebuilds instances from a Parcel through the private constructor, which leaves all the reading
 * to BaseResult's Parcel constructor.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;

@ApiResource(Resource.ADD_COMMENT)
public class AddBlogCommentResult extends BaseResult<Object> {

    public static final Parcelable.Creator<AddBlogCommentResult> CREATOR = new Parcelable.Creator<AddBlogCommentResult>() {
        public AddBlogCommentResult createFromParcel(Parcel source) {
            return new AddBlogCommentResult(source);
        }

        public AddBlogCommentResult[] newArray(int size) {
            return new AddBlogCommentResult[size];
        }
    };

    public AddBlogCommentResult() {
    }

    private AddBlogCommentResult(Parcel in) {
        super(in);
    }

}
