/*
 * Runtime-visible annotation for types that carries one ModuleName, which can be read by
 * reflection from the annotated class.
 */
package com.garbetra.lib.api.client.annotation;

import com.garbetra.lib.api.client.constant.ModuleName;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ApiModule {

    /**
     * The type of module
     */
    ModuleName value();

}
