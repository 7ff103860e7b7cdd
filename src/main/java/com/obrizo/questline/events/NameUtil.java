package com.obrizo.questline.events;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

/**
 * Shared name-coloring helper.
 */
public class NameUtil {
    /**
     * Converts a color keyword (red/green/...) or hex (#ff8800) into a Style.
     * Returns Style.EMPTY (the default color) when input is invalid or empty.
     */
    public static Style styleFromColor(String color) {
        if (color == null || color.isEmpty()) return Style.EMPTY;
        if (color.startsWith("#")) {
            try {
                // Hex digits after '#', e.g. "#ff8800" gives 16746496. A non-hex string falls
                // through to EMPTY.
                int rgb = Integer.parseInt(color.substring(1), 16);
                return Style.EMPTY.withColor(TextColor.fromRgb(rgb));
            } catch (NumberFormatException e) {
                return Style.EMPTY;
            }
        }
        // isColor excludes formatting names such as "bold", which also yield EMPTY.
        ChatFormatting f = ChatFormatting.getByName(color.toLowerCase());
        if (f != null && f.isColor()) return Style.EMPTY.withColor(f);
        return Style.EMPTY;
    }
}
