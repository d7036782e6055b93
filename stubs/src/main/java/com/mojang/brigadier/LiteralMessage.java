// Stand-in for Brigadier's LiteralMessage (not available here): a plain-text Message.
package com.mojang.brigadier;

/** A Message holding plain text. */
public class LiteralMessage implements Message {
    private final String string;

    public LiteralMessage(String string) {
        this.string = string;
    }

    @Override
    public String getString() {
        return string;
    }

    @Override
    public String toString() {
        return string;
    }
}
