/*
 * Shows staff the event schedule in two ways: as chat lines and as a six-row chest menu. calendar
 * reads the live announcement from EventNetwork and the coming entries from EventSchedule, then
 * sends one line each to the command source. open gives an in-game player a Panel whose screens
 * are redrawn in place: each screen empties the container and the slot-to-action map, then fills
 * in icons with click callbacks. Planning goes through types, days, hours, minutes and confirm,
 * keeping the chosen type, date and hour in Panel fields between screens. All dates and times use
 * EventSchedule's timezone.
 */
package fr.evbeno.events.schedule;

import com.mojang.brigadier.context.CommandContext;

import fr.evbeno.events.minigame.MiniGames;
import fr.evbeno.events.raid.Raid;
import fr.evbeno.events.text.ChatLine;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Staff panel. {@code /event} opens a calendar of the week, {@code /event adminpanel} a menu
 * for planning an event at a day and hour, and for launching or stopping one.
 */
public final class EventPanel {
    private EventPanel() {
    }

    /**
     * Full French weekday, day number and month name, used by day() for any date beyond tomorrow.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.FRENCH);
    /**
     * Six rows give 54 slots, indices 0 to 53; the screens use the header slot 4, rows 9 to 44 and
     * the bottom row 45 to 53.
     */
    private static final int ROWS = 6;

    /** Days shown by the calendar. */
    private static final int CALENDAR_DAYS = 7;

    /** Days the menu lists and lets you plan ahead. */
    private static final int PLAN_DAYS = 14;

    // ---- Calendar, /event ---------------------------------------------------------------

    /** Plain-text calendar of the coming week, with a button for staff. */
    public static int calendar(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();

        List<Component> lines = new ArrayList<>();
        lines.add(ChatLine.info().key("Planning des events").build());

        // Running now.
        EventNetwork.Announce live = EventNetwork.live();
        // A null announcement means no event is running on any server, so the calendar starts
        // directly with the coming week.
        if (live != null) {
            EventType type = live.type();
            ChatLine row = ChatLine.plain().text("  ").key(cap(type.title));
            if ("LOBBY".equals(live.state)) {
                // Remaining time is clamped at zero, and minutes() then raises it to at least one,
                // so a lobby past its start time reads "1 minute".
                long left = Math.max(0, live.startsAt - System.currentTimeMillis());
                row.text(" est ouvert, départ dans ").key(minutes(left)).text(". ")
                        .click("[Rejoindre]", type.joinCommand(), "Rejoindre " + type.the);
            } else {
                row.text(" est en cours.");
            }
            lines.add(row.build());
        }

        // Coming week.
        List<EventSchedule.Upcoming> upcoming = EventSchedule.upcoming(CALENDAR_DAYS);
        if (upcoming.isEmpty()) {
            lines.add(ChatLine.plain().text("  Aucun event prévu ces prochains jours.").build());
        }
        LocalDate today = today();
        for (EventSchedule.Upcoming u : upcoming) {
            ChatLine row = ChatLine.plain().text("  ").key(cap(day(u.date(), today))).text(" à ").key(hour(u.time()))
                    .text(", ").key(u.type().title);
            if (!u.later().isEmpty()) {
                // For example, later times 21:00 and 22:30 give " (sinon 21h ou 22h30)".
                row.text(" (sinon " + String.join(" ou ", u.later().stream().map(EventPanel::hour).toList()) + ")");
            }
            lines.add(row.build());
        }

        // The button is added only when the source passes the check at 2; clicks inside the menu
        // are checked again with 2 in the click handler.
        if (src.m_6761_(2)) {
            lines.add(ChatLine.plain().text("  ")
                    .click("[Gérer les events]", "/event adminpanel", "Ouvrir le panneau du staff")
                    .build());
        }

        for (Component line : lines) {
            src.m_243053_(line);
        }
        return 1;
    }

    // ---- Menu ---------------------------------------------------------------------------

    /** Opens the staff menu. */
    public static int open(CommandContext<CommandSourceStack> ctx) {
        // Sources that are not a ServerPlayer, such as the console, get a message and the command
        // returns 0.
        if (!(ctx.getSource().m_81373_() instanceof ServerPlayer sp)) {
            ctx.getSource().m_81352_(ChatLine.line("Le panneau s'ouvre ", "en jeu", "."));
            return 0;
        }
        // The menu provider's lambda ignores its own player argument and binds the Panel to sp,
        // who receives every message and permission check.
        sp.m_5893_(new SimpleMenuProvider((id, inv, who) -> new Panel(id, inv, sp),
                Component.m_237113_("Events")));
        return 1;
    }

    /**
     * Chest menu used only as a clickable board; its container holds icons, never real items, and
     * every screen method starts with clear().
     */
    private static final class Panel extends ChestMenu {
        private final ServerPlayer player;
        private final SimpleContainer stock;
        /**
         * Maps a slot index to its click callback; slots with no entry are decorative.
         */
        private final Map<Integer, Runnable> actions = new HashMap<>();

        /**
         * type and date are reset by main(); hour is not, but hours() always sets it before
         * minutes() reads it.
         */
        private EventType type;     // the event being planned
        private LocalDate date;     // its day
        private int hour;           // its hour

        Panel(int id, Inventory inv, ServerPlayer player) {
            // The container has 9 * ROWS slots so it matches the row count passed to ChestMenu.
            this(id, inv, new SimpleContainer(9 * ROWS), player);
        }

        private Panel(int id, Inventory inv, SimpleContainer stock, ServerPlayer player) {
            super(MenuType.f_39962_, id, inv, stock, ROWS);
            this.player = player;
            this.stock = stock;
            // Drawing the main screen here means the first screen is filled before the menu
            // reaches the player.
            main();
        }

        private void clear() {
            // Actions must be cleared with the slots, otherwise clicking an emptied slot would
            // still run a callback from the previous screen.
            actions.clear();
            for (int i = 0; i < stock.m_6643_(); i++) {
                stock.m_6836_(i, ItemStack.f_41583_);
            }
        }

        private void put(int slot, ItemStack icon, Runnable click) {
            stock.m_6836_(slot, icon);
            // A null click leaves the slot inert; put never removes an earlier action, so it
            // relies on clear() having run first.
            if (click != null) {
                actions.put(slot, click);
            }
        }

        private void back(Runnable to) {
            // Every sub-screen puts its back button in slot 49, the centre of the bottom row.
            put(49, icon(Items.f_42412_, ChatLine.plain().key("Retour").build()), to);
        }

        // Main menu: the coming events, and what to do with them.
        private void main() {
            clear();
            type = null;
            date = null;

            put(4, icon(Items.f_42524_, ChatLine.plain().key("Planning des events").build(),
                    ChatLine.plain().text("Ce que les joueurs voient avec ").key("/event").build()), null);

            // Coming events. A planned one offers removal.
            LocalDate today = today();
            List<EventSchedule.Upcoming> upcoming = EventSchedule.upcoming(PLAN_DAYS);
            // At most 36 entries fit, in slots 9 to 44; any further entries are not shown.
            for (int i = 0; i < upcoming.size() && i < 4 * 9; i++) {
                EventSchedule.Upcoming u = upcoming.get(i);
                Component when = ChatLine.plain().text(cap(day(u.date(), today)) + " à ").key(hour(u.time())).build();

                // Entries with a positive planned() id come from Planning and can be removed; the
                // others come from the weekly program and only get a description.
                if (u.planned() > 0) {
                    // A null or empty author gives no ", par" suffix.
                    String by = (u.by() == null || u.by().isEmpty()) ? "" : ", par " + u.by();
                    put(9 + i, icon(item(u.type()), ChatLine.plain().key(u.type().title).build(), when,
                            ChatLine.plain().text("Planifié" + by).build(),
                            ChatLine.plain().key("Clic").text(" pour le retirer").build()),
                            () -> removeAsk(u));
                } else {
                    List<Component> lore = new ArrayList<>(List.of(when));
                    if (!u.later().isEmpty()) {
                        lore.add(ChatLine.plain().text("Sinon " + String.join(" ou ", u.later().stream()
                                .map(EventPanel::hour).toList())).build());
                    }
                    lore.add(ChatLine.plain().text("Programme de la semaine, dans schedule.json").build());
                    put(9 + i, icon(item(u.type()), ChatLine.plain().key(u.type().title).build(), lore.toArray(Component[]::new)), null);
                }
            }
            if (upcoming.isEmpty()) {
                put(22, icon(Items.f_42183_, ChatLine.plain().text("Aucun event à venir").build()), null);
            }

            // Plan one.
            put(46, icon(Items.f_42614_, ChatLine.plain().key("Planifier un event").build(),
                    ChatLine.plain().text("Choisir l'event, le jour et l'heure").build()),
                    () -> types(false));

            // Fire one now.
            put(48, icon(Items.f_42688_, ChatLine.plain().key("Lancer maintenant").build(),
                            ChatLine.plain().text("Ouvre le lobby, départ dans ").key(EventSchedule.lobbyMinutes() + " minutes").build()),
                    () -> types(true));

            // Stop the one running here; one running on another server only shows its host.
            EventNetwork.Announce live = EventNetwork.live();
            // here is true when a mini-game or a raid is open on this server, even if live is
            // null.
            boolean here = !MiniGames.closed() || !Raid.closed();
            if (!here && live == null) {
                put(50, icon(Items.f_42184_, ChatLine.plain().text("Aucun event en cours").build()), null);
            } else {
                // When here is false, live is non-null by the branch above, so live.host below is
                // only read in that case.
                String title = live != null ? live.type().title : (MiniGames.closed() ? "Raid" : "Mini-jeu");
                // The stop action is attached only when the event runs here; an event on another
                // server gets an icon with no action.
                put(50, icon(Items.f_42127_, ChatLine.plain().key("Arrêter " + title).build(),
                                ChatLine.plain().text(here ? "Chacun récupère ses affaires" : "Il tourne sur " + live.host).build()),
                        here ? this::stopAsk : null);
            }

            // Refresh redraws main(), which re-reads the schedule and the live state.
            put(52, icon(Items.f_42517_, ChatLine.plain().key("Rafraîchir").build()), this::main);
        }

        // First pick: which event.
        private void types(boolean now) {
            clear();
            put(4, icon(Items.f_42656_, ChatLine.plain().key(now ? "Quel event lancer ?" : "Quel event planifier ?").build()), null);
            EventType[] all = EventType.values();
            // Centres the row on slot 22: with the five event types, first is 22 - 2 = 20, so they
            // fill slots 20 to 24.
            int first = 22 - all.length / 2;
            for (int i = 0; i < all.length; i++) {
                EventType t = all[i];
                put(first + i, icon(item(t), ChatLine.plain().key(t.title).build()), () -> {
                    // type must be set before confirm or days(), because launch(), plan() and the
                    // later screens read it.
                    type = t;
                    if (now) {
                        confirm(ChatLine.plain().text("Lancer ").key(t.the).text(" maintenant").build(), this::launch);
                    } else {
                        days();
                    }
                });
            }
            back(this::main);
        }

        // Second pick: which day, on the coming fortnight.
        private void days() {
            clear();
            put(4, icon(item(type), ChatLine.plain().key(type.title).build(), ChatLine.plain().text("Quel jour ?").build()), null);

            LocalDate today = today();
            for (int i = 0; i < PLAN_DAYS; i++) {
                LocalDate d = today.plusDays(i);
                // Days 0 to 6 go in slots 19 to 25, days 7 to 13 in slots 28 to 34; for example i
                // = 9 gives 28 + 2 = 30.
                int slot = i < 7 ? 19 + i : 28 + (i % 7);
                // Today gets a different icon from the other days.
                ItemStack icon = icon(i == 0 ? Items.f_42676_ : Items.f_42516_, ChatLine.plain().key(cap(day(d, today))).build());
                icon.m_41764_(d.getDayOfMonth());
                put(slot, icon, () -> {
                    date = d;
                    hours();
                });
            }
            back(() -> types(false));
        }

        // Third pick: which hour.
        private void hours() {
            clear();
            put(4, icon(item(type), ChatLine.plain().key(type.title).build(),
                    ChatLine.plain().text(cap(day(date, today())) + ", à quelle heure ?").build()), null);

            LocalDateTime clock = now();
            for (int h = 0; h < 24; h++) {
                int hour = h;
                // An hour is gone once its last quarter has passed.
                int slot = 10 + (h / 8) * 9 + h % 8;
                // For example, at 14:50 the 14h button has no action because 14:45 has passed,
                // while 15h stays open.
                boolean gone = !LocalDateTime.of(date, LocalTime.of(h, 45)).isAfter(clock);
                ItemStack icon = icon(gone ? Items.f_42183_ : Items.f_42524_, ChatLine.plain().key(h + "h").build());
                // At least 1 is passed, so midnight uses 1 instead of 0.
                icon.m_41764_(Math.max(1, h));
                put(slot, icon, gone ? null : () -> {
                    this.hour = hour;
                    minutes();
                });
            }
            back(this::days);
        }

        // Fourth pick: which quarter of the hour.
        private void minutes() {
            clear();
            put(4, icon(item(type), ChatLine.plain().key(type.title).build(),
                    ChatLine.plain().text(cap(day(date, today())) + " vers " + hour + "h").build()), null);

            LocalDateTime clock = now();
            // The four quarters sit on either side of the empty slot 22.
            int[] slots = {20, 21, 23, 24};
            int[] marks = {0, 15, 30, 45};
            for (int i = 0; i < marks.length; i++) {
                LocalTime at = LocalTime.of(hour, marks[i]);
                boolean gone = !LocalDateTime.of(date, at).isAfter(clock);
                // LocalTime's text is HH:mm, so 20:30 shows as 20h30 and 20:00 as 20h.
                String text = hour(at.toString());
                put(slots[i], icon(gone ? Items.f_42183_ : Items.f_42524_, ChatLine.plain().key(text).build()),
                        gone ? null : () -> confirm(
                                ChatLine.plain().text("Planifier ").key(type.the).text(" " + day(date, today()) + " à ").key(text).build(),
                                () -> plan(at)));
            }
            back(this::hours);
        }

        // Removes a planned entry, after confirmation.
        private void removeAsk(EventSchedule.Upcoming u) {
            confirm(ChatLine.plain().text("Retirer ").key(u.type().the)
                            .text(" " + of(u.date()) + " à ").key(hour(u.time())).build(),
                    () -> {
                        // remove returns false when the id is no longer in the planning, which
                        // gives the second message instead.
                        if (Planning.remove(u.planned())) {
                            EventSchedule.planningChanged();
                            tell(ChatLine.line("", cap(u.type().title), " " + of(u.date()) + " à ",
                                    hour(u.time()), " retiré du planning."));
                        } else {
                            tell(ChatLine.line("Cet event n'est ", "plus", " au planning."));
                        }
                    });
        }

        private void stopAsk() {
            confirm(ChatLine.plain().text("Arrêter l'event ").key("en cours").build(), () -> {
                // MiniGames.stop() is tried first; only when it returns false is the raid checked
                // and stopped.
                if (MiniGames.stop()) {
                    tell(ChatLine.line("Mini-jeu ", "arrêté", ", chacun a récupéré ses affaires."));
                } else if (!Raid.closed()) {
                    Raid.stop();
                    tell(ChatLine.line("Event ", "arrêté", ", chacun a récupéré ses affaires."));
                } else {
                    tell(ChatLine.line("Aucun event n'est ", "ouvert", " ici."));
                }
            });
        }

        /**
         * Shows the description in slot 13, confirm in 29 and cancel in 33; both buttons end on
         * main(), so every confirmed or cancelled action returns to the main screen.
         */
        private void confirm(Component what, Runnable yes) {
            clear();
            put(13, icon(Items.f_42516_, what), null);
            put(29, icon(Items.f_42304_, ChatLine.plain().key("Confirmer").build(), what), () -> {
                yes.run();
                main();
            });
            put(33, icon(Items.f_42313_, ChatLine.plain().key("Annuler").build()), this::main);
        }

        private void plan(LocalTime at) {
            if (!LocalDateTime.of(date, at).isAfter(now())) {
                tell(ChatLine.line("Cette heure est ", "passée", ", choisis-en une autre."));
                return;
            }
            // The player's name is stored as the author, shown later as "par ..." on the main
            // screen; the message then uses the stored entry's time and id.
            Planning.Entry entry = Planning.add(type, date, at, player.m_36316_().getName());
            EventSchedule.planningChanged();
            tell(ChatLine.line("", cap(type.title), " planifié " + day(date, today()) + " à ",
                    hour(entry.time), ", numéro ", "n°" + entry.id, "."));
        }

        private void launch() {
            // launchNow returns null on success, otherwise an error text, which french() turns
            // into a message.
            String error = EventSchedule.launchNow(type);
            if (error == null) {
                tell(ChatLine.line("", cap(type.title), " ouvert, départ dans ",
                        EventSchedule.lobbyMinutes() + " minutes", "."));
            } else {
                tell(ChatLine.line("Impossible de lancer ", type.the, ". " + french(error)));
            }
        }

        private void tell(Component msg) {
            player.m_213846_(msg);
        }

        @Override
        public void m_150399_(int slot, int button, ClickType type, Player clicker) {
            Runnable action = actions.get(slot);
            if (type == ClickType.PICKUP && action != null && player.m_20310_(2)) {
                player.m_6330_(SoundEvents.f_12490_.m_203334_(), SoundSource.MASTER, 0.5F, 1.0F);
                action.run();
            }
            // Runs on every click, whether or not an action ran.
            m_150429_();
        }

        @Override
        public ItemStack m_7648_(Player player, int index) {
            // Returns the empty stack for every index, so nothing leaves the menu this way either.
            return ItemStack.f_41583_;
        }
    }

    // ---- Helpers ------------------------------------------------------------------------

    private static LocalDateTime now() {
        // Uses EventSchedule's timezone instead of the server default, so "today" and the
        // passed-hour checks follow the schedule's clock.
        return ZonedDateTime.now(EventSchedule.timezone()).toLocalDateTime();
    }

    private static LocalDate today() {
        return now().toLocalDate();
    }

    /** {@code aujourd'hui}, {@code demain}, or the day of the week with its date. */
    private static String day(LocalDate d, LocalDate today) {
        // Today gives "aujourd'hui", the next day "demain", and any other date goes through the
        // DAY pattern.
        if (d.equals(today)) return "aujourd'hui";
        if (d.equals(today.plusDays(1))) return "demain";
        return DAY.format(d);
    }

    /** Genitive form of {@link #day}, after "de". */
    private static String of(LocalDate d) {
        String day = day(d, today());
        // "aujourd'hui" becomes "d'aujourd'hui", "demain" becomes "de demain", and a formatted
        // date gets "du " in front, as in "du samedi ...".
        return day.startsWith("aujourd") ? "d'" + day
                : day.equals("demain") ? "de demain"
                : "du " + day;
    }

    /**
     * {@code 20:00} becomes {@code 20h}, {@code 20:30} becomes {@code 20h30}.
     */
    private static String hour(String time) {
        // Text with no colon comes back unchanged; otherwise parseInt drops a leading zero, so
        // "08:00" gives "8h" and "20:30:00" gives "20h30".
        String[] parts = time.split(":");
        if (parts.length < 2) {
            return time;
        }
        int h = Integer.parseInt(parts[0]);
        return parts[1].startsWith("00") ? h + "h" : h + "h" + parts[1].substring(0, 2);
    }

    /** Rounded minutes, at least one: {@code 15 minutes}, or {@code 1 minute}. */
    static String minutes(long ms) {
        // Rounds to the nearest minute with a floor of one: 0 ms gives 1 minute, 89,000 ms gives 1
        // minute and 150,000 ms gives 3 minutes.
        long m = Math.max(1, Math.round(ms / 60000.0));
        return m + (m > 1 ? " minutes" : " minute");
    }

    static String cap(String s) {
        // An empty string comes back unchanged, so charAt(0) is never reached on it.
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Turns a start-up error into French; anything unfamiliar comes back as it was written.
     */
    private static String french(String error) {
        // The checks run in order, so any text containing "already open" is matched before the
        // other two.
        if (error.startsWith("An event is already open") || error.contains("already open")) {
            return "Un event est déjà ouvert.";
        }
        if (error.startsWith("Events run on ")) {
            // Keeps whatever follows the English prefix, so the place named in the error stays in
            // the French message.
            return "Les events se lancent depuis " + error.substring("Events run on ".length());
        }
        if (error.contains("dimension")) {
            return "La dimension event est introuvable.";
        }
        return error;
    }

    /** The icon of an event type in the menu. */
    private static Item item(EventType type) {
        // The switch expression has no default, so adding an EventType constant will not compile
        // until it gets an icon here.
        return switch (type) {
            case DEFENSE -> Items.f_42740_;
            case RAID_RANDOM -> Items.f_42383_;
            case MEGA_DEFENSE -> Items.f_42481_;
            case MEGA_RAID -> Items.f_42393_;
            case JACQUES -> Items.f_41859_;
        };
    }

    private static ItemStack icon(Item material, Component name, Component... lore) {
        ItemStack stack = new ItemStack(material);
        stack.m_41714_(name.m_6881_().m_130938_(s -> s.m_131155_(false)));
        // Lore is written only when lines are given; a name-only icon gets no display Lore entry.
        if (lore.length > 0) {
            ListTag lines = new ListTag();
            for (Component line : lore) {
                // Each lore line is serialized through Component.Serializer into a string tag, and
                // the list is stored under the Lore key of the display tag.
                lines.add(StringTag.m_129297_(Component.Serializer.m_130703_(
                        line.m_6881_().m_130938_(s -> s.m_131155_(false)))));
            }
            stack.m_41698_("display").m_128365_("Lore", lines);
        }
        return stack;
    }
}
