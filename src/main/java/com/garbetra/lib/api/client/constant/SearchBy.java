/*
 * Search modes. toString returns the stored string without lower-casing it, so CALENDAR_LIST
 * prints as "calendarList", while every other constant prints in lower case, for example
 * KEYWORD_WHERE as "keyword_where".
 */
package com.garbetra.lib.api.client.constant;

public enum SearchBy {

    MAP("map"),
    KEYWORD("keyword"),
    KEYWORD_WHERE("keyword_where"),
    CATEGORY("category"),
    CALENDAR("calendar"),
    CALENDAR_LIST("calendarList"),
    MAP_REVIEW("map_review"),
    ARCHIVE("archive");

    private String value;

    SearchBy(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
