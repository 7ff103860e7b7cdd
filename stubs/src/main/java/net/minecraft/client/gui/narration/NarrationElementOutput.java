// Stand-in for Minecraft's NarrationElementOutput (not the real game): receives what a widget would narrate.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);

    default void add(NarratedElementType type, String contents) { add(type, Component.literal(contents)); }
}
