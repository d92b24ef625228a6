/*
 * Social setting keys, each named by a module prefix (general, listing, event, classified, article
 * or promotion) followed by an action. name() and toString give the key itself, for example
 * "listing_print". The set of actions differs by prefix; event, for instance, has no rate entry.
 */
package com.garbetra.lib.api.client.constant;

public enum SocialSetting {

    general_see_profile,

    listing_see_results,
    listing_send_email_to_friend,
    listing_print,
    listing_see_comments,
    listing_rate,
    listing_see_detail,

    event_see_results,
    event_send_email_to_friend,
    event_print,
    event_see_detail,

    classified_see_results,
    classified_send_email_to_friend,
    classified_print,
    classified_see_detail,

    article_see_results,
    article_send_email_to_friend,
    article_print,
    article_see_comments,
    article_rate,
    article_see_detail,

    promotion_see_results,
    promotion_rate,
    promotion_see_detail,
    promotion_see_comments
}
