// Stand-in helper (not in Brigadier): the error kinds this replacement raises itself.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;

/** The stand-in's own errors: a bad argument (with where it failed), an unknown command, a refusal. */
public final class Errors {
    /** A malformed or out-of-range argument. */
    public static final CommandExceptionType BAD_ARGUMENT = new CommandExceptionType() {};
    /** No command matches the line (or it stops before an executable node). */
    public static final CommandExceptionType UNKNOWN_COMMAND = new CommandExceptionType() {};
    /** The source lacks the permission a node requires. */
    public static final CommandExceptionType NO_PERMISSION = new CommandExceptionType() {};

    private Errors() {}

    /** A bad argument at the reader's cursor. */
    public static CommandSyntaxException at(StringReader reader, String message) {
        return new CommandSyntaxException(BAD_ARGUMENT, new LiteralMessage(message), reader.getString(), reader.getCursor());
    }

    /** An error of {@code type} at the reader's cursor. */
    public static CommandSyntaxException at(CommandExceptionType type, StringReader reader, String message) {
        return new CommandSyntaxException(type, new LiteralMessage(message), reader.getString(), reader.getCursor());
    }

    /** A bad argument found while running (no position in the line). */
    public static CommandSyntaxException plain(String message) {
        return new CommandSyntaxException(BAD_ARGUMENT, new LiteralMessage(message));
    }
}
