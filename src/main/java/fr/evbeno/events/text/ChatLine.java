package fr.evbeno.events.text;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

/**
 * Builder for one chat line with highlighted keys (e.g. command names or labels).
 *
 * <p>A line always starts with the "!" mark except when created with
 * {@link #plain()}.
 */
public final class ChatLine {

    /** Bold red for the "!" prefix. */
    public static final TextColor MARK = TextColor.m_131266_(0xE03C3C);
    /** Color for normal message text. */
    public static final TextColor TEXT = TextColor.m_131266_(0xB266FF);
    /** Formatting for keys, commands and clickable labels. */
    public static final ChatFormatting KEY = ChatFormatting.YELLOW;

    private final MutableComponent line = Component.m_237119_();

    private ChatLine(boolean withMark) {
        if (withMark) {
            line.m_7220_(Component.m_237113_("!").m_130948_(Style.f_131099_.m_131148_(MARK).m_131136_(true)));
            line.m_7220_(Component.m_237113_(" ").m_130948_(Style.f_131099_.m_131136_(false)));
        }
    }

    public static ChatLine info() { return new ChatLine(true); }

    public static ChatLine plain() { return new ChatLine(false); }

    /**
     * Convenience one-liner. Even indexes are plain text, odd indexes are keys.
     * {@code ChatLine.line("Your coords are ", coords, ".")} highlights {@code coords}.
     */
    public static Component line(Object... textThenKey) {
        // Built with info(), so the one-liner always starts with the "!" mark.
        ChatLine l = info();
        for (int i = 0; i < textThenKey.length; i++) {
            // Null arguments show as the text "null". With an odd count the line ends on plain
            // text. With an even count it ends on a key.
            String value = String.valueOf(textThenKey[i]);
            if (i % 2 == 0) {
                l.text(value);
            } else {
                l.key(value);
            }
        }
        return l.build();
    }

    /** Appends plain {@link #TEXT colored} text. */
    public ChatLine text(String str) {
        // Empty text is skipped so it adds no empty part. key() has no such check.
        if (!str.isEmpty()) line.m_7220_(Component.m_237113_(str).m_130948_(Style.f_131099_.m_131148_(TEXT)));
        return this;
    }

    /** Appends a highlighted key. */
    public ChatLine key(String str) {
        line.m_7220_(Component.m_237113_(str).m_130940_(KEY));
        return this;
    }

    /**
     * Appends a key that, when clicked, fills the chat input with {@code command}
     * (or runs it if {@code suggest} is false).
     */
    public ChatLine command(String command, boolean suggest, String tooltip) {
        ClickEvent.Action action = suggest ? ClickEvent.Action.SUGGEST_COMMAND : ClickEvent.Action.RUN_COMMAND;
        line.m_7220_(Component.m_237113_(command).m_130948_(Style.f_131099_
                .m_131140_(KEY)
                .m_131142_(new ClickEvent(action, command))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_(tooltip)))));
        return this;
    }

    /** Appends a key that runs {@code command} on click with an arbitrary label. */
    public ChatLine click(String display, String command, String tooltip) {
        // The label can differ from the command it runs, and suggesting is never offered here.
        line.m_7220_(Component.m_237113_(display).m_130948_(Style.f_131099_
                .m_131140_(KEY)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_(tooltip)))));
        return this;
    }

    /**
     * This returns the builder's own component, not a copy, so later text, key or click calls
     * still change a line already built.
     */
    public MutableComponent build() { return line; }
}
