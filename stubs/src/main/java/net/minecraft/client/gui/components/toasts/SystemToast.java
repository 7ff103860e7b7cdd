// Stand-in for Minecraft's SystemToast (not the real game): a title plus message toast.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class SystemToast implements Toast {
    private final SystemToastId id;
    private final Component title;
    private final Component message;

    public SystemToast(SystemToastId id, Component title, Component message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }

    /**
     * The minecraft argument is unused and the message is kept whole, not wrapped into lines as
     * the game does.
     */
    public static SystemToast multiline(Minecraft minecraft, SystemToastId id, Component title, Component message) {
        return new SystemToast(id, title, message);
    }

    /** Stand-in accessors. */
    public SystemToastId getId() { return id; }
    public Component getTitle() { return title; }
    public Component getMessage() { return message; }

    public static class SystemToastId {
        final long displayTime;

        public SystemToastId(long displayTime) { this.displayTime = displayTime; }

        public SystemToastId() { this(5000L); }

    }
}
