// Stand-in for Brigadier's CommandExceptionType (not available here): the kind of a command error.
package com.mojang.brigadier.exceptions;

/** Marks the kind of a {@link CommandSyntaxException}. */
public interface CommandExceptionType {
}
