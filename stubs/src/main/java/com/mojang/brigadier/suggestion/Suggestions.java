// Stand-in for Brigadier's Suggestions (not the real library): a set of completions over a common range.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(StringRange.at(0), List.of());

    private final StringRange range;
    private final List<Suggestion> suggestions;

    /**
     * List.copyOf stores an immutable copy that rejects nulls; Brigadier keeps the given list
     * itself.
     */
    public Suggestions(StringRange range, List<Suggestion> suggestions) { this.range = range; this.suggestions = List.copyOf(suggestions); }

    public static CompletableFuture<Suggestions> empty() { return CompletableFuture.completedFuture(EMPTY); }

    public StringRange getRange() { return range; }
    public List<Suggestion> getList() { return suggestions; }
    public boolean isEmpty() { return suggestions.isEmpty(); }

    @Override public String toString() { return "Suggestions{range=" + range + ", suggestions=" + suggestions + "}"; }
}
