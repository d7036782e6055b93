package fr.evbeno.events.minigame.jacques;

import fr.evbeno.events.auto.JsonFile;

/** The difficulty knobs of the minigame, read from its JSON file. */
public final class JacquesConfig {

    public static final String FILE = "jacques.json";

    /** Time limit. 0 = none. */
    public int duration = 0;

    /** Chance that a challenge carries a trap. */
    public double trapChance = 0.30;
    /** Chance used for fake traps. */
    public double fakeChance = 0.50;

    /** Opening answer time window, in seconds. */
    public double windowStart = 4.0;
    /** The window never goes below this. */
    public double windowFloor = 1.5;
    /** Step by which the window changes. */
    public double windowStep = 0.15;
    /** Acceleration of the window's step. */
    public double windowAccel = 0.035;

    /** Seconds of pause between two rounds. */
    public double pauseBetween = 1.5;
    /** Opening delay, in seconds. */
    public double openDelay = 2.0;
    /** Reveal delay, in seconds. */
    public double revealDelay = 0.6;

    /** Whether players get a kit. */
    public boolean kit = true;
    /** Warm-up rounds. */
    public int warmup = 2;
    /** Seconds the results are shown. */
    public int resultSeconds = 8;

    /** Whether the floor is reshuffled. */
    public boolean shuffleFloor = true;
    /** Shuffle every N rounds (1 = every round). */
    public int shuffleEvery = 1;

    /** Whether the floor sinks. */
    public boolean sinkFloor = true;
    /** Round from which the floor sinks. */
    public int sinkFrom = 6;
    /** Share of the floor condemned each time. */
    public double sinkShare = 0.08;
    /** ...but the floor never goes under this share of the field. */
    public double sinkKeep = 0.25;

    /** Sudden death threshold. 0 = off. */
    public int suddenDeath = 5;
    /** Window factor applied in sudden death. */
    public double suddenFactor = 0.40;

    /** Whether eliminated players can be revived. */
    public boolean revive = true;
    /** Round of the revive. */
    public int reviveAtRound = 8;

    /** Music and sound cues. */
    public boolean music = true;

    /** Whether votes are held. */
    public boolean votes = true;

    /** A game only starts with at least that many players. */
    public int minPlayers = 2;

    public static JacquesConfig load() {
        // clean runs after every load, so each field is in range whatever the file holds.
        JacquesConfig config = JsonFile.load(FILE, JacquesConfig.class, JacquesConfig::new);
        config.clean();
        return config;
    }

    private void clean() {
        trapChance = clamp(trapChance, 0.0, 0.9);
        fakeChance = clamp(fakeChance, 0.0, 1.0);
        // windowFloor is clamped before windowStart because it is windowStart's lower bound: floor
        // 3 and start 2 give a start of 3.
        windowFloor = clamp(windowFloor, 0.5, 20.0);
        windowStart = clamp(windowStart, windowFloor, 30.0);
        windowStep = clamp(windowStep, 0.0, 5.0);
        windowAccel = clamp(windowAccel, 0.0, 1.0);
        pauseBetween = clamp(pauseBetween, 0.2, 10.0);
        openDelay = clamp(openDelay, 0.0, 30.0);
        revealDelay = clamp(revealDelay, 0.0, 5.0);
        warmup = Math.max(0, warmup);
        // Results show between 2 and 60 seconds.
        resultSeconds = Math.max(2, Math.min(60, resultSeconds));
        // At least 1, so "every N rounds" never means every 0.
        shuffleEvery = Math.max(1, shuffleEvery);
        sinkFrom = Math.max(1, sinkFrom);
        sinkShare = clamp(sinkShare, 0.0, 0.5);
        // At least 5% is kept, so doom always leaves ceil(576 x 0.05) = 29 plots.
        sinkKeep = clamp(sinkKeep, 0.05, 1.0);
        suddenDeath = Math.max(0, suddenDeath);
        suddenFactor = clamp(suddenFactor, 0.0, 0.9);
        reviveAtRound = Math.max(1, reviveAtRound);
        minPlayers = Math.max(1, minPlayers);
        duration = Math.max(0, duration);
    }

    private static double clamp(double value, double min, double max) {
        // Math.max and Math.min return NaN when given it, so NaN maps to min instead.
        return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value));
    }
}
