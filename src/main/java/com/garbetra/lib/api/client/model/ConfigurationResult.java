/*
 * Types the configuration endpoint's response as a BaseResult whose payload is a Configuration,
 * and @ApiResource ties the class to Resource.EDIRECTORY_CONF. The class adds no fields: the
 * private constructor delegates unparceling to BaseResult, and CREATOR gives Android the factory
 * it needs to rebuild instances.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;

@ApiResource(Resource.EDIRECTORY_CONF)
public class ConfigurationResult extends BaseResult<Configuration> {

    public static final Parcelable.Creator<ConfigurationResult> CREATOR = new Parcelable.Creator<ConfigurationResult>() {

        @Override
        public ConfigurationResult createFromParcel(Parcel parcel) {
            return new ConfigurationResult(parcel);
        }

        @Override
        public ConfigurationResult[] newArray(int i) {
            return new ConfigurationResult[i];
        }
    };


    public ConfigurationResult() {
    }


    private ConfigurationResult(Parcel parcel) {
        super(parcel);
    }


}
