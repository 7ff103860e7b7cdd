// Stand-in for Minecraft's Toast (not the real game): a pop-up notification in the top-right corner.
package net.minecraft.client.gui.components.toasts;

public interface Toast {}
