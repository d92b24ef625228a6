/*
 * Sort orders whose request value comes from getValueName. toString is not overridden, so
 * Alphabetically prints as "Alphabetically", not "title".
 */
package com.garbetra.lib.api.client.constant;

public enum OrderBy {

    Level("level"),
    Alphabetically("title"),
    Popular("popular"),
    Rating("rating"),
    Distance("distance"),
    StartDate("date"),
    EndDate(""),
    PublicationDate(""),
    LastUpdated("updated");

    private String valueName;

    OrderBy(String _orderBy) {
        this.valueName = _orderBy;
    }

    public String getValueName() {
        return valueName;
    }
}
