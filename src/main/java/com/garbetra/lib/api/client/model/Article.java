/*
 * Describes an article for three consumers: Jackson maps the keys named in @JsonProperty, ORMLite
 * persists only the @DatabaseField columns under the id key, and the Parcelable pair copies every
 * field. Gallery, content and categories have no column, so an article read back from the table
 * has them null. The two Module overrides give the fields a level may hide and the sort orders on
 * offer.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.constant.OrderBy;
import com.garbetra.lib.api.client.deserializer.SimpleDateDeserializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.collect.ImmutableMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import lombok.Data;

/**
 * An article. Jackson fills it from the article resource, ORMLite keeps the columns its list row
 * shows when it is a favourite (the table and the totalReviews and summary columns are the ones
 * Database's upgrade alters), and it travels between components as a Parcelable.
 */
@Data
@DatabaseTable(tableName = "articles")
public class Article extends Module {

    /**
     * ModuleConf.general keys of the fields a level may hide.
     */
    private static final Map<String, String> LEVEL_FIELDS = ImmutableMap.of(
            "author", "author",
            "abstract", "summary",
            "content", "content");

    /**
     * The server id is also the primary key, so the table holds at most one row per article.
     */
    @DatabaseField(id = true)
    @JsonProperty("id")
    private long id;

    @DatabaseField
    @JsonProperty("title")
    private String title;

    @DatabaseField
    @JsonProperty("level")
    private int level;

    @DatabaseField
    @JsonProperty("imageurl")
    private String imageUrl;

    @JsonProperty("gallery")
    private ArrayList<Photo> gallery;

    @DatabaseField
    @JsonProperty("author")
    private String author;

    /**
     * SimpleDateDeserializer keeps only the day; missing or unparsable text leaves the date null.
     */
    @DatabaseField
    @JsonProperty("publication_date")
    @JsonDeserialize(using = SimpleDateDeserializer.class)
    private Date publicationDate;

    /**
     * The JSON key abstract is a Java keyword, hence the field name summary, which is also the
     * value LEVEL_FIELDS maps abstract to.
     */
    @DatabaseField
    @JsonProperty("abstract")
    private String summary;

    @JsonProperty("content")
    private String content;

    @DatabaseField
    @JsonProperty("rating")
    private float rating;

    @DatabaseField
    @JsonProperty("total_reviews")
    private int totalReviews;

    @JsonProperty("categories")
    private ArrayList<Category> categories;

    @DatabaseField
    @JsonProperty("friendly_url")
    private String friendlyUrl;

    public Article() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    private Article(Parcel in) {
        id = in.readLong();
        title = in.readString();
        level = in.readInt();
        imageUrl = in.readString();
        // Photo's loader lets the list elements be rebuilt; a null gallery written by writeList
        // comes back as null.
        gallery = in.readArrayList(Photo.class.getClassLoader());
        author = in.readString();
        // writeSerializable accepts null, so an article without a publication date round-trips
        // with none.
        publicationDate = (Date) in.readSerializable();
        summary = in.readString();
        content = in.readString();
        rating = in.readFloat();
        totalReviews = in.readInt();
        categories = in.readArrayList(Category.class.getClassLoader());
        friendlyUrl = in.readString();
    }

    @Override
    public Map<String, String> getLevelFieldsMap() {
        return LEVEL_FIELDS;
    }

    @Override
    public OrderBy[] getSortSupported() {
        // Builds a new array on each call, so callers may change it freely; articles offer
        // publication date, name, popularity and rating sorts, but no distance or level sort.
        return new OrderBy[]{OrderBy.PublicationDate, OrderBy.Alphabetically, OrderBy.Popular, OrderBy.Rating};
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeInt(level);
        dest.writeString(imageUrl);
        dest.writeList(gallery);
        dest.writeString(author);
        dest.writeSerializable(publicationDate);
        dest.writeString(summary);
        dest.writeString(content);
        dest.writeFloat(rating);
        dest.writeInt(totalReviews);
        dest.writeList(categories);
        dest.writeString(friendlyUrl);
    }

    public static Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        public Article[] newArray(int size) {
            return new Article[size];
        }
    };
}
