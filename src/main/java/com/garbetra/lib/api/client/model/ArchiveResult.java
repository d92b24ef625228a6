/*
 * Result for the BLOG_ARCHIVE resource, carrying an Archive payload. The private Parcel
 * constructor used by CREATOR passes straight to BaseResult.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;

@ApiResource(Resource.BLOG_ARCHIVE)
public class ArchiveResult extends BaseResult<Archive> {

    public static final Parcelable.Creator<ArchiveResult> CREATOR = new Parcelable.Creator<ArchiveResult>() {
        @Override
        public ArchiveResult createFromParcel(Parcel source) {
            return new ArchiveResult(source);
        }

        @Override
        public ArchiveResult[] newArray(int size) {
            return new ArchiveResult[size];
        }
    };

    public ArchiveResult() {
    }

    private ArchiveResult(Parcel in) {
        super(in);
    }

}
