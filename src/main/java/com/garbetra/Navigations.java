/*
 * String keys that name the app's navigation sections, from the module lists to account,
 * favorites, nearby and about.
 */
package com.garbetra;

public interface Navigations {

    String LISTING = "listings";
    String EVENTS = "events";
    String CLASSIFIEDS = "classifieds";
    String ARTICLES = "articles";
    String DEALS = "deals";
    String ACCOUNT = "account";
    String FAVORITES = "favorites";
    String BLOG = "blog";
    String NEARBY = "nearby";
    String ABOUT_US = "about";
    String REVIEWS = "reviews";

}
