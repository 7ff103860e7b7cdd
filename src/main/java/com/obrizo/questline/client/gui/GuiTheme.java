package com.obrizo.questline.client.gui;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Shared colours and drawing helpers for the Questline screens: flat dark
 * panels with a thin border, a section-header bar and consistent row styling.
 */
public final class GuiTheme {

    // ── Palette ───────────────────────────────────────────────────────────────
    /**
     * All palette values are ARGB with full alpha, so they can go straight to fill and drawString.
     */
    public static final int SCREEN_BG    = 0xFF12121A; // full-screen background
    public static final int PANEL_BG     = 0xFF1B1B26; // main window body
    public static final int BORDER       = 0xFF3C3C50; // thin window border
    public static final int HEADER_BG    = 0xFF2A2A3C; // section / title bar
    public static final int ACCENT       = 0xFF55D6FF; // cyan accent
    public static final int GOLD         = 0xFFFFC24B;
    public static final int GREEN        = 0xFF74D680;
    public static final int RED          = 0xFFE06666;
    public static final int ROW          = 0xFF181822; // list row fill
    public static final int ROW_ALT      = 0xFF1F1F2C; // alternating row
    public static final int ROW_HOVER    = 0xFF2E3550; // hovered row
    public static final int FIELD_LABEL  = 0xFF8FE3FF; // field labels
    public static final int TEXT         = 0xFFFFFFFF;
    public static final int TEXT_DIM     = 0xFF9AA0B5;
    public static final int BTN          = 0xFF2B2B3D;
    public static final int BTN_HOVER    = 0xFF3A4A6A;
    public static final int BTN_BORDER   = 0xFF55607A;
    public static final int BTN_DISABLED = 0xFF20202C;

    private GuiTheme() {}

    /** Opaque full-screen background fill. */
    public static void screenBackground(GuiGraphics g, int screenW, int screenH) {
        g.fill(0, 0, screenW, screenH, SCREEN_BG);
    }

    /** Full-screen dim for popup/slide-in panels layered over another screen. */
    public static void overlay(GuiGraphics g, int screenW, int screenH) {
        // Alpha 0xC0 lets the screen underneath show through, dimmed.
        g.fill(0, 0, screenW, screenH, 0xC0000010);
    }

    /** A bordered, filled window panel. */
    public static void panel(GuiGraphics g, int x, int y, int w, int h) {
        // The border is a one-pixel-larger fill painted first, then covered by the body; swapping
        // the order would hide the body.
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, BORDER);
        g.fill(x, y, x + w, y + h, PANEL_BG);
    }

    /** A section-header bar: dark fill with an accent underline and centered title. */
    public static void header(GuiGraphics g, Font font, int x, int y, int w, Component title) {
        g.fill(x, y, x + w, y + 22, HEADER_BG);
        // A 2 px underline beneath the 22 px bar; DialogScreen draws the same shape in the NPC
        // colour.
        g.fill(x, y + 22, x + w, y + 24, ACCENT);
        g.drawCenteredString(font, title, x + w / 2, y + 7, TEXT);
    }

    /** A list row: state-dependent fill + left accent bar when hovered. */
    public static void row(GuiGraphics g, int x, int y, int w, int h, boolean hovered, boolean alt) {
        g.fill(x, y, x + w, y + h, hovered ? ROW_HOVER : (alt ? ROW_ALT : ROW));
        // Painted after the row fill so the bar stays visible.
        if (hovered) g.fill(x, y, x + 3, y + h, ACCENT);
    }

    /** Draws a field label. */
    public static void label(GuiGraphics g, Font font, String text, int x, int y) {
        g.drawString(font, text, x, y, FIELD_LABEL, false);
    }

    /** Resolve a colour value to an RGB int (no alpha). Accepts a
     *  {@link net.minecraft.ChatFormatting} name (e.g. {@code "gold"}) or a hex
     *  string ({@code "#RRGGBB"}). Falls back to white. */
    public static int colorOf(String color) {
        // The result never carries alpha, so callers must OR in 0xFF000000 before drawing.
        if (color == null || color.isEmpty()) return 0xFFFFFF;
        if (color.startsWith("#")) {
            // The hex is taken as is: "#abc" gives 0x000ABC. Values too large for an int throw and
            // fall back to white.
            try { return Integer.parseInt(color.substring(1), 16); }
            catch (Exception ignored) { return 0xFFFFFF; }
        }
        // Names are matched lower-cased. Formatting entries with no colour, such as "bold", also
        // fall back to white.
        ChatFormatting cf = ChatFormatting.getByName(color.toLowerCase());
        if (cf != null && cf.getColor() != null) return cf.getColor();
        return 0xFFFFFF;
    }
}
