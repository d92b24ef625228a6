package com.garbetra.lib.api.client.constant;

/**
 * API resources; toString gives the value sent as the "resource" parameter, which is also the
 * key of the resource in the modules configuration.
 */
public enum Resource {

    /**
     * The text is what goes on the wire and what the modules configuration is keyed by. Renaming a
     * constant changes neither, but changing its text changes both.
     */
    LISTING("listing"),
    LISTING_CATEGORY("listing_category"),
    EVENT("event"),
    EVENT_CATEGORY("event_category"),
    CLASSIFIED("classified"),
    CLASSIFIED_CATEGORY("classified_category"),
    ARTICLE("article"),
    ARTICLE_CATEGORY("article_category"),
    DEAL("deal"),
    DEAL_CATEGORY("deal_category"),
    DEAL_REDEEM("deal_redeem"),
    BLOG("blog"),
    BLOG_CATEGORY("blog_category"),
    BLOG_COMMENT("blog_comment"),
    BLOG_ARCHIVE("blog_archive"),
    ADD_COMMENT("add_comment"),
    REVIEW("review"),
    ADD_REVIEW("add_review"),
    CHECKIN("checkin"),
    ADD_CHECKIN("add_checkin"),
    CONTACT_MAIL("contact_mail"),
    SIGN_UP("sign_up"),
    LOGIN("login"),
    RECOVER_PASSWORD("recover_password"),
    EDIRECTORY_CONF("edirectory_conf"),
    MODULES_CONF("modules_conf"),
    AD("ad");

    private String value;

    Resource(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // String concatenation uses this, so it gives "listing_category", not LISTING_CATEGORY.
        return this.value;
    }
}
