package fr.evbeno.events.schedule;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The staff-made schedule, as opposed to the weekly routine in
 * {@code schedule.json}.
 *
 * <p>One file, {@code planning.json} in the network root, holds every planned
 * entry. Entries that could not start in their window are marked MISSED rather
 * than opened later.
 */
public final class Planning {

    /** One planned event. */
    public static final class Entry {
        /** Identity used to remove the entry. */
        public int id;
        /** ISO date. */
        public String date;
        /** "HH:mm" in the configured timezone. */
        public String time;
        /** An {@link EventType} name. */
        public String event;
        /** OPEN, DONE or MISSED. */
        public String status = "OPEN";
        /** Who planned it; may be empty. */
        public String by = "";

        /**
         * Null for a missing or non-ISO date. load() drops such entries.
         */
        LocalDate day() {
            try {
                return LocalDate.parse(date);
            } catch (DateTimeParseException | NullPointerException e) {
                return null;
            }
        }

        LocalTime at() {
            try {
                return LocalTime.parse(time);
            } catch (DateTimeParseException | NullPointerException e) {
                return null;
            }
        }

        public boolean open() {
            return "OPEN".equals(status);
        }
    }

    public static final class Data {
        /** Never reused, even after an entry is removed. */
        public int nextId = 1;
        public List<Entry> entries = new ArrayList<>();
    }

    private Planning() {
    }

    private static Path file() {
        Path root = EventNetwork.root();
        return root == null ? null : root.resolve("planning.json");
    }

    public static Data load() {
        Path file = file();
        // No network root or no file yields an empty Data rather than an error.
        Data data = file != null && Files.exists(file) ? EventNetwork.read(file, Data.class) : null;
        if (data == null) {
            data = new Data();
        }
        if (data.entries == null) {
            data.entries = new ArrayList<>();
        }
        // Entries that cannot be read are dropped.
        data.entries.removeIf(e -> e == null || e.day() == null || e.at() == null
                || EventType.parse(e.event) == null);
        // Sorting is possible because unreadable entries were removed. open() and nextEvent rely
        // on this soonest-first order.
        data.entries.sort(Comparator.comparing(Entry::day).thenComparing(Entry::at));
        return data;
    }

    public static void save(Data data) {
        Path file = file();
        if (file != null) {
            EventNetwork.write(file, data);
        }
    }

    /** Plan an event and return the new entry. */
    public static Entry add(EventType type, LocalDate date, LocalTime time, String by) {
        Data data = load();
        // Drop finished entries older than a week.
        LocalDate old = LocalDate.now().minusDays(7);
        data.entries.removeIf(e -> !e.open() && e.day().isBefore(old));
        Entry entry = new Entry();
        // nextId is saved with the file, so ids stay unique after removals.
        entry.id = data.nextId++;
        entry.date = date.toString();
        entry.time = String.format(Locale.ROOT, "%02d:%02d", time.getHour(), time.getMinute());
        entry.event = type.name();
        entry.by = by == null ? "" : by;
        data.entries.add(entry);
        save(data);
        return entry;
    }

    /** Remove an entry that has not run; finished history stays. */
    public static boolean remove(int id) {
        Data data = load();
        // Only OPEN entries match. For a DONE or MISSED id this returns false and keeps the entry.
        boolean removed = data.entries.removeIf(e -> e.id == id && e.open());
        if (removed) {
            save(data);
        }
        return removed;
    }

    /** Open entries, soonest first. */
    public static List<Entry> open() {
        return load().entries.stream().filter(Entry::open).toList();
    }

    /**
     * Parse "21/7", "21/7/2026", "2026-07-21", "aujourdhui", "today", "demain"
     * or "tomorrow" into a date, or null when it is not a date.
     */
    public static LocalDate parseDate(String text, LocalDate today) {
        String raw = text.trim().toLowerCase(Locale.ROOT);
        if (raw.equals("aujourdhui") || raw.equals("today")) {
            return today;
        }
        if (raw.equals("demain") || raw.equals("tomorrow")) {
            return today.plusDays(1);
        }
        try {
            // Any text containing "-" must be strict ISO yyyy-MM-dd.
            if (raw.contains("-")) {
                return LocalDate.parse(raw);
            }
            String[] parts = raw.split("/");
            int day = Integer.parseInt(parts[0]);
            int month = Integer.parseInt(parts[1]);
            if (parts.length > 2) {
                int year = Integer.parseInt(parts[2]);
                // Two-digit years fall in 2000-2099: "21/7/26" is 2026-07-21.
                return LocalDate.of(year < 100 ? 2000 + year : year, month, day);
            }
            // Without a year, the day is this year's unless it already passed.
            LocalDate date = LocalDate.of(today.getYear(), month, day);
            // With today 2026-07-21, "20/7" gives 2027-07-20 and "21/7" gives today. "31/2" or a
            // missing month gives null.
            return date.isBefore(today) ? date.plusYears(1) : date;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Parse "20:00", "20h00", "2000" or "20h" into a time, or null. */
    public static LocalTime parseTime(String text) {
        // "20h00" becomes "20:00" and "20h" becomes "20:" then "20:00".
        String raw = text.trim().toLowerCase(Locale.ROOT).replace('h', ':');
        if (raw.endsWith(":")) {
            raw += "00";
        }
        if (!raw.contains(":")) {
            // Without a colon, up to two digits are the hour: "20" is 20:00. Otherwise the last
            // two digits are minutes: "2000" is 20:00 and "930" is 09:30.
            raw = raw.length() <= 2 ? raw + ":00" : raw.substring(0, raw.length() - 2)
                    + ":" + raw.substring(raw.length() - 2);
        }
        try {
            String[] parts = raw.split(":");
            return LocalTime.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
