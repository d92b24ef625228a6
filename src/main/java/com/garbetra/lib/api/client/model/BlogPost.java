/*
 * Holds one blog post as filled from JSON by Jackson and carried between Android components as a
 * Parcelable. Jackson sets each field through its @JsonProperty key, while the private Parcel
 * constructor and writeToParcel copy the same nine fields in one fixed order, with CREATOR as the
 * entry point for unpacking. As a Module it reports level 0, a null level fields map and three
 * supported sort orders.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.constant.OrderBy;
import com.garbetra.lib.api.client.deserializer.SimpleDateDeserializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class BlogPost extends Module {

    @JsonProperty("id")
    private long id;

    @JsonProperty("imageurl")
    private String imageUrl;

    @JsonProperty("entered")
    @JsonDeserialize(using = SimpleDateDeserializer.class)
    private Date entered;

    @JsonProperty("title")
    private String title;

    /**
     * The JSON key "abstract" is a Java reserved word, so its value lands in a field named
     * summary.
     */
    @JsonProperty("abstract")
    private String summary;

    @JsonProperty("content")
    private String content;

    @JsonProperty("total_comments")
    private int totalComments;

    @JsonProperty("categories")
    private ArrayList<Category> categories;

    @JsonProperty("friendly_url")
    private String friendlyUrl;

    /**
     * Must read in exactly the order writeToParcel writes (id, imageUrl, entered, title, summary,
     * content, totalComments, categories, friendlyUrl); any mismatch shifts every later value.
     */
    private BlogPost(Parcel in) {
        id = in.readLong();
        imageUrl = in.readString();
        entered = (Date) in.readSerializable();
        title = in.readString();
        summary = in.readString();
        content = in.readString();
        totalComments = in.readInt();
        // Category's class loader lets the Parcel rebuild the list elements that writeList stored.
        categories = in.readArrayList(Category.class.getClassLoader());
        friendlyUrl = in.readString();
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public Map<String, String> getLevelFieldsMap() {
        return null;
    }

    @Override
    public OrderBy[] getSortSupported() {
        // A new array is built on each call, so a caller that changes the returned one does not
        // affect later calls.
        return new OrderBy[]{OrderBy.PublicationDate, OrderBy.Alphabetically, OrderBy.Popular};
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(imageUrl);
        dest.writeSerializable(entered);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(content);
        dest.writeInt(totalComments);
        dest.writeList(categories);
        dest.writeString(friendlyUrl);
    }

    public static Parcelable.Creator<BlogPost> CREATOR = new Parcelable.Creator<BlogPost>() {
        public BlogPost createFromParcel(Parcel in) {
            return new BlogPost(in);
        }

        public BlogPost[] newArray(int size) {
            return new BlogPost[size];
        }
    };
}
