package com.garbetra.lib.api.client.constant;

/**
 * Module types an item class can be tagged with through ApiModule; toString gives the text value.
 */
public enum ModuleName {

    LISTING("listing"),
    EVENT("event"),
    CLASSIFIED("classified"),
    ARTICLE("article"),
    DEAL("deal"),
    BLOG("blog");

    private String value;

    ModuleName(String value) {
        this.value = value;
    }

    /**
     * Gives the lower-case text, so LISTING prints "listing", not the constant name.
     */
    @Override
    public String toString() {
        return this.value;
    }
}
