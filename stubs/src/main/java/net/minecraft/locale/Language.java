// Stand-in for Minecraft's Language (not the real game): the loaded lang files as one key -> text map.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public class Language {
    private static Language instance = new Language(new HashMap<>());
    private final Map<String, String> entries;

    protected Language(Map<String, String> entries) { this.entries = entries; }

    public static Language getInstance() { return instance; }

    public static void inject(Language language) { instance = language; }

    /** Stand-in: builds a language from the merged lang file entries. */
    public static Language of(Map<String, String> entries) { return new Language(new HashMap<>(entries)); }

    public String getOrDefault(String key) { return entries.getOrDefault(key, key); }
    public String getOrDefault(String key, String fallback) { return entries.getOrDefault(key, fallback); }
    public boolean has(String key) { return entries.containsKey(key); }
}
