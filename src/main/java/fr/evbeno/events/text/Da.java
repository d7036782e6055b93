/*
 * Assembles one chat line through a fluent builder that appends styled pieces to a single root
 * component. info or plain decides whether the constructor first adds a bold mark and an unbolded
 * space. Each later text, key or command call appends one piece in call order, and build returns
 * the root; the static line helper drives this from alternating arguments.
 */
package fr.evbeno.events.text;

import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

/**
 * Builds styled chat lines: an optional bold "!" prefix, colored text,
 * highlighted keys and clickable commands.
 */
public final class Da {

    public static final class_5251 MARK = class_5251.method_27717(0xE03C3C);
    public static final class_5251 TEXT = class_5251.method_27717(0xB266FF);
    public static final class_124 KEY = class_124.field_1054;

    /**
     * Every piece is appended as a child of this root, and build hands back this same object, so
     * appending after build still changes it.
     */
    private final class_5250 line = class_2561.method_43473();

    private Da(boolean marked) {
        if (marked) {
            this.line.method_10852(class_2561.method_43470("!")
                    .method_27696(class_2583.field_24360.method_27703(MARK).method_10982(true)));
            // The space after the mark gets its own style with bold switched off.
            this.line.method_10852(class_2561.method_43470(" ")
                    .method_27696(class_2583.field_24360.method_10982(false)));
        }
    }

    /** Starts a line prefixed with the "!" mark. */
    public static Da info() {
        return new Da(true);
    }

    /** Starts an unprefixed line. */
    public static Da plain() {
        return new Da(false);
    }

    /** Convenience for {@code info().text(...).key(...).text(...)...}. */
    public static class_2561 line(Object... textThenKey) {
        Da builder = info();
        // Even indices become text and odd ones keys, so line("Joined ", name, "!") yields text,
        // key, text; a null argument becomes "null" through String.valueOf.
        for (int i = 0; i < textThenKey.length; i++) {
            String part = String.valueOf(textThenKey[i]);
            if (i % 2 == 0) {
                builder.text(part);
            } else {
                builder.key(part);
            }
        }
        return builder.build();
    }

    public Da text(String text) {
        // An empty string adds no piece, whereas key appends even when empty.
        if (!text.isEmpty()) {
            line.method_10852(class_2561.method_43470(text).method_27696(class_2583.field_24360.method_27703(TEXT)));
        }
        return this;
    }

    public Da key(String key) {
        line.method_10852(class_2561.method_43470(key).method_27692(KEY));
        return this;
    }

    public Da command(String command, boolean takesArguments, String hover) {
        // The flag picks one of two click actions. The command string serves as both the visible
        // text and the click value, and hover is shown on mouse-over.
        class_2558.class_2559 action = takesArguments
                ? class_2558.class_2559.field_11745
                : class_2558.class_2559.field_11750;
        line.method_10852(class_2561.method_43470(command).method_27696(class_2583.field_24360
                .method_10977(KEY)
                .method_10958(new class_2558(action, command))
                .method_10949(new class_2568(class_2568.class_5247.field_24342, class_2561.method_43470(hover)))));
        return this;
    }

    public class_5250 build() {
        return line;
    }
}
