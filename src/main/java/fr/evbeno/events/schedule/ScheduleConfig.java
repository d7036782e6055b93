/*
 * Plain settings object with public fields and defaults. Its parts are a weekly plan mapping day
 * names to an event and its slot times, one-off extra events, the server list, and reward command
 * lists keyed by event type name. defaults() fills a complete example. clean() replaces null days,
 * extra and rewards, drops null extra entries and adds JACQUES rewards when none exist.
 */
package fr.evbeno.events.schedule;

import fr.evbeno.events.raid.RaidConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class ScheduleConfig {
    /**
     * event holds the enum's name(), e.g. "DEFENSE", and slots hold times such as "18:00".
     */
    public static final class Day {
        public String event;
        public List<String> slots = new ArrayList<>();

        /**
         * Leaves event null and slots empty.
         */
        Day() {}

        Day(EventType event, String... slots) {
            this.event = event.name();
            this.slots.addAll(List.of(slots));
        }
    }

    public static final class Extra {
        public String date;
        public String time;
        public String event;
    }

    public static final class Server {
        public String id;
        public String display;

        Server() {}

        Server(String id, String display) {
            this.id = id;
            this.display = display;
        }
    }

    public boolean enabled = true;
    /**
     * Matches the first id that defaults() adds to servers, "serveur1".
     */
    public String hostServer = "serveur1";
    public String thisServer = "";
    public String sharedDir = "/recraftpets-shared/recraftevents";
    public String timezone = "Europe/Paris";

    public int lobbyMinutes = 5;
    public List<Integer> reminders = new ArrayList<>(List.of(180, 60, 30));

    public int minPlayers = 1;

    public int slotWindowMinutes = 15;

    public Map<String, Day> days = new LinkedHashMap<>();

    public List<Extra> extra = new ArrayList<>();

    public List<Server> servers = new ArrayList<>();

    /**
     * Keyed by EventType name(), the same form Day.event uses.
     */
    public Map<String, RaidConfig.Rewards> rewards = new LinkedHashMap<>();

    /**
     * Returns this for chaining; computeIfAbsent leaves an existing JACQUES entry untouched. A
     * defaults() config only gains JACQUES once cleaned.
     */
    ScheduleConfig clean() {
        if (days == null) {
            days = new LinkedHashMap<>();
        }
        if (extra == null) {
            extra = new ArrayList<>();
        }
        extra.removeIf(Objects::isNull);
        if (rewards == null) {
            rewards = new LinkedHashMap<>();
        }
        rewards.computeIfAbsent(EventType.JACQUES.name(), e -> gameRewards());

        return this;
    }

    /**
     * Every day gets the slots 18:00 and 21:00, and five servers are listed, "serveur1" to
     * "serveur5".
     */
    public static ScheduleConfig defaults() {
        ScheduleConfig config = new ScheduleConfig();

        config.days.put("monday", new Day(EventType.DEFENSE, "18:00", "21:00"));
        config.days.put("tuesday", new Day(EventType.RAID_RANDOM, "18:00", "21:00"));
        config.days.put("wednesday", new Day(EventType.MEGA_DEFENSE, "18:00", "21:00"));
        config.days.put("thursday", new Day(EventType.RAID_RANDOM, "18:00", "21:00"));
        config.days.put("friday", new Day(EventType.DEFENSE, "18:00", "21:00"));
        config.days.put("saturday", new Day(EventType.DEFENSE, "18:00", "21:00"));
        config.days.put("sunday", new Day(EventType.MEGA_RAID, "18:00", "21:00"));

        for (int i = 1; i <= 5; i++) {
            config.servers.add(new Server("serveur" + i, "Serveur " + i));
        }

        // The first list fills win and the second fills top, so DEFENSE gives 4 diamonds for each.
        config.rewards.put(EventType.DEFENSE.name(), rewards(
                List.of("give {player} minecraft:diamond 4"), List.of("give {player} minecraft:diamond 4")));
        config.rewards.put(EventType.RAID_RANDOM.name(), rewards(
                List.of("give {player} minecraft:diamond 6"), List.of("give {player} minecraft:diamond 6")));
        config.rewards.put(EventType.MEGA_DEFENSE.name(), rewards(
                List.of("give {player} minecraft:netherite_ingot 2"),
                List.of("give {player} minecraft:netherite_ingot 1")));
        config.rewards.put(EventType.MEGA_RAID.name(), rewards(
                List.of("give {player} minecraft:netherite_ingot 4"),
                List.of("give {player} minecraft:netherite_ingot 2")));

        return config;
    }

    /**
     * JACQUES also gets participation: 4 diamonds for win, 2 for top, 4 iron ingots for
     * participation.
     */
    private static RaidConfig.Rewards gameRewards() {
        RaidConfig.Rewards rewards = rewards(
                List.of("give {player} minecraft:diamond 4"),
                List.of("give {player} minecraft:diamond 2"));
        rewards.participation.add("give {player} minecraft:iron_ingot 4");
        return rewards;
    }

    /**
     * Fills only win and top on a fresh Rewards; participation stays as that constructor leaves
     * it.
     */
    private static RaidConfig.Rewards rewards(List<String> win, List<String> top) {
        RaidConfig.Rewards rewards = new RaidConfig.Rewards();
        rewards.win.addAll(win);
        rewards.top.addAll(top);
        return rewards;
    }
}
