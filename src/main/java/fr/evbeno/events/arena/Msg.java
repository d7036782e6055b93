package fr.evbeno.events.arena;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

/**
 * Chat formatting for the arena.
 *
 * <ul>
 *   <li>{@link #PREFIX} — the "!" at the start of every chat line.</li>
 *   <li>{@link #TEXT}   — the surrounding text.</li>
 *   <li>values          — {@link #key}: rendered in yellow.</li>
 * </ul>
 *
 * Messages are built from translation keys; their arguments are rendered with
 * {@link #key(Object)}.
 */
public final class Msg {

    /** Red — the "!" of every chat line. */
    public static final TextColor PREFIX = TextColor.m_131266_(0xE03C3C);
    /** Light purple — all the surrounding text. */
    public static final TextColor TEXT = TextColor.m_131266_(0xB266FF);

    private Msg() {}

    /** Prefixed information message, valued. */
    public static MutableComponent info(String key, Object... args) {
        return prefix().m_7220_(text(key, args));
    }

    /** Prefixed message whose body is already built. */
    public static MutableComponent info(Component body) {
        return prefix().m_7220_(body);
    }

    /** A translated message in the text colour; its arguments are rendered as values. */
    public static MutableComponent text(String key, Object... args) {
        // Every argument passes through key, so it shows in yellow unless it carries a click
        // action.
        Object[] translated = new Object[args.length];
        for (int i = 0; i < args.length; i++) translated[i] = key(args[i]);
        return ArenaEvents.tr(key, translated).m_130948_(Style.f_131099_.m_131148_(TEXT));
    }

    /** Plain text, in the text colour. Not translated. */
    public static MutableComponent plain(String s) {
        // Not translated, so the string appears exactly as given.
        return Component.m_237113_(s).m_130948_(Style.f_131099_.m_131148_(TEXT));
    }

    /**
     * A single value — a name, a number, a config value — rendered in yellow. A component
     * with a click action is kept as it is.
     */
    public static MutableComponent key(Object arg) {
        MutableComponent out;
        // A link built by command() keeps its own click and hover styling instead of being turned
        // plain yellow.
        if (arg instanceof Component c && c.m_7383_().m_131182_() != null) {
            return c.m_6881_();
        }
        if (arg instanceof Component c) {
            // A component with siblings is flattened to its text.
            out = c.m_7360_().isEmpty()
                    ? c.m_6879_()
                    : Component.m_237113_(c.getString());
        } else {
            out = Component.m_237113_(String.valueOf(arg));
        }
        // Applied last, so any colour the value already had is replaced by yellow.
        return out.m_130940_(ChatFormatting.YELLOW);
    }

    /** A translated value, in yellow. */
    public static MutableComponent keyTr(String key, Object... args) {
        return ArenaEvents.tr(key, args).m_130940_(ChatFormatting.YELLOW);
    }

    /**
     * A clickable command in the chat, in yellow, showing {@code tooltip} on hover.
     *
     * <ul>
     *   <li>{@code suggest} fills the chat line with the command.</li>
     *   <li>Otherwise the command is run on click.</li>
     * </ul>
     */
    public static MutableComponent command(String command, boolean suggest, Component tooltip) {
        // With suggest, the player can edit the command before sending it. Otherwise a click sends
        // it at once.
        ClickEvent.Action action = suggest ? ClickEvent.Action.SUGGEST_COMMAND : ClickEvent.Action.RUN_COMMAND;
        return Component.m_237113_(command).m_130948_(Style.f_131099_
                .m_131140_(ChatFormatting.YELLOW)
                .m_131142_(new ClickEvent(action, command))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, tooltip)));
    }

    private static MutableComponent prefix() {
        // Produces a bold red "!" and then a non-bold space. The message is appended after these
        // as a further sibling.
        return Component.m_237119_()
                .m_7220_(Component.m_237113_("!").m_130948_(Style.f_131099_.m_131148_(PREFIX).m_131136_(true)))
                .m_7220_(Component.m_237113_(" ").m_130948_(Style.f_131099_.m_131136_(false)));
    }
}
