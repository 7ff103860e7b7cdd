// Stand-in for Minecraft's Options (not the real game): only the video settings the mod reads.
package net.minecraft.client;

public class Options {
    /** F1: the HUD is hidden. */
    public boolean hideGui = false;
}
