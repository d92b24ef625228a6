package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;

/**
 * Result type for the deal-redeem resource, with DealRedeem as its payload.
 */
@ApiResource(Resource.DEAL_REDEEM)
public class DealRedeemResult extends BaseResult<DealRedeem> {

    public static final Parcelable.Creator<DealRedeemResult> CREATOR = new Parcelable.Creator<DealRedeemResult>() {
        @Override
        public DealRedeemResult createFromParcel(Parcel source) {
            return new DealRedeemResult(source);
        }

        @Override
        public DealRedeemResult[] newArray(int size) {
            return new DealRedeemResult[size];
        }
    };

    /**
     * Jackson needs this no-argument constructor.
     */
    public DealRedeemResult() {
    }

    /**
     * Restored entirely by BaseResult.
     */
    private DealRedeemResult(Parcel in) {
        super(in);
    }

    /**
     * The redeem of the answer: its first item.
     */
    public DealRedeem getResult() {
        // Expects at least one item; get(0) on an empty list throws.
        return getResults().get(0);
    }

}
