package fr.evbeno.events.raid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;

import org.junit.jupiter.api.Test;

class DefenseTest extends RaidTestBase {

    /** Edits defense.json as the owner would: two waves of four zombies, short waits, and reloads. */
    static void defenseConfig(Consumer<JsonObject> edit) {
        JsonObject root = JsonParser.parseString(read(config("defense.json"))).getAsJsonObject();
        JsonArray waves = new JsonArray();
        for (int i = 0; i < 2; i++) {
            waves.add(JsonParser.parseString("{\"groups\":[{\"entity\":\"minecraft:zombie\",\"count\":4,\"perPlayer\":0}]}"));
        }
        root.add("waves", waves);
        root.addProperty("crowdScale", 1);
        root.addProperty("countdownSeconds", 2);
        root.addProperty("pauseSeconds", 1);
        edit.accept(root);
        write("defense.json", root.toString());
        run("/defense reload");
    }

    static List<Entity> zombies() {
        return raidLevel().standInEntities().stream().filter(Defense::isAttacker).toList();
    }

    static Nexus nexus() {
        return (Nexus) raidLevel().standInEntities().stream().filter(Defense::isNexus).findFirst().orElse(null);
    }

    @Test
    void commandsRefuseWhenNoDefenseIsOpen() {
        String out = run("/defense stop", "/defense status", "/defense start", "/defense shop", "/defense open auto 5",
                "/raid open warden", "/raid join", "/defense leave", "/defense status");
        assertTrue(out.contains("[Dev] chat: No defense is open.")
                && out.contains("[Dev] chat: ! Le marché n'ouvre que pendant la défense du village.")
                && out.contains("[Dev] chat: Village defense open, starts by itself in 5 min.")
                && out.contains("[Dev] chat: ! Le village a besoin de défenseurs, tape /defense join pour t'y rendre.")
                && out.contains("[Dev] chat: A raid is already lobby.")
                && out.contains("[Dev] chat: ! Aucun raid n'est ouvert pour le moment.")
                && out.contains("[Dev] chat: ! Tu n'es pas dans la défense.")
                && out.matches("(?s).*Defense lobby, 0 players \\(0 online\\), wave 0/15, 0 attackers alive, 0 queued, "
                        + "nexus 100/100 \\(gone\\), starts by itself in 29\\ds\\..*"), out);
        out = run("/defense stop", "/defense stop");
        assertTrue(out.contains("[Dev] chat: Defense stopped, every vault handed back.")
                && out.contains("[Dev] chat: No defense is open."), out);
    }

    @Test
    void shopWavesCoinsAndTheWin() {
        defenseConfig(root -> {
            for (JsonElement stat : root.getAsJsonObject("shop").getAsJsonArray("stats")) {
                if ("crit".equals(stat.getAsJsonObject().get("id").getAsString())) stat.getAsJsonObject().addProperty("crit", 1.0);
            }
        });
        join("Raid1");
        ServerPlayer raider = player("Raid1");
        // The village and the arrivals' spread draw on the level's random, which earlier tests drew
        // on too: a set seed keeps each arrival on its gate's ground (none falls off and is put back
        // at a random gate).
        raidLevel().f_46441_.m_188584_(1);
        run("/defense open", "!as Raid1 /defense join", "!wait 10", "!as Raid1 /defense class archer");
        Raid.Participant part = Raid.participant(raider);
        assertEquals(10, part.coins);
        assertTrue(DefenseShop.isOpener(raider.m_150109_().m_8020_(8)));

        // The market: the crit stat (slot 6) for 8 coins, then the melee stat is too dear, then beef for 2.
        String out = run("!as Raid1 /defense shop", "!as Raid1 !click 6", "!as Raid1 !click 0", "!as Raid1 !click 15", "!as Raid1 !close");
        assertTrue(out.contains("[Raid1] menu: Marché du village") && out.contains("[Raid1] sound: minecraft:f_12507_"), out);
        assertEquals(0, part.coins);
        assertEquals(1, part.bought.get("crit"));
        assertFalse(part.bought.containsKey("melee"));
        assertEquals(40, count(raider, "minecraft:cooked_beef"), "32 from the kit, 8 bought");
        // The opener in the hotbar's last slot opens it too.
        out = run("!as Raid1 !select 8", "!as Raid1 !use", "!as Raid1 !close", "!as Raid1 !select 0");
        assertTrue(out.contains("[Raid1] menu: Marché du village"), out);

        // Wave 1: four zombies, one at each gate.
        out = run("/defense start", "!wait 75", "/defense status");
        assertTrue(out.contains("[Dev] chat: Defense fight, 1 players (1 online), wave 1/2, 4 attackers alive, 0 queued, nexus 100/100."), out);
        List<Entity> four = zombies();
        assertTrue(four.stream().anyMatch(z -> z.m_20185_() > 30) && four.stream().anyMatch(z -> z.m_20185_() < -30)
                && four.stream().anyMatch(z -> z.m_20189_() > 30) && four.stream().anyMatch(z -> z.m_20189_() < -30), four.toString());
        // The bought crit lands on every hit: 1.5 times the base damage.
        LivingEntity target = (LivingEntity) four.get(0);
        float before = target.m_21223_();
        run("!as Raid1 !attack " + target.m_19879_());
        assertEquals(1.5f, before - target.m_21223_(), 0.001f);
        // A kill pays the defender who dealt it.
        target.m_21153_(1f);
        run("!as Raid1 !attack " + target.m_19879_());
        assertEquals(3, part.coins);

        // Clearing a wave pays every defender; the last one wins, and the Nexus rejoices.
        run("/kill @e[type=minecraft:zombie]", "!wait 2");
        assertEquals(18, part.coins);
        assertTrue(run("/defense status").contains("wave 1/2 (next in 0s)"));
        out = run("!wait 60", "/kill @e[type=minecraft:zombie]", "!wait 2");
        assertTrue(out.contains("[Raid1] chat: ! Bilan de la défense, victoire."), out);
        assertEquals(Nexus.TRIUMPH, nexus().mood());
        run("!wait 200");
        assertTrue(Raid.closed());
        assertEquals(0, count(raider, "minecraft:cooked_beef"), "bought wares are kit, they stay behind");
        defaults();
    }

    @Test
    void theNexusFallsWhenNobodyDefendsIt() {
        defenseConfig(root -> root.addProperty("nexusHealth", 4));
        join("Raid1");
        run("/defense open", "!as Raid1 /defense join", "!wait 10", "/defense start", "!wait 40");
        // Out of the attackers' reach, high above the village.
        run("!as Raid1 !tp 0.5 140 0.5");
        Nexus nexus = nexus();
        String out = "";
        for (int i = 0; i < 30 && Raid.state() == Raid.State.FIGHT; i++) {
            out += run("!wait 20");
            if (nexus.mood() == Nexus.CRITICAL) assertTrue(Defense.nexusHealth() < 2);
        }
        assertTrue(out.contains("[Raid1] chat: ! Bilan de la défense, défaite."), out);
        assertEquals(Nexus.OVERLOAD, nexus.mood());
        // The Nexus bursts and the shockwave throws the village about.
        run("!wait 55");
        assertTrue(nexus.m_213877_());
        assertTrue(raidLevel().standInEntities().stream().anyMatch(e -> e instanceof FallingBlockEntity));
        defaults();
    }
}
