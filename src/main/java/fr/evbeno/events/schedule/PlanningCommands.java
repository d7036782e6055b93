/*
 * Builds the "planning" command tree, which lists, adds and removes planned events. Storage is
 * left to Planning, and EventSchedule.planningChanged is called after each successful change. add
 * resolves the event, date and time, then refuses unknown types, unparseable values and moments
 * already past in EventSchedule's timezone. It records the entry with a value from the source,
 * which list later shows after "par". list prints one line per open entry with a clickable removal
 * command, and date suggestions are computed in the same timezone used for validation.
 */
package fr.evbeno.events.schedule;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import fr.evbeno.events.text.ChatLine;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;

public final class PlanningCommands {
    /**
     * Prints a date as its French weekday, day number and month name, e.g. day 20 of November as
     * its weekday followed by "20 novembre"; add confirmations and list lines both use it.
     */
    private static final DateTimeFormatter DAY =
            DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.FRENCH);

    private PlanningCommands() {}

    /**
     * Bare "planning" and "planning list" run the same handler. date and time use string() rather
     * than word() because '/' and ':' are outside Brigadier's unquoted characters, so "20/11" and
     * "21:00" must be typed in quotes, and are suggested quoted. remove refuses numbers below 1.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> command() {
        // Suggestions for remove are read from Planning.open() each time they are requested, so
        // they follow entries added or removed since the command was built.
        return Commands.m_82127_("planning")
                .requires(source -> source.m_6761_(2))
                .executes(PlanningCommands::list)
                .then(Commands.m_82127_("list").executes(PlanningCommands::list))
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("event", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.m_82981_(
                                        Arrays.stream(EventType.values()).map(EventType::id), builder))
                                .then(Commands.m_82129_("date", StringArgumentType.string())
                                        .suggests((ctx, builder) -> SharedSuggestionProvider.m_82970_(
                                                dates(), builder))
                                        .then(Commands.m_82129_("time", StringArgumentType.string())
                                                .suggests((ctx, builder) -> SharedSuggestionProvider.m_82970_(
                                                        List.of("\"18:00\"", "\"20:00\"", "\"21:00\"", "\"21:30\""),
                                                        builder))
                                                .executes(PlanningCommands::add)))))
                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("n", IntegerArgumentType.integer(1))
                                .suggests((ctx, builder) -> SharedSuggestionProvider.m_82981_(
                                        Planning.open().stream().map(e -> String.valueOf(e.id)),
                                        builder))
                                .executes(PlanningCommands::remove)));
    }

    /**
     * Offers the two keywords plus the day after tomorrow in the schedule timezone, quoted for
     * string(); if today is 18/11 the third suggestion is "20/11" with its quotes. %02d pads, so 5
     * March becomes "05/03", and Locale.ROOT keeps the digits ASCII.
     */
    private static List<String> dates() {
        LocalDate today = ZonedDateTime.now(EventSchedule.timezone()).toLocalDate();
        return List.of("aujourdhui", "demain",
                String.format(Locale.ROOT, "\"%02d/%02d\"",
                        today.plusDays(2).getDayOfMonth(), today.plusDays(2).getMonthValue()));
    }

    /**
     * Returns 1 on success and 0 on every refusal, each refusal sending its own error to the
     * source.
     */
    private static int add(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        EventType type = EventType.parse(StringArgumentType.getString(ctx, "event"));
        if (type == null) {
            source.m_81352_(Component.m_237113_("Unknown event."));
            return 0;
        }

        // now is read once and used both as the reference day for relative words and for the past
        // check, so the two cannot disagree around midnight.
        ZonedDateTime now = ZonedDateTime.now(EventSchedule.timezone());
        LocalDate date = Planning.parseDate(StringArgumentType.getString(ctx, "date"), now.toLocalDate());
        LocalTime time = Planning.parseTime(StringArgumentType.getString(ctx, "time"));
        if (date == null || time == null) {
            source.m_81352_(Component.m_237113_("Date like \"20/11\" or demain, time like \"21:00\" or 21h30."));
            return 0;
        }
        // Date and time are joined in the schedule zone before comparing: at 19:00, "18:00" today
        // is refused, while a moment exactly equal to now passes because isBefore is strict.
        if (date.atTime(time).atZone(EventSchedule.timezone()).isBefore(now)) {
            source.m_81352_(Component.m_237113_("That moment is already past."));
            return 0;
        }

        // The confirmation shows entry.time and entry.id as Planning stored them, not the typed
        // text.
        Planning.Entry entry = Planning.add(type, date, time, source.m_81368_());
        EventSchedule.planningChanged();
        source.m_288197_(() -> ChatLine.info()
                .text("Planifié : ").key(type.title)
                .text(" le " + DAY.format(date) + " à ").key(entry.time)
                .text(" (n°" + entry.id + ").").build(), true);
        return 1;
    }

    private static int remove(CommandContext<CommandSourceStack> ctx) {
        int id = IntegerArgumentType.getInteger(ctx, "n");
        // integer(1) already rejects numbers below 1, so this only fails when no open entry has
        // that number.
        if (!Planning.remove(id)) {
            ctx.getSource().m_81352_(Component.m_237113_("No planned event n°" + id + "."));
            return 0;
        }
        EventSchedule.planningChanged();
        ctx.getSource().m_288197_(() -> ChatLine.info()
                .text("Événement n°").key(String.valueOf(id)).text(" retiré du planning.").build(), true);
        return 1;
    }

    /**
     * Returns the entry count, or 1 when nothing is planned, so an empty list and a single entry
     * both return 1.
     */
    private static int list(CommandContext<CommandSourceStack> ctx) {
        List<Planning.Entry> entries = Planning.open();
        CommandSourceStack source = ctx.getSource();
        if (entries.isEmpty()) {
            source.m_288197_(() -> ChatLine.info().text("Rien de planifié. ")
                    .command("/event planning add ", true, "Planifier un événement").build(), false);
            return 1;
        }

        source.m_288197_(() -> ChatLine.info().text("Planning (" + entries.size() + ") :").build(), false);
        for (Planning.Entry entry : entries) {
            // parse gives null for a stored event it no longer recognises; the raw stored string
            // is then shown instead of a title.
            EventType type = EventType.parse(entry.event);
            // entry.date must be in ISO form such as "2024-11-20" for LocalDate.parse, which
            // otherwise throws.
            String when = DAY.format(LocalDate.parse(entry.date)) + " à " + entry.time;
            source.m_288197_(() -> ChatLine.plain().text(" n°" + entry.id + " ")
                    .key(type == null ? entry.event : type.title).text(" " + when
                            + (entry.by.isEmpty() ? "" : ", par " + entry.by) + " ")
                    .click("[retirer]", "/event planning remove " + entry.id, "Retirer du planning").build(),
                    false);
        }
        return entries.size();
    }
}
