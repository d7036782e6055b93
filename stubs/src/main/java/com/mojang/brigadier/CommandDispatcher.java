// Stand-in for Brigadier's CommandDispatcher (not available here): only the members this mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Errors;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/** Holds the command tree; parses a line against it for a source, runs it, and completes it. */
public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR = ' ';

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Adds a command (merged into one of the same name already there). */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /**
     * Runs a parsed line: fails with the parse error when the line was not read to its end, or
     * when it stops on a node that runs nothing; else returns what the command returned.
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            String word = reader.getRemaining().split(" ", 2)[0];
            if (parse.getContext().isRangeEmpty()) {
                throw Errors.at(Errors.UNKNOWN_COMMAND, reader, "Unknown command '" + word + "'");
            }
            throw Errors.at(reader, "Unknown or incorrect argument '" + word + "'" + usageHint(parse.getContext()));
        }
        CommandContext<S> context = parse.getContext().build(reader.getString());
        if (context.getCommand() == null) {
            throw Errors.at(Errors.UNKNOWN_COMMAND, reader, "Incomplete command '" + reader.getString() + "'"
                    + usageHint(parse.getContext()));
        }
        return context.getCommand().run(context);
    }

    private String usageHint(CommandContextBuilder<S> context) {
        CommandNode<S> last = context.getLastNode();
        if (last == null) return "";
        List<String> next = new ArrayList<>();
        for (CommandNode<S> child : last.getChildren()) {
            if (child.canUse(context.getSource())) next.add(child.getUsageText());
        }
        return next.isEmpty() ? "" : ", expected " + String.join(" | ", next);
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    public ParseResults<S> parse(StringReader command, S source) {
        CommandContextBuilder<S> context = new CommandContextBuilder<>(source, command.getCursor());
        return parseNodes(root, command, context);
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader originalReader, CommandContextBuilder<S> contextSoFar) {
        S source = contextSoFar.getSource();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        int cursor = originalReader.getCursor();

        for (CommandNode<S> child : node.getRelevantNodes(originalReader)) {
            if (!child.canUse(source)) {
                // Only a literal that matched the typed word is returned here next to a refusal.
                if (child instanceof LiteralCommandNode) {
                    errors.put(child, Errors.at(Errors.NO_PERMISSION, originalReader,
                            "You do not have permission to use '" + child.getName() + "'"));
                }
                continue;
            }
            CommandContextBuilder<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(originalReader);
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR) {
                    throw Errors.at(reader, "Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException ex) {
                errors.put(child, ex);
                reader.setCursor(cursor);
                continue;
            }
            context.withCommand(child.getCommand());
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, context));
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }

        if (!potentials.isEmpty()) {
            ParseResults<S> best = potentials.get(0);
            for (ParseResults<S> p : potentials) {
                if (better(p, best)) best = p;
            }
            return best;
        }
        return new ParseResults<>(contextSoFar, originalReader, errors);
    }

    /** A parse that read the whole line beats one that did not; then one without errors. */
    private boolean better(ParseResults<S> a, ParseResults<S> b) {
        boolean aDone = !a.getReader().canRead();
        boolean bDone = !b.getReader().canRead();
        if (aDone != bDone) return aDone;
        boolean aClean = a.getExceptions().isEmpty();
        boolean bClean = b.getExceptions().isEmpty();
        if (aClean != bClean) return aClean;
        return a.getReader().getCursor() > b.getReader().getCursor();
    }

    /**
     * Completions for the last word of the parsed line: the part before it is parsed again and the
     * children of the node it reaches that the source may use offer their suggestions.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        S source = parse.getContext().getSource();
        int start = input.lastIndexOf(ARGUMENT_SEPARATOR) + 1;
        CommandNode<S> parent = root;
        CommandContextBuilder<S> context = new CommandContextBuilder<>(source, 0);
        if (start > 0) {
            ParseResults<S> prefix = parse(input.substring(0, start - 1), source);
            if (prefix.getReader().canRead() || prefix.getContext().isRangeEmpty()) return Suggestions.empty();
            parent = prefix.getContext().getLastNode();
            context = prefix.getContext();
        }
        CommandContext<S> built = context.build(input);
        List<Suggestions> all = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(source)) continue;
            try {
                all.add(child.listSuggestions(built, new SuggestionsBuilder(input, start)).join());
            } catch (CommandSyntaxException | RuntimeException ignored) {
                // A provider that fails offers nothing.
            }
        }
        return CompletableFuture.completedFuture(Suggestions.merge(input, all));
    }

    /** One usage line per executable path below {@code node}, for the source. */
    public String[] getAllUsage(CommandNode<S> node, S source, boolean restricted) {
        List<String> result = new ArrayList<>();
        usage(node, source, result, "", restricted);
        return result.toArray(new String[0]);
    }

    private void usage(CommandNode<S> node, S source, List<String> result, String prefix, boolean restricted) {
        if (restricted && !node.canUse(source)) return;
        if (node.getCommand() != null && !prefix.isEmpty()) result.add(prefix);
        for (CommandNode<S> child : node.getChildren()) {
            usage(child, source, result, prefix.isEmpty() ? child.getUsageText() : prefix + " " + child.getUsageText(),
                    restricted);
        }
    }
}
