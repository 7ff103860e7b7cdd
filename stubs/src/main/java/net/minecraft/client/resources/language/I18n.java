// Stand-in for Minecraft's I18n (not the real game): client-side translation through the loaded Language.
package net.minecraft.client.resources.language;

import java.util.IllegalFormatException;

import net.minecraft.locale.Language;

public class I18n {
    private I18n() {}

    public static String get(String key, Object... args) {
        String template = Language.getInstance().getOrDefault(key);
        try {
            return String.format(template, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + template;
        }
    }

    public static boolean exists(String key) { return Language.getInstance().has(key); }
}
