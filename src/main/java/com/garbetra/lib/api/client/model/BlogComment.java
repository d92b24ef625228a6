/*
 * One blog comment with its author account and nested replies of the same type, so a thread forms
 * a tree. Jackson fills the fields from JSON, and the Parcelable code writes and reads them in one
 * fixed order, recursing into each reply.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.deserializer.DateTimeDeserializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class BlogComment implements Parcelable {

    public static Parcelable.Creator<BlogComment> CREATOR = new Parcelable.Creator<BlogComment>() {
        @Override
        public BlogComment createFromParcel(Parcel source) {
            return new BlogComment(source);
        }

        @Override
        public BlogComment[] newArray(int size) {
            return new BlogComment[size];
        }
    };

    /**
     * These ids are primitives, so an id or post_id missing from the JSON stays 0.
     */
    @JsonProperty(value = "id")
    private long id;

    @JsonProperty(value = "post_id")
    private long postId;

    @JsonProperty(value = "added")
    @JsonDeserialize(using = DateTimeDeserializer.class)
    private Date added;

    @JsonProperty(value = "description")
    private String description;

    @JsonProperty(value = "account")
    private Account account;

    @JsonProperty(value = "replies")
    private List<BlogComment> replies;

    public BlogComment() {
    }

    private BlogComment(Parcel in) {
        this.id = in.readLong();
        this.postId = in.readLong();
        this.added = (Date) in.readSerializable();
        this.description = in.readString();
        this.account = in.readParcelable(Account.class.getClassLoader());
        // writeList stores each reply with its class name, so this loader must be able to see
        // BlogComment to rebuild the replies. A null list comes back as null.
        this.replies = in.readArrayList(BlogComment.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.postId);
        dest.writeSerializable(this.added);
        dest.writeString(this.description);
        dest.writeParcelable(this.account, flags);
        dest.writeList(this.replies);
    }
}
