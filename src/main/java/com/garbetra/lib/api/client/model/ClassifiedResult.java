/*
 * Binds the classified resource, through ApiResource, to BaseResult with Classified items;
 * BaseResult writes and reads the whole Parcel layout.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;

/**
 * Result type for the classified resource, with Classified as its payload.
 */
@ApiResource(Resource.CLASSIFIED)
public class ClassifiedResult extends BaseResult<Classified> {

    public static final Parcelable.Creator<ClassifiedResult> CREATOR = new Parcelable.Creator<ClassifiedResult>() {
        @Override
        public ClassifiedResult createFromParcel(Parcel source) {
            return new ClassifiedResult(source);
        }

        @Override
        public ClassifiedResult[] newArray(int size) {
            return new ClassifiedResult[size];
        }
    };

    /**
     * Public no-argument constructor, so Jackson can create the result before filling it.
     */
    public ClassifiedResult() {
    }

    /**
     * getClass() in BaseResult is ClassifiedResult here, so the results list is read with this
     * class's loader.
     */
    private ClassifiedResult(Parcel in) {
        super(in);
    }

}
