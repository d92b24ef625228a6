/*
 * Shared base for category results whose payload is a Category subtype. It also provides a lookup
 * from a category Resource to its concrete result class.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;

import com.garbetra.lib.api.client.constant.Resource;

public class BaseCategoryResult<T extends Category> extends BaseResult<T> {

    protected BaseCategoryResult(Parcel in) {
        super(in);
    }

    public BaseCategoryResult() {
    }

    /**
     * Maps the five listing, deal, event, classified and article category resources to their
     * result classes. BLOG_CATEGORY and every other resource reach the default and throw
     * IllegalArgumentException, and a null resource throws NullPointerException from the switch.
     */
    public static Class<? extends BaseCategoryResult<?>> findByResource(Resource resource) {

        Class<? extends BaseCategoryResult<?>> c;

        switch (resource) {
            case LISTING_CATEGORY:
                c = ListingCategoryResult.class;
                break;
            case DEAL_CATEGORY:
                c = DealCategoryResult.class;
                break;
            case EVENT_CATEGORY:
                c = EventCategoryResult.class;
                break;
            case CLASSIFIED_CATEGORY:
                c = ClassifiedCategoryResult.class;
                break;
            case ARTICLE_CATEGORY:
                c = ArticleCategoryResult.class;
                break;
            default:
                throw new IllegalArgumentException("Don't have a result class annotated to this resource.");
        }

        return c;
    }
}
