/*
 * Plays whole raid fights in the shared session, from lobby and countdown through damage, phases,
 * downs, revives and the end-of-raid recap and rewards. raidConfig rewrites raid.json with an
 * extra zombie boss named ogre, lets each test adjust the JSON, and reloads. Each test that uses
 * it calls defaults at its end. Time moves only through !wait lines. The boss is found with
 * boss(), and each raider's numbers are read from Raid.participant. The last test also sets
 * schedule.json and restores it in a finally block.
 */
package fr.evbeno.events.raid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evbeno.events.auto.JsonFile;
import fr.evbeno.events.schedule.EventNetwork;
import fr.evbeno.events.schedule.ScheduleConfig;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class RaidFightTest extends RaidTestBase {

    /** Edits raid.json as the owner would, adds a zombie boss "ogre" of 300 health, and reloads. */
    static void raidConfig(Consumer<JsonObject> edit) {
        // The edit starts from the file currently on disk, so edits would pile up if a test
        // skipped defaults.
        JsonObject root = JsonParser.parseString(read(config("raid.json"))).getAsJsonObject();
        JsonObject ogre = new JsonObject();
        ogre.addProperty("id", "ogre");
        ogre.addProperty("entity", "minecraft:zombie");
        ogre.addProperty("name", "L'Ogre");
        ogre.addProperty("arena", "forge");
        ogre.addProperty("baseHealth", 300);
        ogre.addProperty("healthPerPlayer", 0);
        ogre.addProperty("phases", 2);
        // The ogre is appended last; aBossWithoutBaseHealthIsScaledOnceFromItsOwn finds it at
        // bosses.size() - 1.
        root.getAsJsonArray("bosses").add(ogre);
        root.addProperty("countdownSeconds", 4);
        // The caller's edit runs after the ogre and countdown are set, so it can change either of
        // them.
        edit.accept(root);
        write("raid.json", root.toString());
        run("/raid reload");
    }

    /**
     * Builds the JSON array of command strings that each reward list expects.
     */
    static JsonArray list(String... lines) {
        JsonArray array = new JsonArray();
        for (String line : lines) array.add(line);
        return array;
    }

    @Test
    void lobbySignsPickAClassAndLeave() {
        join("Raid1");
        ServerPlayer raider = player("Raid1");
        run("/raid open warden", "!as Raid1 /raid join", "!wait 10");
        // Five alcoves on the north side of the hall: the paladin's sign is the second one.
        String out = run("!as Raid1 !use -7 102 391");
        // The sign click is confirmed by a sound in the output and by the kit it sets.
        assertTrue(out.contains("[Raid1] sound: minecraft:f_11679_"), out);
        assertEquals("paladin", Raid.participant(raider).kit);
        // The sign at that spot works as a leave: five ticks later Raid1 is no longer a
        // participant and is back in the overworld.
        run("!as Raid1 !use 0 102 414", "!wait 5");
        assertEquals(null, Raid.participant(raider));
        assertEquals("minecraft:overworld", raider.m_9236_().m_46472_().m_135782_().toString());
    }

    @Test
    void fightFromCountdownToRewards() {
        raidConfig(root -> {
            root.addProperty("enrageSeconds", 719);
            // A one-second retarget and a tiny orbEvery let both effects show up within the test's
            // short waits.
            root.addProperty("retargetSeconds", 1);
            root.addProperty("orbEvery", 0.01);
            JsonObject rewards = new JsonObject();
            // The win command keeps its leading slash, while the top and participation commands
            // have none. Each player ending with 2 emeralds, 1 gold ingot and 1 iron ingot shows
            // that both forms run.
            rewards.add("win", list("/give {player} minecraft:emerald 2"));
            rewards.add("top", list("give {player} minecraft:gold_ingot 1"));
            rewards.add("participation", list("give {player} minecraft:iron_ingot 1"));
            root.add("rewards", rewards);
        });
        join("Raid1");
        join("Raid2");
        ServerPlayer paladin = player("Raid1");
        ServerPlayer other = player("Raid2");
        // Raid1 takes the paladin class in the lobby, before class changes close.
        String opened = run("/raid open ogre", "!as Raid1 /raid join", "!as Raid2 /raid join", "!wait 10", "!as Raid1 /raid class paladin");
        assertTrue(opened.contains("Raid against ogre open"), opened);

        // The countdown: twelve braziers light up, then the boss lands asleep and invulnerable.
        String out = run("/raid start", "!wait 65");
        // With a -1 limit, split keeps trailing empty parts, so the number of parts minus one is
        // the number of times the sound appears, even if it is the last thing in the output.
        assertEquals(12, out.split("\\[Raid1\\] sound: minecraft:f_11699_", -1).length - 1, out);
        LivingEntity ogre = (LivingEntity) boss();
        assertNotNull(ogre);
        assertTrue(ogre.m_20147_() && ((Mob) ogre).m_21525_());

        // Twenty more ticks pass before the status, and another 25 before the boss wakes. The
        // team-lives notice shows the default of 3 lives.
        out = run("!wait 20", "/raid status", "!wait 25");
        assertTrue(out.contains("[Raid1] chat: ! L'équipe a 3 vies. Au-delà, un joueur à terre y reste.")
                && out.contains("[Dev] chat: Raid fight against ogre in the forge arena, 2 players (2 online, 0 down), boss 300/300"), out);
        assertFalse(ogre.m_20147_());
        // Retargeting picks a participant; the enrage (the last 719 s here) makes the boss fast and strong.
        assertTrue(List.of(paladin, other).contains(((Mob) ogre).m_5448_()));
        assertTrue(ogre.m_21023_(MobEffects.f_19600_) && run("/raid status").contains(", enraged."));

        // The paladin's aura burns the undead boss, which drops healing orbs as it loses health.
        run("!as Raid1 !tp 2 101 0.5", "!wait 85");
        // On failure, the message shows the boss health and the orb count.
        assertTrue(ogre.m_21223_() < 300 && RaidRegen.orbs() > 0, ogre.m_21223_() + " " + RaidRegen.orbs());
        // Down to 100, the boss heals back over 40% of its health: its second phase begins.
        ogre.m_21153_(100);
        // logged captures stderr, where the phase change is written.
        String log = logged("!wait 1");
        ogre.m_21153_(230);
        log += logged("!wait 1");
        assertTrue(log.contains("Raid boss ogre entered phase 2."), log);

        // Raid2 goes down; Raid1 crouches by him until he is back up.
        out = run("/kill Raid2");
        assertTrue(out.contains("[Raid1] chat: ! Raid2 est à terre. Il reste 2 vies à l'équipe."), out);
        assertEquals(GameType.SPECTATOR, other.f_8941_.m_9290_());
        Vec3 at = other.m_20182_();
        // Raid1 moves onto Raid2's position and crouches for 65 ticks, then releases.
        run("!as Raid1 !tp " + at.f_82479_ + " " + at.f_82480_ + " " + at.f_82481_, "!as Raid1 !sneak on", "!wait 65",
                "!as Raid1 !sneak off");
        assertFalse(Raid.participant(other).downed);
        assertEquals(1, Raid.participant(paladin).revives);
        run("!wait 80");
        assertTrue(Raid.participant(paladin).healing >= 1, "the aura heals the revived ally");

        // The boss falls: recap, rewards by the config's commands, then everyone goes home.
        out = run("/kill @e[type=minecraft:zombie]", "!wait 5");
        assertTrue(out.contains("[Raid1] chat: ! Bilan du raid, victoire.")
                && out.contains("[Raid1] chat:   Plus de relevés Raid1 (1 relevés)")
                && out.matches("(?s).*\\[Raid2\\] chat: ! Toi, \\de sur 2 avec 0 dégâts, 0 soins, 0 reçus, 0 relevés, 1 chute\\..*"), out);
        // Two hundred ticks leave time for everyone to be sent home and the raid to close.
        run("!wait 200");
        assertEquals("minecraft:overworld", paladin.m_9236_().m_46472_().m_135782_().toString());
        assertTrue(Raid.closed());
        for (ServerPlayer p : List.of(paladin, other)) {
            assertEquals(2, count(p, "minecraft:emerald"));
            assertEquals(1, count(p, "minecraft:gold_ingot"));
            assertEquals(1, count(p, "minecraft:iron_ingot"));
            // Cooked beef is checked as a kit item: the kit is taken back when the raid ends.
            assertEquals(0, count(p, "minecraft:cooked_beef"), "the kit stays behind");
        }
        defaults();
    }

    @Test
    void hitsOnTheBossAreCreditedInTheSummary() {
        // The empty edit keeps the plain ogre with its 300 health.
        raidConfig(root -> { });
        join("Raid1");
        run("/raid open ogre", "!as Raid1 /raid join", "!wait 10", "/raid start", "!wait 110");
        LivingEntity ogre = (LivingEntity) boss();
        // Three hits land ten ticks apart. The damage dealt is read back as the health lost and
        // rounded, and the summary must show the same number.
        for (int i = 0; i < 3; i++) run("!as Raid1 !attack " + ogre.m_19879_(), "!wait 10");
        long dealt = Math.round(300 - ogre.m_21223_());
        String out = run("/kill @e[type=minecraft:zombie]", "!wait 5");
        assertTrue(dealt > 0 && out.contains("[Raid1] chat:   Plus de dégâts Raid1 (" + dealt + " dégâts)")
                && out.contains("[Raid1] chat: ! Toi, 1e sur 1 avec " + dealt + " dégâts"), out);
        defaults();
    }

    @Test
    void aBossWithoutBaseHealthIsScaledOnceFromItsOwn() {
        raidConfig(root -> {
            JsonArray bosses = root.getAsJsonArray("bosses");
            JsonObject ogre = bosses.get(bosses.size() - 1).getAsJsonObject();
            ogre.remove("baseHealth");
            ogre.addProperty("healthPerPlayer", 0.5);
        });
        join("Raid1");
        join("Raid2");
        run("/raid open ogre", "!as Raid1 /raid join", "!as Raid2 /raid join", "!wait 10", "/raid start", "!wait 110");
        // The zombie's own 20, times 1.5 for two players, at landing and again when the fight begins.
        String out = run("/raid status");
        // 20 × 1.5 = 30. If the health were scaled again from 30, it would show 45.
        assertTrue(out.contains("2 players (2 online, 0 down), boss 30/30"), out);
        defaults();
    }

    @Test
    void theFightIsLostWhenEveryoneIsDownWithoutLives() {
        // With no team lives, the first down is final, so the only raider's death loses the fight.
        raidConfig(root -> root.addProperty("teamLives", 0));
        join("Raid1");
        run("/raid open ogre", "!as Raid1 /raid join", "!wait 10", "/raid start", "!wait 90");
        String out = run("/kill Raid1", "!wait 2");
        assertTrue(out.contains("[Raid1] chat: ! Bilan du raid, défaite."), out);
        assertTrue(run("/raid status").contains("[Dev] chat: Raid ended against ogre"));
        defaults();
    }

    @Test
    void aScheduledRaidHandsItsRewardsToTheSchedule() {
        // schedule.json with its default rewards (the session's has none), put back at the end
        String schedule = read(config("schedule.json"));
        // Uses the defaults for their rewards but with the schedule disabled, so the schedule does
        // not launch events by itself during the test.
        ScheduleConfig withRewards = ScheduleConfig.defaults();
        withRewards.enabled = false;
        JsonFile.save(config("schedule.json"), withRewards);
        run("/recraftevent schedule reload");
        join("Raid1");
        ServerPlayer raider = player("Raid1");
        try {
            // The schedule opens raid_random with a five-second self-start. After 320 ticks, the
            // join, the self-start and the countdown have all passed and the fight has begun.
            String out = run("/recraftevent schedule run raid_random 5", "!as Raid1 /raid join", "!wait 320");
            assertTrue(out.contains("[Dev] chat: raid_random open, starts by itself in 5s."), out);
            assertEquals(Raid.State.FIGHT, Raid.state());
            // raid_random picks its boss at random, so the kill filter uses the spawned boss's own
            // entity type id.
            run("/kill @e[type=" + net.minecraft.world.entity.EntityType.m_20613_(boss().m_6095_()) + "]", "!wait 205");
            assertTrue(Raid.closed());
            // The schedule holds the reward instead of giving it, so /raid reward opens a server
            // picker.
            assertEquals(0, count(raider, "minecraft:diamond"), "held for him by the schedule");
            assertTrue(run("!as Raid1 /raid reward").contains("[Raid1] menu: Choisis ton serveur"));
        } finally {
            // his held reward goes, so no later test finds it waiting
            run("!as Raid1 !close");
            // listFiles returns null when the folder does not exist, hence the empty-array
            // fallback.
            File[] held = EventNetwork.root().resolve("rewards/unclaimed").toFile().listFiles();
            for (File f : held == null ? new File[0] : held) if (f.getName().startsWith(raider.m_20148_().toString())) f.delete();
            write("schedule.json", schedule);
            run("/recraftevent schedule reload");
        }
    }
}
