// Stand-in for Brigadier's Suggestion (not available here): one completion.
package com.mojang.brigadier.suggestion;

/** A text to put in place of the line from {@code start} to {@code end}. */
public class Suggestion {
    private final int start;
    private final int end;
    private final String text;

    public Suggestion(int start, int end, String text) {
        this.start = start;
        this.end = end;
        this.text = text;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getText() {
        return text;
    }

    /** The line with this suggestion applied. */
    public String apply(String input) {
        return input.substring(0, start) + text + input.substring(Math.min(end, input.length()));
    }

    @Override
    public String toString() {
        return text;
    }
}
