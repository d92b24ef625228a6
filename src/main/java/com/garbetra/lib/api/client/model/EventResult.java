package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;

/**
 * Result type for the event resource, with Event as its payload.
 */
@ApiResource(Resource.EVENT)
public class EventResult extends BaseResult<Event> {

    /**
     * Its own CREATOR makes unparcelling rebuild this subclass and its resource.
     */
    public static final Parcelable.Creator<EventResult> CREATOR = new Parcelable.Creator<EventResult>() {
        @Override
        public EventResult createFromParcel(Parcel source) {
            return new EventResult(source);
        }

        @Override
        public EventResult[] newArray(int size) {
            return new EventResult[size];
        }
    };

    /**
     * Jackson builds results through this no-argument constructor.
     */
    public EventResult() {
    }

    /**
     * Restored entirely by BaseResult.
     */
    private EventResult(Parcel in) {
        super(in);
    }

}
