// Stand-in for Brigadier's Suggestions (not available here): the completions offered for a line.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/** The completions for one place of a line. */
public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(0, 0, List.of());

    private final int start;
    private final int end;
    private final List<Suggestion> list;

    public Suggestions(int start, int end, List<Suggestion> list) {
        this.start = start;
        this.end = end;
        this.list = List.copyOf(list);
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public List<Suggestion> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    /** All the suggestions together, each text once, sorted case-insensitively. */
    public static Suggestions merge(String input, Collection<Suggestions> all) {
        Map<String, Suggestion> texts = new LinkedHashMap<>();
        int start = input.length();
        int end = 0;
        for (Suggestions s : all) {
            for (Suggestion suggestion : s.getList()) {
                // Brigadier widens each suggestion to the merged start and end before dropping
                // duplicates. This stub keeps the first suggestion for each text with its own
                // start and end, so an entry can cover less than the result's range.
                texts.putIfAbsent(suggestion.getText(), suggestion);
                start = Math.min(start, suggestion.getStart());
                end = Math.max(end, suggestion.getEnd());
            }
        }
        if (texts.isEmpty()) return EMPTY;
        List<Suggestion> sorted = new ArrayList<>(texts.values());
        sorted.sort((a, b) -> a.getText().compareToIgnoreCase(b.getText()));
        return new Suggestions(start, end, sorted);
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
