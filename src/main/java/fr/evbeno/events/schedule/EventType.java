package fr.evbeno.events.schedule;

import java.util.Locale;

/** Every kind of event the network can run. */
public enum EventType {

    /**
     * Arguments: article, title, definite form, "de" form, defense, mega. JACQUES passes game as a
     * seventh argument.
     */
    DEFENSE("Une ", "défense", "la défense", "de la défense", true, false),
    RAID_RANDOM("Un ", "raid", "le raid", "du raid", false, false),
    MEGA_DEFENSE("Une ", "MEGA Défense", "la MEGA Défense", "de la MEGA Défense", true, true),
    MEGA_RAID("Un ", "MEGA RAID", "le MEGA RAID", "du MEGA RAID", false, true),
    /** The "Jacques a dit" mini-game. */
    JACQUES("Un ", "Jacques a dit", "le Jacques a dit", "du Jacques a dit", false, false, true);

    /** Indefinite article matching the title: "Une défense", "Un raid". */
    public final String article;
    public final String title;
    public final String the;
    public final String of;
    public final boolean defense;
    public final boolean mega;
    /** A mini-game rather than a raid or defense. */
    public final boolean game;

    /**
     * Raids and defenses are never games.
     */
    EventType(String article, String title, String the, String of, boolean defense, boolean mega) {
        this(article, title, the, of, defense, mega, false);
    }

    EventType(String article, String title, String the, String of, boolean defense, boolean mega, boolean game) {
        this.article = article;
        this.title = title;
        this.the = the;
        this.of = of;
        this.defense = defense;
        this.mega = mega;
        this.game = game;
    }

    /** The command a player runs to join this event. */
    public String joinCommand() {
        // game is tested before defense.
        return game ? "/event join" : defense ? "/defense join" : "/raid join";
    }

    /**
     * Matches enum names ignoring case and surrounding spaces: " Mega_Raid " matches, "mega raid"
     * does not. Null gives null.
     */
    public static EventType parse(String name) {
        if (name == null) {
            return null;
        }
        for (EventType type : values()) {
            if (type.name().equalsIgnoreCase(name.trim())) {
                return type;
            }
        }
        return null;
    }

    /** Lower-case name, used in commands and event ids. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }
}
