// Stand-in for Minecraft's Tooltip (not the real game): the text shown while a widget is hovered.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private final Component message;

    private Tooltip(Component message) { this.message = message; }

    public static Tooltip create(Component message) { return new Tooltip(message); }

    /** Stand-in accessor: the tooltip text. */
    public Component getMessage() { return message; }
}
