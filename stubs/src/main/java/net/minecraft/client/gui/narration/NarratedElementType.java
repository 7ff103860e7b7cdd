// Stand-in for Minecraft's NarratedElementType (not the real game): which part of a widget a narration describes.
package net.minecraft.client.gui.narration;

public enum NarratedElementType { TITLE, USAGE, HINT }
