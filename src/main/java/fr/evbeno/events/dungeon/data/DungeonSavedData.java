/*
 * Keeps per-player dungeon state in saved data keyed by player UUID, plus a global counter that
 * hands out increasing slot numbers. Daily limits for attempts and tier gains are each a day
 * string plus a counter. The read methods treat a day other than today as a full allowance. The
 * use methods reset the counter when the day changed before incrementing it. Each mutation made
 * through these methods flags the data for saving, and save and load use the same tag keys.
 */
package fr.evbeno.events.dungeon.data;

import fr.evbeno.events.dungeon.config.DungeonConfig;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Données persistantes du donjon : palier de chaque joueur, tentatives du jour,
 * emplacement de retour, et compteur d'emplacements.
 */
public class DungeonSavedData extends SavedData {

    private static final String NAME = "recraftdungeons";

    /**
     * Records are created lazily by player(), and this class never removes one.
     */
    private final Map<UUID, PlayerRecord> players = new HashMap<>();
    private long nextSlot = 0;

    public static DungeonSavedData get(MinecraftServer server) {
        // Fetched from the server's data storage under NAME, using load() when saved data exists
        // or the no-arg constructor otherwise.
        return server.m_129783_().m_8895_().m_164861_(DungeonSavedData::load, DungeonSavedData::new, NAME);
    }

    public PlayerRecord player(UUID id) {
        // Only creating a new record flags the data for saving, so a player seen once is written
        // even before any field changes.
        return players.computeIfAbsent(id, k -> {
            m_77762_();
            return new PlayerRecord();
        });
    }

    public Map<UUID, PlayerRecord> all() {
        // Live map: edits made through it do not flag the data for saving.
        return players;
    }

    public long takeSlot() {
        m_77762_();
        // Post-increment, so the first call returns 0 and the next returns 1; the counter is
        // saved, so numbers keep rising across restarts.
        return nextSlot++;
    }

    public static String today() {
        ZoneId zone;
        try {
            // An invalid configured zone id falls back to the system zone. The ISO yyyy-MM-dd
            // result is compared with equals to detect a new day.
            zone = ZoneId.of(DungeonConfig.general().timeZone);
        } catch (Exception e) {
            zone = ZoneId.systemDefault();
        }
        return LocalDate.now(zone).toString();
    }

    public int attemptsLeft(PlayerRecord r) {
        int max = DungeonConfig.general().attemptsPerDay;
        // A stale day gives the full allowance even though attemptsUsed still holds old use: with
        // max 3 and 3 used yesterday, today returns 3. The clamp keeps it at 0 if the max drops
        // below the used count.
        if (!today().equals(r.attemptsDay)) {
            return max;
        }
        return Math.max(0, max - r.attemptsUsed);
    }

    public void useAttempt(PlayerRecord r) {
        String t = today();
        // Resetting first means the first attempt of a new day leaves attemptsUsed at 1, not the
        // old count plus 1.
        if (!t.equals(r.attemptsDay)) {
            r.attemptsDay = t;
            r.attemptsUsed = 0;
        }
        r.attemptsUsed++;
        m_77762_();
    }

    public int gainsLeft(PlayerRecord r) {
        int max = DungeonConfig.general().maxTierGainsPerDay;
        // Uses its own day field, so gains and attempts roll over independently.
        if (!today().equals(r.gainDay)) {
            return max;
        }
        return Math.max(0, max - r.gainsToday);
    }

    public void useGain(PlayerRecord r) {
        String t = today();
        if (!t.equals(r.gainDay)) {
            r.gainDay = t;
            r.gainsToday = 0;
        }
        r.gainsToday++;
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128356_("nextSlot", nextSlot);
        CompoundTag p = new CompoundTag();
        players.forEach((id, r) -> p.m_128365_(id.toString(), r.save()));
        tag.m_128365_("players", p);
        return tag;
    }

    private static DungeonSavedData load(CompoundTag tag) {
        DungeonSavedData d = new DungeonSavedData();
        d.nextSlot = tag.m_128454_("nextSlot");
        CompoundTag p = tag.m_128469_("players");
        // A key that is not a valid UUID is skipped, so one bad entry does not stop the rest from
        // loading.
        for (String key : p.m_128431_()) {
            try {
                d.players.put(UUID.fromString(key), PlayerRecord.load(p.m_128469_(key)));
            } catch (IllegalArgumentException ignore) {
                // clé invalide, ignorée
            }
        }
        return d;
    }

    public static class PlayerRecord {
        public int tier = 1;
        public int clears = 0;
        public int bestTier = 0;
        public String attemptsDay = "";
        public int attemptsUsed = 0;
        public String gainDay = "";
        public int gainsToday = 0;
        public boolean hasReturn = false;
        public String returnDim = "minecraft:overworld";
        public double rx, ry, rz;
        public float ryaw, rpitch;

        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.m_128405_("tier", tier);
            t.m_128405_("clears", clears);
            t.m_128405_("best", bestTier);
            t.m_128359_("aDay", attemptsDay);
            t.m_128405_("aUsed", attemptsUsed);
            t.m_128359_("gDay", gainDay);
            t.m_128405_("gUsed", gainsToday);
            // The return block is written only when hasReturn is set; load() restores the flag
            // from whether the block is present.
            if (hasReturn) {
                CompoundTag r = new CompoundTag();
                r.m_128359_("dim", returnDim);
                r.m_128347_("x", rx);
                r.m_128347_("y", ry);
                r.m_128347_("z", rz);
                r.m_128350_("yaw", ryaw);
                r.m_128350_("pitch", rpitch);
                t.m_128365_("return", r);
            }
            return t;
        }

        static PlayerRecord load(CompoundTag t) {
            PlayerRecord r = new PlayerRecord();
            // A missing tier key reads as 0, so it is clamped up to the starting tier 1.
            r.tier = Math.max(1, t.m_128451_("tier"));
            r.clears = t.m_128451_("clears");
            r.bestTier = t.m_128451_("best");
            r.attemptsDay = t.m_128461_("aDay");
            r.attemptsUsed = t.m_128451_("aUsed");
            r.gainDay = t.m_128461_("gDay");
            r.gainsToday = t.m_128451_("gUsed");
            // Tag type 10 is a compound; a return entry of any other type is ignored and hasReturn
            // stays false.
            if (t.m_128425_("return", 10)) {
                CompoundTag ret = t.m_128469_("return");
                r.hasReturn = true;
                r.returnDim = ret.m_128461_("dim");
                r.rx = ret.m_128459_("x");
                r.ry = ret.m_128459_("y");
                r.rz = ret.m_128459_("z");
                r.ryaw = ret.m_128457_("yaw");
                r.rpitch = ret.m_128457_("pitch");
            }
            return r;
        }
    }
}
