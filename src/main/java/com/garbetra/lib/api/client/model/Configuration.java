/*
 * Holds app-wide settings that Jackson reads from JSON, with each boolean flag decoded by
 * BooleanDeserializer. It can move between Android components as a Parcel or through Java
 * serialization. The private Parcel constructor and writeToParcel work as a pair: they must handle
 * the same fields in the same order, because a Parcel carries no field names. getPermission looks
 * up an entry in the social network settings map, where each value is expected to be a nested map
 * holding a "value" string.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.constant.SocialSetting;
import com.garbetra.lib.api.client.deserializer.BooleanDeserializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class Configuration implements Parcelable, Serializable {

    /**
     * Android calls this creator to rebuild instances, and it hands the Parcel to the private
     * constructor.
     */
    public static Creator<Configuration> CREATOR = new Creator<Configuration>() {
        @Override
        public Configuration createFromParcel(Parcel in) {
            return new Configuration(in);
        }

        @Override
        public Configuration[] newArray(int size) {
            return new Configuration[size];
        }
    };

    private static final long serialVersionUID = 1L;

    @JsonProperty("currency")
    private String currency;

    @JsonProperty("distance_label")
    private String distanceLabel;

    @JsonProperty("tabbar")
    private List<Tab> tabs;

    @JsonProperty("colors")
    private String[] colors;

    @JsonProperty("about")
    private About about;

    /**
     * This flag and the other review flags are decoded by BooleanDeserializer instead of Jackson's
     * built-in boolean handling.
     */
    @JsonProperty("edir_reviews")
    @JsonDeserialize(using = BooleanDeserializer.class)
    private boolean reviewEnabled;

    @JsonProperty("review_approve")
    @JsonDeserialize(using = BooleanDeserializer.class)
    private boolean reviewApprove;

    @JsonProperty("review_article_enabled")
    @JsonDeserialize(using = BooleanDeserializer.class)
    private boolean reviewArticleEnabled;

    @JsonProperty("review_listing_enabled")
    @JsonDeserialize(using = BooleanDeserializer.class)
    private boolean reviewListingEnabled;

    /**
     * Keys are SocialSetting constants, and values stay as Object because getPermission expects
     * each one to be a nested map with a "value" entry.
     */
    @JsonProperty("social_network_settings")
    private Map<SocialSetting, Object> permissionMap;

    @JsonProperty("review_promotion_enabled")
    @JsonDeserialize(using = BooleanDeserializer.class)
    private boolean reviewPromotionEnabled;

    @JsonProperty("review_blog_enabled")
    @JsonDeserialize(using = BooleanDeserializer.class)
    private boolean reviewBlogEnabled;

    @JsonProperty("splash_image")
    private String splashImageUrl;

    @JsonProperty("app_api_version")
    private String apiVersion;

    public Configuration() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; adding, removing or reordering a
     * field on one side only would shift every later read onto the wrong bytes.
     */
    private Configuration(Parcel in) {
        currency = in.readString();
        distanceLabel = in.readString();
        tabs = in.readArrayList(Tab.class.getClassLoader());
        // readArray always yields an Object[], so copy it into a String[]
        Object[] colorValues = in.readArray(String.class.getClassLoader());
        colors = colorValues == null ? null : Arrays.copyOf(colorValues, colorValues.length, String[].class);
        about = in.readParcelable(About.class.getClassLoader());
        // Each boolean travels as one byte, 1 for true and 0 for false, matching writeToParcel.
        reviewEnabled = in.readByte() == 1;
        reviewApprove = in.readByte() == 1;
        reviewArticleEnabled = in.readByte() == 1;
        reviewListingEnabled = in.readByte() == 1;
        // readMap fills an existing map instead of returning one, so a fresh map is created first;
        // as a result, a Configuration rebuilt from a Parcel always has a non-null permissionMap.
        permissionMap = new HashMap<SocialSetting, Object>();
        in.readMap(permissionMap, SocialSetting.class.getClassLoader());
        reviewPromotionEnabled = in.readByte() == 1;
        reviewBlogEnabled = in.readByte() == 1;
        splashImageUrl = in.readString();
        apiVersion = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order defines the Parcel layout and must match the private constructor field
        // for field.
        dest.writeString(currency);
        dest.writeString(distanceLabel);
        dest.writeList(tabs);
        dest.writeArray(colors);
        dest.writeParcelable(about, flags);
        dest.writeByte((byte) (reviewEnabled ? 1 : 0));
        dest.writeByte((byte) (reviewApprove ? 1 : 0));
        dest.writeByte((byte) (reviewArticleEnabled ? 1 : 0));
        dest.writeByte((byte) (reviewListingEnabled ? 1 : 0));
        dest.writeMap(permissionMap);
        dest.writeByte((byte) (reviewPromotionEnabled ? 1 : 0));
        dest.writeByte((byte) (reviewBlogEnabled ? 1 : 0));
        dest.writeString(splashImageUrl);
        dest.writeString(apiVersion);
    }

    /**
     * Returns false when the key has no entry or its value is not a map; otherwise the answer
     * comes from BooleanDeserializer.toBoolean applied to the nested "value" string.
     */
    public Boolean getPermission(SocialSetting key) {
        // permissionMap is null when the JSON had no social_network_settings and the object was
        // built by Jackson rather than from a Parcel.
        Object data = permissionMap == null ? null : permissionMap.get(key);
        if ( data == null || !(data instanceof Map)) return false;

        // noinspection unchecked
        String flag = (String) ((Map<String, Object>) data).get("value");
        return BooleanDeserializer.toBoolean(flag);
    }
}
