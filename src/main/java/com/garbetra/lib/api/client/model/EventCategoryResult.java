package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;

/**
 * Result type for the event-category resource, with Category as its payload.
 */
@ApiResource(Resource.EVENT_CATEGORY)
public class EventCategoryResult extends BaseCategoryResult<Category> {

    /**
     * Declaring CREATOR here makes unparcelling yield an EventCategoryResult, not the base
     * category result.
     */
    public static final Parcelable.Creator<EventCategoryResult> CREATOR = new Parcelable.Creator<EventCategoryResult>() {
        @Override
        public EventCategoryResult createFromParcel(Parcel source) {
            return new EventCategoryResult(source);
        }

        @Override
        public EventCategoryResult[] newArray(int size) {
            return new EventCategoryResult[size];
        }
    };

    /**
     * Jackson builds results through this no-argument constructor.
     */
    public EventCategoryResult() {
    }

    /**
     * Restored entirely by BaseCategoryResult.
     */
    private EventCategoryResult(Parcel in) {
        super(in);
    }

}
