/*
 * Contact mail module kinds that print as lower-cased strings and parse back from those same
 * strings.
 */
package com.garbetra.lib.api.client.constant;

public enum ContactMailModule {

    EVENT("event"),
    LISTING("listing"),
    CLASSIFIED("classified");

    private String value;

    ContactMailModule(String value) {
        this.value = value;
    }

    /**
     * Matches the input exactly and case-sensitively against each constant's toString. "listing"
     * gives LISTING, while "Listing" or null throws IllegalArgumentException naming the value.
     */
    public static ContactMailModule fromString(String value) {
        ContactMailModule contactMailModule;

        if (EVENT.toString().equals(value)) {
            contactMailModule = EVENT;
        } else if(LISTING.toString().equals(value)) {
            contactMailModule = LISTING;
        } else if(CLASSIFIED.toString().equals(value)) {
            contactMailModule = CLASSIFIED;
        } else {
            throw new IllegalArgumentException("Unknown type " + value);
        }

        return contactMailModule;
    }

    @Override
    public String toString() {
        return value.toLowerCase();
    }
}
