// Stand-in for Brigadier's CommandContextBuilder (not available here): the context while a line is parsed.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Collects the nodes and arguments matched so far; {@link #build} makes the context a command runs with. */
public class CommandContextBuilder<S> {
    private final S source;
    private final Map<String, ParsedArgument<S, ?>> arguments = new LinkedHashMap<>();
    private final List<CommandNode<S>> nodes = new ArrayList<>();
    private Command<S> command;
    private int start;
    private int end;

    public CommandContextBuilder(S source, int start) {
        this.source = source;
        this.start = start;
        this.end = start;
    }

    public S getSource() {
        return source;
    }

    public CommandContextBuilder<S> withArgument(String name, ParsedArgument<S, ?> argument) {
        arguments.put(name, argument);
        return this;
    }

    public Map<String, ParsedArgument<S, ?>> getArguments() {
        return arguments;
    }

    public CommandContextBuilder<S> withCommand(Command<S> command) {
        this.command = command;
        return this;
    }

    public Command<S> getCommand() {
        return command;
    }

    public CommandContextBuilder<S> withNode(CommandNode<S> node, int nodeStart, int nodeEnd) {
        nodes.add(node);
        start = Math.min(start, nodeStart);
        end = Math.max(end, nodeEnd);
        return this;
    }

    public List<CommandNode<S>> getNodes() {
        return nodes;
    }

    /** The last node matched, or null when none was. */
    public CommandNode<S> getLastNode() {
        return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1);
    }

    /** Whether no node was matched yet. */
    public boolean isRangeEmpty() {
        return nodes.isEmpty();
    }

    public CommandContextBuilder<S> copy() {
        CommandContextBuilder<S> copy = new CommandContextBuilder<>(source, start);
        copy.end = end;
        copy.command = command;
        copy.arguments.putAll(arguments);
        copy.nodes.addAll(nodes);
        return copy;
    }

    public CommandContext<S> build(String input) {
        return new CommandContext<>(source, input, new LinkedHashMap<>(arguments), command, new ArrayList<>(nodes));
    }
}
