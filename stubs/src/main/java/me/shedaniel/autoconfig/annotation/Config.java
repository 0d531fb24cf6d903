package me.shedaniel.autoconfig.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for Cloth Config's AutoConfig @Config: names the config file.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Config {

    String name();
}
