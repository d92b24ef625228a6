/*
 * Review module kinds. toString returns the stored string unchanged, so DEAL prints as
 * "promotion".
 */
package com.garbetra.lib.api.client.constant;

import java.io.Serializable;

public enum ReviewModule implements Serializable {
    LISTING("listing"),
    DEAL("promotion"),
    ARTICLE("article");

    private String val;

    ReviewModule(String val) {
        this.val = val;
    }

    @Override
    public String toString() {
        return val;
    }
}
