package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.deserializer.BooleanDeserializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

import lombok.Data;

/**
 * The envelope of every API answer: a success flag, a message, the paging counts and the items.
 * Subclasses bind T, carry their own ApiResource and add no fields, so the Parcel layout is
 * written and read here only.
 */
@Data
public class BaseResult<T> implements Parcelable {

    /**
     * Read with BooleanDeserializer: "y", "1" and JSON true all count, and null or a missing value
     * is false.
     */
    @JsonProperty("success")
    @JsonDeserialize(using = BooleanDeserializer.class)
    private boolean success;

    @JsonProperty("message")
    private String message;

    /**
     * Plain ints, so a count missing from the answer stays 0.
     */
    @JsonProperty("total_results")
    private int totalResults;

    @JsonProperty("total_pages")
    private int totalPages;

    @JsonProperty("results_per_page")
    private int resultsPerPage;

    @JsonProperty("results")
    private List<T> results;

    public BaseResult() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; the items are rebuilt with the loader of
     * the concrete result class.
     */
    protected BaseResult(Parcel in) {
        // One byte: 1 is true, anything else false.
        success = in.readByte() == 1;
        message = in.readString();
        totalResults = in.readInt();
        totalPages = in.readInt();
        resultsPerPage = in.readInt();
        // getClass() is the concrete result class, so the items resolve through the loader that
        // loaded it.
        results = in.readArrayList(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeString(message);
        dest.writeInt(totalResults);
        dest.writeInt(totalPages);
        dest.writeInt(resultsPerPage);
        // Each item is written with its class name. A null list reads back as null.
        dest.writeList(results);
    }
}
