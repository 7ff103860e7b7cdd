package com.obrizo.questline.client;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.resources.language.I18n;

/**
 * Resolves lang-key placeholders embedded in server-synced text.
 * {@code {t:key}} is replaced by the translation of a single key.
 * {@code {ta:key§§a§§b}} is replaced by a formatted translation, using the
 * {@code §§}-separated parts after the key as arguments.
 */
public class I18nNames {
    private static final Pattern SIMPLE = Pattern.compile("\\{t:([^{}]+)\\}");
    private static final Pattern ARGS = Pattern.compile("\\{ta:([^{}]+)\\}");
    private static final String SEP = "§§";

    /** @return the localized text, the raw value when it contains no '{', or "" for null. */
    public static String resolve(String value) {
        // Null becomes "" and text without '{' is returned unchanged, so the regex passes only run
        // when a placeholder could exist.
        if (value == null || value.isEmpty() || value.indexOf('{') < 0) return value == null ? "" : value;
        Matcher simple = SIMPLE.matcher(value);
        StringBuilder first = new StringBuilder();
        while (simple.find()) simple.appendReplacement(first, Matcher.quoteReplacement(I18n.get(simple.group(1))));
        simple.appendTail(first);

        // The second pass reads the first pass's output, so a {t:} translation that contains
        // {ta:...} is expanded too.
        Matcher args = ARGS.matcher(first.toString());
        StringBuilder out = new StringBuilder();
        while (args.find()) {
            // The -1 limit keeps trailing empty arguments: "k§§a§§" gives ["k","a",""], so two
            // params.
            String[] parts = args.group(1).split(Pattern.quote(SEP), -1);
            Object[] params = new Object[Math.max(0, parts.length - 1)];
            for (int i = 1; i < parts.length; i++)
                params[i - 1] = parts[i];
            // Arguments are always strings: "{ta:k§§5}" calls I18n.get("k", "5").
            String resolved = params.length == 0 ? I18n.get(parts[0]) : I18n.get(parts[0], params);
            args.appendReplacement(out, Matcher.quoteReplacement(resolved));
        }
        args.appendTail(out);
        return out.toString();
    }
}
