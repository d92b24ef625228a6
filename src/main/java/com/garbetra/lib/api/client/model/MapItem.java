package com.garbetra.lib.api.client.model;

/**
 * An item with a place on the map; (0, 0) means it has no location.
 */
public interface MapItem {

    /**
     * Event and Listing supply both getters through Lombok.
     */
    double getLatitude();

    double getLongitude();
}
