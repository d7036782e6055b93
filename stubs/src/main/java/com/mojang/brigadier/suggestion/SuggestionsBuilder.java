// Stand-in for Brigadier's SuggestionsBuilder (not available here): gathers completions for a place in a line.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/** Collects suggestions that replace the line from {@code start} to its end. */
public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final String remaining;
    private final List<Suggestion> result = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
        this.remaining = input.substring(start);
    }

    public String getInput() {
        return input;
    }

    public int getStart() {
        return start;
    }

    /** What is typed from {@code start} on. */
    public String getRemaining() {
        return remaining;
    }

    public String getRemainingLowerCase() {
        return remaining.toLowerCase(Locale.ROOT);
    }

    public SuggestionsBuilder suggest(String text) {
        if (!text.equals(remaining)) result.add(new Suggestion(start, input.length(), text));
        return this;
    }

    public SuggestionsBuilder suggest(int value) {
        return suggest(Integer.toString(value));
    }

    /** A fresh builder for the same place. */
    public SuggestionsBuilder restart() {
        return new SuggestionsBuilder(input, start);
    }

    public Suggestions build() {
        return new Suggestions(start, input.length(), result);
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
