// Stand-in for Minecraft 1.20.1's SharedSuggestionProvider (not available here): only the members this mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

/** A command source as seen by completion, plus helpers offering candidate words. */
public interface SharedSuggestionProvider {
    /** Whether the source has at least that permission level (0 to 4). */
    boolean m_6761_(int level);

    /** Suggests each candidate that starts with what is typed (case-insensitive). */
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (String candidate : candidates) {
            if (matches(typed, candidate)) builder.suggest(candidate);
        }
        return builder.buildFuture();
    }

    /** Suggests each candidate of the stream that starts with what is typed (case-insensitive). */
    static CompletableFuture<Suggestions> m_82981_(Stream<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        candidates.filter(candidate -> matches(typed, candidate)).forEach(builder::suggest);
        return builder.buildFuture();
    }

    /** The candidate starts with the typed text, or (for ids) its path after the namespace does. */
    private static boolean matches(String typed, String candidate) {
        String lower = candidate.toLowerCase(Locale.ROOT);
        if (lower.startsWith(typed)) return true;
        int colon = lower.indexOf(':');
        return colon >= 0 && lower.startsWith(typed, colon + 1);
    }
}
