/*
 * Opens scheduled events from a server tick and follows each one it opened until it closes.
 * register hooks the server lifecycle, so config and State load on start before tick does
 * anything, and tick returns early while no server is set. Every 20 ticks, if no event is tracked
 * and no raid or mini-game is open, tick checks the staff planning on the driving server and then
 * the daily clock on the host; both paths open through launch, which stores the event in current
 * for watch to follow and publish. Day progress lives in State and is saved to
 * schedule-state.json, so a restart does not reopen a consumed slot. nextEvent and upcoming read
 * the same config and state to describe what comes next.
 */
package fr.evbeno.events.schedule;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.auto.JsonFile;
import fr.evbeno.events.minigame.MiniGames;
import fr.evbeno.events.platform.ServerLifecycleEvents;
import fr.evbeno.events.platform.ServerPlayConnectionEvents;
import fr.evbeno.events.platform.ServerTickEvents;
import fr.evbeno.events.raid.Raid;
import fr.evbeno.events.raid.RaidConfig;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/**
 * The schedule. Opens events from the weekly routine, the dated extras and the
 * staff planning, and follows the event it opened until it closes.
 */
public final class EventSchedule {

    /** Persisted progress through the current day. */
    public static final class State {
        /**
         * An ISO date is never empty, so the first checkClock pass always treats the day as new
         * and resets the progress below.
         */
        public String date = "";
        /**
         * Index of the next weekly slot to try today. It becomes slots.size() once one opens, or
         * Integer.MAX_VALUE after a skip; either value stops further weekly slots that day.
         */
        public int next;
        /** Extra slots already run today, as "time event". */
        public List<String> extrasDone = new ArrayList<>();
    }

    /** The event opened from here and being watched. */
    private static final class Running {
        /**
         * Mutated in place and republished on every state change.
         */
        EventNetwork.Announce announce;
        EventType type;
        /**
         * Stays true once fighting has been seen; it decides DONE versus CANCELLED when the event
         * closes.
         */
        boolean fought;
    }

    /**
     * Null before SERVER_STARTED and after SERVER_STOPPING; tick and the join handler do nothing
     * while it is null.
     */
    private static MinecraftServer server;
    private static ScheduleConfig config = ScheduleConfig.defaults();
    private static State state = new State();
    private static Running current;
    /**
     * Counts every server tick since start; the modulo checks on it space out scheduling, planning
     * and heartbeat work.
     */
    private static int ticks;
    /** Set by planningChanged(); forces a planning check on the next pass. */
    private static boolean planningDirty;

    private EventSchedule() {
    }

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(started -> {
            server = started;
            config = JsonFile.load("schedule.json", ScheduleConfig.class, ScheduleConfig::defaults).clean();
            state = JsonFile.load("schedule-state.json", State.class, State::new);
            // An event tracked before a restart is not followed afterwards.
            current = null;
            ticks = 0;
            EventNetwork.start(started, config);
            RewardClaims.start(started);
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(stopping -> {
            EventNetwork.stop();
            RewardClaims.stop();
            server = null;
        });
        ServerTickEvents.END_SERVER_TICK.register(EventSchedule::tick);

        ServerPlayConnectionEvents.JOIN.register((handler, sender, joined) -> {
            if (server != null) {
                EventNetwork.onJoin(handler.f_9743_);
            }
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, gone) ->
                RewardClaims.onDisconnect(handler.f_9743_));
    }

    private static void tick(MinecraftServer ticking) {
        if (server == null) {
            return;
        }
        // These two run on every tick; everything below runs only once per 20 ticks.
        EventNetwork.tick();
        RewardClaims.tick();

        // The pre-increment makes the first pass land on tick 20, then 40, and so on, which is
        // about once a second at Minecraft's 20 ticks per second.
        if (++ticks % 20 != 0) {
            return;
        }
        // While an event is tracked, only watch runs, so planning and the clock cannot open a
        // second one.
        if (current != null) {
            watch();
            return;
        }
        // Nothing running: an event must never open on top of another.
        if (!Raid.closed() || !MiniGames.closed()) {
            return;
        }
        // checkPlanning may set current through launch, which is why the clock check below tests
        // current again.
        if (EventNetwork.drives()) {
            checkPlanning();
        }
        // Only the host server follows the weekly clock.
        if (current == null && config.enabled && EventNetwork.isHost()) {
            checkClock();
        }
    }

    /** Follow the running event and publish its state. */
    private static void watch() {
        boolean game = current.type.game;
        // The |= keeps fought set after the fight ends, so an event that fought and then closed
        // counts as DONE.
        current.fought |= game ? MiniGames.fighting() : Raid.fighting();
        EventNetwork.Announce announce = current.announce;
        boolean closed = game ? MiniGames.closed() : Raid.closed();
        if (closed) {
            // An event that closes without ever fighting, for example when its lobby ends, is
            // reported as CANCELLED.
            announce.state = current.fought ? "DONE" : "CANCELLED";
            EventNetwork.publish(announce);
            current = null;
            return;
        }
        String now = current.fought ? "RUNNING" : "LOBBY";
        // watch runs only on ticks divisible by 20, so ticks % 400 fires on every 20th pass and
        // republishes even an unchanged state as a heartbeat.
        if (!now.equals(announce.state) || ticks % 400 == 0) {
            announce.state = now;
            EventNetwork.publish(announce);
        }
    }

    /** Open an event now; returns why not, or null if it opened. */
    private static String launch(EventType type, int seconds) {
        // The same guard as in tick is repeated because launch is also reached from commands and
        // launchNow.
        if (current != null || !Raid.closed() || !MiniGames.closed()) {
            return "An event is already open.";
        }
        if (!EventNetwork.drives()) {
            return "Events run on " + config.hostServer + ".";
        }
        // The id is the lower-case type plus the current milliseconds, for example "defense-"
        // followed by that number, so each opening gets its own id.
        String id = type.id() + "-" + System.currentTimeMillis();
        // Rewards are looked up by enum name, such as "MEGA_RAID"; a type with no entry gets a
        // default Rewards.
        RaidConfig.Rewards base = config.rewards.get(type.name());
        if (base == null) {
            base = new RaidConfig.Rewards();
        }
        // The sink captures this event's id and its "of" phrase, so every reward granted is filed
        // against this event.
        Raid.RewardSink sink = (uuid, name, commands) ->
                RewardClaims.grant(id, type.of, uuid, name, commands);
        // A non-null error aborts here, before anything is announced or tracked.
        String error = type.game
                ? MiniGames.open(type, seconds, base, sink)
                : Raid.openEvent(type.defense, type.mega, seconds, base, sink);
        if (error != null) {
            return error;
        }
        EventNetwork.Announce announce = new EventNetwork.Announce();
        announce.id = id;
        announce.type = type.name();
        announce.state = "LOBBY";
        // The long multiplier keeps the millisecond count in long arithmetic; a 300-second lobby
        // starts 300000 ms from now.
        announce.startsAt = System.currentTimeMillis() + seconds * 1000L;
        announce.host = EventNetwork.self();
        EventNetwork.publish(announce);
        // current is set only after a successful open, so the next pass watches this event.
        current = new Running();
        current.announce = announce;
        current.type = type;
        EvbenoEvents.LOGGER.info("[EvbenoEvents] Scheduled {} open, starts in {}s.", type.id(), seconds);
        return null;
    }

    // --- scheduled opening ---------------------------------------------------

    static ZoneId zone() {
        try {
            // A null or invalid timezone makes ZoneId.of throw, and the server's default zone is
            // used instead.
            return ZoneId.of(config.timezone);
        } catch (RuntimeException e) {
            return ZoneId.systemDefault();
        }
    }

    private static void checkClock() {
        ZonedDateTime now = ZonedDateTime.now(zone());
        String today = now.toLocalDate().toString();
        // A new day clears the slot index and the done extras, and saves them at once.
        if (!today.equals(state.date)) {
            state.date = today;
            state.next = 0;
            state.extrasDone.clear();
            saveState();
        }

        // A date-targeted extra wins over the weekly routine for that one day.
        List<ScheduleConfig.Extra> extras = config.extra.stream()
                .filter(e -> today.equals(e.date)).toList();
        // Even when every extra is done or pending, the method returns at the end of this block,
        // so the weekly routine never runs on such a day.
        if (!extras.isEmpty()) {
            for (ScheduleConfig.Extra extra : extras) {
                String key = extra.time + " " + extra.event;
                // The key is "time event", for example "20:00 DEFENSE", and it is persisted so the
                // extra does not run again after a restart.
                if (state.extrasDone.contains(key)) {
                    continue;
                }
                // A false result leaves the extra pending; true (opened, failed to open, or
                // unreadable) records it as done.
                if (slot(now, extra.time, extra.event)) {
                    state.extrasDone.add(key);
                    saveState();
                }
            }
            return;
        }

        // Days are keyed by the lower-case weekday name, for example "monday".
        ScheduleConfig.Day day = config.days.get(now.getDayOfWeek().name().toLowerCase(Locale.ROOT));
        if (day == null || day.slots == null || state.next >= day.slots.size()) {
            return;
        }
        // Only the slot at state.next is tried on each pass. With slots ["14:00","20:00"] and a
        // 15-minute window, at 14:20 slot 0 has passed and next becomes 1; at 20:00 slot 1 opens
        // and next becomes 2.
        if (slot(now, day.slots.get(state.next), day.event)) {
            // One weekly event a day: the remaining slots are skipped.
            state.next = day.slots.size();
            saveState();
        } else if (passed(now, day.slots.get(state.next))) {
            state.next++;
            saveState();
        }
    }

    /**
     * Try one slot. Returns true when it was consumed (opened, or unreadable)
     * and false when it did not run - not yet time, its window already gone,
     * or too few players online.
     */
    private static boolean slot(ZonedDateTime now, String time, String event) {
        LocalTime at = parse(time);
        EventType type = EventType.parse(event);
        // A bad slot is consumed, so the error is logged once instead of on every pass.
        if (at == null || type == null) {
            EvbenoEvents.LOGGER.error("[EvbenoEvents] schedule.json has a bad slot: {} {}.", time, event);
            return true;
        }
        LocalTime clock = now.toLocalTime();
        // The slot runs only from its time until its window ends; with 20:00 and a 15-minute
        // window, that is 20:00 through 20:15.
        if (clock.isBefore(at) || passed(now, time)) {
            return false;
        }
        // Too few players online: wait.
        if (EventNetwork.online() < config.minPlayers) {
            return false;
        }
        // The lobby length is lobbyMinutes × 60 seconds, at least 1: 5 minutes gives 300, and 0 or
        // negative gives 1.
        String error = launch(type, Math.max(1, config.lobbyMinutes * 60));
        if (error != null) {
            EvbenoEvents.LOGGER.error("[EvbenoEvents] Scheduled {} could not open: {}", type.id(), error);
        }
        // The slot is consumed even when launch failed, so it is not retried.
        return true;
    }

    // --- planning ------------------------------------------------------------

    /**
     * Open a planned event once its date and time have come around.
     *
     * <p>An entry whose window has gone by without opening is marked MISSED
     * instead of opening later.
     */
    private static void checkPlanning() {
        // Runs on every 100th tick (every fifth pass) unless planningChanged forced a check.
        if (ticks % 100 != 0 && !planningDirty) {
            return;
        }
        planningDirty = false;

        ZonedDateTime now = ZonedDateTime.now(zone());
        // load drops unreadable entries and sorts the rest, so day() and at() are non-null below
        // and entries come soonest first.
        Planning.Data data = Planning.load();
        boolean changed = false;
        for (Planning.Entry entry : data.entries) {
            // Once an entry opens an event in this loop, later due entries stay OPEN for a later
            // pass, where they may turn MISSED.
            if (!entry.open() || current != null) {
                continue;
            }
            LocalDateTime at = LocalDateTime.of(entry.day(), entry.at());
            LocalDateTime clock = now.toLocalDateTime();
            if (clock.isBefore(at)) {
                continue;
            }
            // With a 20:00 entry and a 15-minute window, a check after 20:15 marks it MISSED
            // instead of opening it late.
            if (clock.isAfter(at.plusMinutes(Math.max(1, config.slotWindowMinutes)))) {
                entry.status = "MISSED";
                changed = true;
                continue;
            }
            if (EventNetwork.online() < config.minPlayers) {
                // Too few players: retry until the window closes.
                continue;
            }
            // type cannot be null here, since load removes entries whose event does not parse.
            EventType type = EventType.parse(entry.event);
            String error = launch(type, Math.max(1, config.lobbyMinutes * 60));
            if (error != null) {
                EvbenoEvents.LOGGER.error("[EvbenoEvents] Planned {} could not open: {}", type.id(), error);
            }
            // The entry is marked DONE even when launch returned an error, so a failed entry is
            // not retried.
            entry.status = "DONE";
            changed = true;
        }
        if (changed) {
            Planning.save(data);
        }
    }

    /** Ask for a planning check on the next pass. */
    public static void planningChanged() {
        // Read only by checkPlanning, which runs only when this server drives events and nothing
        // is open.
        planningDirty = true;
    }

    public static java.time.ZoneId timezone() {
        return zone();
    }

    public static int lobbyMinutes() {
        return config.lobbyMinutes;
    }

    /** Has this slot's window gone by? */
    private static boolean passed(ZonedDateTime now, String time) {
        LocalTime at = parse(time);
        // An unreadable time counts as passed. The window is measured from that time on now's
        // date.
        return at == null || now.toLocalDateTime().isAfter(
                now.toLocalDate().atTime(at).plusMinutes(Math.max(1, config.slotWindowMinutes)));
    }

    private static LocalTime parse(String time) {
        try {
            return LocalTime.parse(time);
        } catch (DateTimeParseException | NullPointerException e) {
            return null;
        }
    }

    private static void saveState() {
        JsonFile.save("schedule-state.json", state);
    }

    // --- reading the schedule ------------------------------------------------

    /**
     * What should come next: the soonest planned event if there is one,
     * followed by the next slot of the weekly routine.
     */
    private static String nextEvent() {
        ZonedDateTime now = ZonedDateTime.now(zone());
        // Planning.open is sorted soonest first, so the first entry is the nearest planned one.
        String planned = Planning.open().stream()
                .findFirst()
                .map(e -> e.event.toLowerCase(Locale.ROOT) + " on " + e.date + " at " + e.time + " (planned)")
                .orElse(null);
        String weekly = nextWeekly(now);
        return planned == null ? weekly : planned + ", weekly " + weekly;
    }

    private static String nextWeekly(ZonedDateTime now) {
        // Eight offsets, 0 to 7, so the same weekday next week is still found.
        for (int offset = 0; offset < 8; offset++) {
            LocalDate date = now.toLocalDate().plusDays(offset);
            List<ScheduleConfig.Extra> extras = config.extra.stream()
                    .filter(e -> date.toString().equals(e.date)).toList();
            for (ScheduleConfig.Extra extra : extras) {
                LocalTime at = parse(extra.time);
                // For today, only times strictly after now count; later days take any readable
                // time.
                if (at != null && (offset > 0 || at.isAfter(now.toLocalTime()))) {
                    return extra.event + " on " + date + " at " + extra.time;
                }
            }
            // A date with extras never falls back to its weekly slots, even when every extra is
            // already past.
            if (!extras.isEmpty()) {
                continue;
            }
            ScheduleConfig.Day day = config.days.get(date.getDayOfWeek().name().toLowerCase(Locale.ROOT));
            if (day == null || day.slots == null) {
                continue;
            }
            // For today, slots before state.next are already consumed; after a skip it is
            // Integer.MAX_VALUE, and the loop is empty.
            int from = offset == 0 && date.toString().equals(state.date) ? state.next : 0;
            for (int i = from; i < day.slots.size(); i++) {
                LocalTime at = parse(day.slots.get(i));
                if (at != null && (offset > 0 || at.isAfter(now.toLocalTime()))) {
                    return day.event + " on " + date + " at " + day.slots.get(i);
                }
            }
        }
        return "nothing";
    }

    /**
     * One line of the planning view: a planned entry ({@code planned} is its
     * id), or the weekly slots of one day.
     */
    public record Upcoming(LocalDate date, String time, EventType type, List<String> later, int planned, String by) {
    }

    /** Everything coming up, soonest first, for the staff calendar. */
    public static List<Upcoming> upcoming(int days) {
        ZonedDateTime now = ZonedDateTime.now(zone());
        LocalDate today = now.toLocalDate();
        LocalDateTime clock = now.toLocalDateTime();
        List<Upcoming> list = new ArrayList<>();

        for (Planning.Entry entry : Planning.open()) {
            LocalDateTime at = LocalDateTime.of(entry.day(), entry.at());
            // Planned entries run up to today plus days inclusive, while weekly rows below cover
            // offsets 0 to days − 1.
            if (entry.day().isAfter(today.plusDays(days))) {
                continue;
            }
            // Past slots stay visible until their window has fully run out.
            if (clock.isAfter(at.plusMinutes(Math.max(1, config.slotWindowMinutes)))) {
                continue;
            }
            // A planned row carries its entry id and author; weekly rows use 0 and "".
            list.add(new Upcoming(entry.day(), entry.time, EventType.parse(entry.event), List.of(), entry.id, entry.by));
        }

        if (config.enabled) {
            for (int offset = 0; offset < days; offset++) {
                LocalDate date = today.plusDays(offset);
                // Today only lists what is still ahead.
                LocalTime after = offset == 0 ? now.toLocalTime() : null;
                weekly(list, date, after);
            }
        }

        // Times are zero-padded "HH:mm" from clock() and Planning.add, so ordering the strings
        // puts them in time order.
        list.sort(java.util.Comparator.comparing(Upcoming::date).thenComparing(Upcoming::time));
        return list;
    }

    private static void weekly(List<Upcoming> list, LocalDate date, LocalTime after) {
        List<ScheduleConfig.Extra> extras = config.extra.stream()
                .filter(e -> date.toString().equals(e.date)).toList();
        if (!extras.isEmpty()) {
            for (ScheduleConfig.Extra extra : extras) {
                LocalTime at = parse(extra.time);
                EventType type = EventType.parse(extra.event);
                // extrasDone holds only today's keys, so it is consulted only for today, when
                // after is set.
                boolean done = after != null && state.extrasDone.contains(extra.time + " " + extra.event);
                if (at == null || type == null || done) {
                    continue;
                }
                if (after != null && !at.isAfter(after)) {
                    continue;
                }
                list.add(new Upcoming(date, clock(at), type, List.of(), 0, ""));
            }
            return;
        }
        ScheduleConfig.Day day = config.days.get(date.getDayOfWeek().name().toLowerCase(Locale.ROOT));
        EventType type = day == null ? null : EventType.parse(day.event);
        if (type == null || day.slots == null) {
            return;
        }
        // Consumed slots are skipped only when the state is for this same day; Math.max guards
        // against a negative index.
        int start = after != null && date.toString().equals(state.date) ? state.next : 0;
        List<String> slots = new ArrayList<>();
        for (int i = Math.max(0, start); i < day.slots.size(); i++) {
            LocalTime at = parse(day.slots.get(i));
            if (at == null || (after != null && !at.isAfter(after))) {
                continue;
            }
            slots.add(clock(at));
        }
        if (!slots.isEmpty()) {
            // The first remaining slot becomes the row's time and the rest go to later;
            // ["14:00","20:00"] gives 14:00 with later [20:00].
            list.add(new Upcoming(date, slots.get(0), type, List.copyOf(slots.subList(1, slots.size())), 0, ""));
        }
    }

    /** Formats a time as HH:mm. */
    private static String clock(LocalTime at) {
        // For example 9:05 becomes "09:05".
        return String.format(Locale.ROOT, "%02d:%02d", at.getHour(), at.getMinute());
    }

    /** Open an event now, bypassing the schedule. */
    public static String launchNow(EventType type) {
        // Passes the same guards as launch and returns its error, or null when the event opened.
        return launch(type, Math.max(1, config.lobbyMinutes * 60));
    }

    // --- commands ------------------------------------------------------------

    public static LiteralArgumentBuilder<CommandSourceStack> command() {
        // The command tree is status, reload, skip, and run with an event and optional seconds (5
        // to 3600).
        return Commands.m_82127_("schedule")
                .then(Commands.m_82127_("status")
                        .executes(EventSchedule::status))
                .then(Commands.m_82127_("reload")
                        .executes(c -> {
                            // Reload replaces the config and hands it to EventNetwork; the saved
                            // day progress is kept.
                            config = JsonFile.load("schedule.json", ScheduleConfig.class, ScheduleConfig::defaults).clean();
                            EventNetwork.configure(config);
                            return answer(c, null, "schedule.json reloaded, next is " + nextEvent() + ".");
                        }))
                .then(Commands.m_82127_("skip")
                        .executes(c -> {
                            // Setting today's date keeps checkClock from resetting the index, and
                            // Integer.MAX_VALUE is at least any slot count. Extras are not
                            // affected, since extrasDone is left alone.
                            state.date = ZonedDateTime.now(zone()).toLocalDate().toString();
                            state.next = Integer.MAX_VALUE;
                            saveState();
                            return answer(c, null, "Today's weekly event skipped.");
                        }))
                .then(Commands.m_82127_("run")
                        .then(Commands.m_82129_("event", StringArgumentType.word())
                                .suggests((c, builder) -> SharedSuggestionProvider.m_82981_(
                                        Arrays.stream(EventType.values()).map(EventType::id), builder))
                                .executes(c -> run(c, Math.max(1, config.lobbyMinutes * 60)))
                                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(5, 3600))
                                        .executes(c -> run(c, IntegerArgumentType.getInteger(c, "seconds"))))));
    }

    private static int run(CommandContext<CommandSourceStack> context, int seconds) {
        String name = StringArgumentType.getString(context, "event");
        // EventType.parse trims the name and ignores case, so "Mega_Raid" matches MEGA_RAID.
        EventType type = EventType.parse(name);
        if (type == null) {
            return answer(context, "Unknown event " + name + ".", null);
        }
        // launch's message, if any, is shown as the error; null shows the success line.
        return answer(context, launch(type, seconds),
                type.id() + " open, starts by itself in " + seconds + "s.");
    }

    private static int status(CommandContext<CommandSourceStack> context) {
        String running = current == null ? "no event"
                : current.announce.type + " " + current.announce.state.toLowerCase(Locale.ROOT);
        return answer(context, null, String.format(Locale.ROOT,
                "This is %s, host %s, %s folder, %d online, %s, next is %s%s.",
                EventNetwork.self(), config.hostServer,
                EventNetwork.shared() ? "shared" : "local",
                EventNetwork.online(), running, nextEvent(),
                config.enabled ? "" : " (schedule off)"));
    }

    /**
     * Returns 0 after sending the error and 1 after the success message, as the command's result.
     */
    private static int answer(CommandContext<CommandSourceStack> context, String error, String success) {
        if (error != null) {
            context.getSource().m_81352_(Component.m_237113_(error));
            return 0;
        }
        context.getSource().m_288197_(() -> Component.m_237113_(success), true);
        return 1;
    }
}
