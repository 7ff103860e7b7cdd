// Stand-in for Minecraft's ToastComponent (not the real game): keeps the toasts that were shown, in order.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

public class ToastComponent {
    private final List<Toast> toasts = new ArrayList<>();

    public void addToast(Toast toast) { toasts.add(toast); }

    /** Stand-in accessor: every toast added since the last clear(). */
    public List<Toast> getToasts() { return List.copyOf(toasts); }

    public void clear() { toasts.clear(); }
}
