package net.minecraft;

/**
 * Stand-in for Minecraft's Camera (the sky code here does not read it).
 */
public class class_4184 {
}
