// Stand-in for Minecraft's NarratableEntry (not the real game): something a screen can narrate.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
    void updateNarration(NarrationElementOutput output);
}
