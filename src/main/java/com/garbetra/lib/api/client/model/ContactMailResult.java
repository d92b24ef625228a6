/*
 * Types the response of Resource.CONTACT_MAIL as a BaseResult parameterized with ContactMailResult
 * itself, adding no fields of its own. The private constructor forwards unparceling to
 * BaseResult's Parcel constructor, and CREATOR is the factory Android uses to rebuild instances.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;

@ApiResource(Resource.CONTACT_MAIL)
public class ContactMailResult extends BaseResult<ContactMailResult> {

    public static final Parcelable.Creator<ContactMailResult> CREATOR = new Parcelable.Creator<ContactMailResult>() {

        @Override
        public ContactMailResult createFromParcel(Parcel parcel) {
            return new ContactMailResult(parcel);
        }

        @Override
        public ContactMailResult[] newArray(int i) {
            return new ContactMailResult[i];
        }
    };


    public ContactMailResult() {
    }


    private ContactMailResult(Parcel parcel) {
        super(parcel);
    }

}
