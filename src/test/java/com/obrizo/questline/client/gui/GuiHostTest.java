package com.obrizo.questline.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.obrizo.questline.HostTest;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;

/** Screen helpers shared by the client GUI tests. */
abstract class GuiHostTest extends HostTest {

    /** Labels of the visible, active buttons of the open screen, in order. */
    protected List<String> buttons() {
        List<String> out = new ArrayList<>();
        for (AbstractWidget w : widgets(null)) if (w.active && !(w instanceof EditBox)) out.add(w.getMessage().getString());
        return out;
    }

    /** Clicks the n-th visible button with that label (labels such as ✖ repeat on a screen). */
    protected void clickNth(String label, int n) {
        AbstractWidget w = widgets(label).get(n);
        host.clickAt(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0);
    }

    private List<AbstractWidget> widgets(String label) {
        List<AbstractWidget> out = new ArrayList<>();
        for (var c : host.screen().children())
            if (c instanceof AbstractWidget w && w.visible && (label == null || w.getMessage().getString().equals(label))) out.add(w);
        return out;
    }

    protected String frame() { return String.join("\n", host.frame()); }
}
