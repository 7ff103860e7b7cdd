// Stand-in for Minecraft's SharedSuggestionProvider (not the real game): suggestion helpers.
package net.minecraft.commands;

import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface SharedSuggestionProvider {
    /** Offers each candidate that starts with the typed text, or whose part after a ':', '_', '.' or '/' does. */
    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (String c : candidates) if (matchesSubStr(typed, c.toLowerCase())) builder.suggest(c);
        return builder.buildFuture();
    }

    static boolean matchesSubStr(String typed, String candidate) {
        for (int i = 0; i <= candidate.length(); i++) {
            if (i == 0 || ":_./".indexOf(candidate.charAt(i - 1)) >= 0) {
                if (candidate.startsWith(typed, i)) return true;
            }
        }
        return false;
    }
}
