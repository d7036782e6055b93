/*
 * Turns a small chat markup into styled text components, reading its colours from the dungeon
 * config on every call. text scans the markup from left to right. It gathers plain characters into
 * a buffer, which flush emits in the body colour, and it emits each {…} span in the key colour and
 * each [/…] span as a clickable command built by command. info puts a bold accent '!' in front of
 * the result.
 */
package fr.evbeno.events.dungeon.text;

import fr.evbeno.events.dungeon.config.DungeonConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

/**
 * Chat markup:
 *
 * <pre>
 *   {text}                 text in the key colour
 *   [/command]             clickable command, run on click
 *   [/command &lt;arg&gt;]       clickable command, suggested up to the '&lt;'
 * </pre>
 *
 * Accent, body and key colours come from the config, with fixed fallbacks.
 */
public final class Msg {
    private Msg() {}

    /**
     * Falls back when hex is null and also when the parse returns null, so a bad config value
     * still yields a colour.
     */
    private static TextColor color(String hex, int fallback) {
        TextColor c = hex == null ? null : TextColor.m_131268_(hex);
        return c != null ? c : TextColor.m_131266_(fallback);
    }

    public static TextColor accent() { return color(DungeonConfig.general().accentColor, 0xE03C3C); }

    public static TextColor body() { return color(DungeonConfig.general().textColor, 0xB266FF); }

    public static TextColor key() { return color(DungeonConfig.general().keyColor, 0xFFFF55); }

    public static int keyRgb() { return key().m_131265_(); }

    public static int bodyRgb() { return body().m_131265_(); }

    /**
     * Wraps any value in braces so that text shows it in the key colour; k(5) gives "{5}".
     */
    public static String k(Object o) { return "{" + o + "}"; }

    public static MutableComponent info(String markup) {
        MutableComponent out = Component.m_237113_("");
        out.m_7220_(Component.m_237113_("!").m_130948_(Style.f_131099_.m_131148_(accent()).m_131136_(true)));
        out.m_7220_(Component.m_237113_(" ").m_130948_(Style.f_131099_.m_131136_(false)));
        return out.m_7220_(text(markup));
    }

    public static MutableComponent text(String markup) {
        String s = ChatFormatting.m_126649_(markup);
        MutableComponent out = Component.m_237113_("");
        StringBuilder buf = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            char ch = s.charAt(i);
            // end is the index of the closing '}' or ']' for a markup opener, or -1 for a plain
            // character. A '[' opens a command only when '/' follows it directly, and an opener
            // with no closer later in the string stays literal. For example, in "a{b}" at i=1, end
            // is 3 and inner is "b".
            int end = ch == '{' ? s.indexOf('}', i)
                    : ch == '[' && i + 1 < s.length() && s.charAt(i + 1) == '/' ? s.indexOf(']', i) : -1;
            if (end < 0) {
                buf.append(ch);
                i++;
                continue;
            }
            // Buffered plain text must be emitted before the span, or the output would be out of
            // order.
            flush(out, buf);
            String inner = s.substring(i + 1, end);
            out.m_7220_(
                    ch == '{' ? Component.m_237113_(inner).m_130948_(Style.f_131099_.m_131148_(key()))
                            : command(inner));
            i = end + 1;
        }
        // Emits any plain text that follows the last span.
        flush(out, buf);
        return out;
    }

    public static MutableComponent command(String cmd) {
        // For "/tp <x>", arg is 4, so a click suggests "/tp " for the player to finish. Without a
        // '<', a click runs the whole command. The label and the hover always show the full
        // string.
        int arg = cmd.indexOf('<');
        boolean suggest = arg >= 0;
        String value = suggest ? cmd.substring(0, arg) : cmd;
        return Component.m_237113_(cmd).m_130948_(Style.f_131099_.m_131148_(key())
                .m_131142_(new ClickEvent(
                        suggest ? ClickEvent.Action.SUGGEST_COMMAND : ClickEvent.Action.RUN_COMMAND, value))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, text(
                        suggest ? "Cliquer pour préparer {" + cmd + "}" : "Cliquer pour exécuter {" + cmd + "}"))));
    }

    private static void flush(MutableComponent out, StringBuilder buf) {
        if (buf.length() == 0)
            return;
        // Plain runs always take the body colour, and the buffer is reset so the next run starts
        // empty.
        out.m_7220_(Component.m_237113_(buf.toString()).m_130948_(Style.f_131099_.m_131148_(body())));
        buf.setLength(0);
    }
}
