/*
 * Binds the login resource to a result whose list of Account items comes from BaseResult. The
 * class adds only what Android needs to rebuild a LoginResult, not its parent type, from a Parcel.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;

/**
 * Result type for the login resource, with Account as its payload.
 */
@ApiResource(Resource.LOGIN)
public class LoginResult extends BaseResult<Account> {

    public static final Parcelable.Creator<LoginResult> CREATOR = new Parcelable.Creator<LoginResult>() {
        @Override
        public LoginResult createFromParcel(Parcel source) {
            return new LoginResult(source);
        }

        @Override
        public LoginResult[] newArray(int size) {
            return new LoginResult[size];
        }
    };

    public LoginResult() {
    }

    /**
     * Only CREATOR calls this; the parent's Parcel constructor does all the reading.
     */
    private LoginResult(Parcel in) {
        super(in);
    }

}
