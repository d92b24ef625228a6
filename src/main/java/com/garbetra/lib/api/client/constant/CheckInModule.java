/*
 * Check-in module kinds. toString lower-cases the stored string, so EVENT prints as "event" and
 * LISTING prints as "listing".
 */
package com.garbetra.lib.api.client.constant;

public enum CheckInModule {

    EVENT("event"),
    LISTING("listing");

    private String value;

    CheckInModule(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value.toLowerCase();
    }

}
