/*
 * Draws a flat button: a state-dependent fill, a one-pixel border, an optional accent underline
 * and a centered label, and runs the supplied callback when pressed. The chainable selected and
 * accent setters change only what the next render draws.
 */
package com.obrizo.questline.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** Flat button with a themed border, centered label and an accent underline when selected. */
public class ThemedButton extends AbstractButton {

    private final Runnable onPress;
    private boolean selected = false;
    private int accent = GuiTheme.ACCENT;

    public ThemedButton(int x, int y, int width, int height, Component message, Runnable onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public ThemedButton selected(boolean s) {
        this.selected = s;
        return this;
    }

    public ThemedButton accent(int colour) {
        this.accent = colour;
        return this;
    }

    @Override
    public void onPress() {
        if (onPress != null) onPress.run();
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();
        boolean hot = isHoveredOrFocused();
        // Disabled wins over selected, and selected wins over hover or focus.
        int bg = !active ? GuiTheme.BTN_DISABLED : selected ? GuiTheme.HEADER_BG : hot ? GuiTheme.BTN_HOVER : GuiTheme.BTN;
        g.fill(x, y, x + w, y + h, bg);
        int border = selected ? accent : (hot ? accent : GuiTheme.BTN_BORDER);
        g.fill(x, y, x + w, y + 1, border);
        g.fill(x, y + h - 1, x + w, y + h, border);
        g.fill(x, y, x + 1, y + h, border);
        g.fill(x + w - 1, y, x + w, y + h, border);
        // The underline covers the bottom two rows inside the side borders.
        if (selected) g.fill(x + 1, y + h - 2, x + w - 1, y + h, accent);
        int text = !active ? 0xFF666677 : selected ? GuiTheme.TEXT : (hot ? GuiTheme.TEXT : 0xFFD7DCEA);
        Font font = Minecraft.getInstance().font;
        // Centering example: with w=100 and label width 40, the text starts at x+30; with h=20 it
        // starts at y+6, using an 8-pixel glyph height.
        g.drawString(font, getMessage(), x + w / 2 - font.width(getMessage()) / 2, y + (h - 8) / 2, text, false);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        this.defaultButtonNarrationText(output);
    }
}
