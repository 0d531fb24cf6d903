package me.shedaniel.autoconfig;

/**
 * Stand-in for Cloth Config's AutoConfig ConfigData: the type of a config class.
 */
public interface ConfigData {
}
