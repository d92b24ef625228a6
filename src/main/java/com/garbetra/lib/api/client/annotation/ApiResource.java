package com.garbetra.lib.api.client.annotation;

import com.garbetra.lib.api.client.constant.Resource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotates a child of {@link BaseResult} indicating it's resource
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ApiResource {

    /**
     * The type of api resource
     */
    Resource value();

}
