/*
 * Runs a timed hunt for one elite mob. start picks a host player, spawns the mob at a distance
 * from them and announces its rounded position. While the event runs, tick updates a boss bar for
 * nearby players, re-issues the hunt every second, and ends the event after the configured minutes
 * or when the mob is gone. onKill rewards the killer with commands and loot rolls, gives smaller
 * rolls to players near the body, then calls stop. The running, killed, target and bar fields are
 * shared by these calls, and killed is set before stop so that stop does not announce an escape.
 */
package fr.evbeno.events.auto;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.raid.RaidFx;
import fr.evbeno.events.text.ChatLine;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Prime : une cible d'élite apparaît à distance d'un joueur. Son tueur gagne
 * une Rebox et du butin, les joueurs proches une part du butin. Si personne
 * ne la tue à temps, elle s'enfuit.
 */
final class Bounty implements AutoEvent {

    /**
     * Loaded by reload through JsonFile.load; the defaults below are used when the file is missing
     * or unreadable.
     */
    private static final String FILE = "bounty.json";

    static final class Config {
        /** Distance d'apparition, en blocs, autour du joueur hôte. */
        int  minDistance   = 32;
        int  maxDistance   = 72;
        /**
         * Lifetime of the event; tick counts it as 1200 ticks per minute, so 15 gives 18000 ticks.
         */
        int    minutes      = 15;
        /**
         * Passed to Mobs.spawn as the target's health on every attempt.
         */
        double health       = 300.0;
        /** Multiplicateur de dégâts de la cible. */
        double damage       = 1.5;
        /** Tirages avant de renoncer. */
        int    attempts     = 4;
        /** Cibles possibles. */
        List<Mobs.Kind> bosses = new ArrayList<>(List.of(
            new Mobs.Kind("species:bewereager", "minecraft:ravager", 8),
            new Mobs.Kind("species:cruncher", "minecraft:ravager", 6),
            new Mobs.Kind("minecraft:vindicator", "minecraft:vindicator", 8),
            new Mobs.Kind("minecraft:ravager", "minecraft:ravager", 4),
            new Mobs.Kind("minecraft:evoker", "minecraft:evoker", 4)));
        /**
         * Run through Rewards.commands for the killer only, before the killer's loot rolls.
         */
        List<String> killerCommands = new ArrayList<>(List.of(
            "rebox give {player} tier1"));
        /** Tirages de butin du tueur. */
        int    killerRolls  = 3;
        /**
         * Loot rolls for each helper, meaning any other player within helperRadius blocks of the
         * dead target.
         */
        int    helperRolls  = 1;
        int    helperRadius = 32;
        /**
         * A single pool that both the killer's and the helpers' rolls draw from.
         */
        List<Rewards.Loot> loot = new ArrayList<>(List.of(
            new Rewards.Loot("minecraft:diamond", 1, 3, 10),
            new Rewards.Loot("minecraft:emerald", 4, 10, 12),
            new Rewards.Loot("minecraft:golden_apple", 1, 2, 10),
            new Rewards.Loot("minecraft:experience_bottle", 8, 16, 12),
            new Rewards.Loot("minecraft:ender_pearl", 2, 4, 8),
            new Rewards.Loot("minecraft:name_tag", 1, 1, 5),
            new Rewards.Loot("minecraft:netherite_scrap", 1, 1, 3),
            new Rewards.Loot("minecraft:totem_of_undying", 1, 1, 2),
            new Rewards.Loot("minecraft:enchanted_golden_apple", 1, 1, 1),
            new Rewards.Loot("minecraft:enchanted_book", 1, 1, 3)
                .nbt("{StoredEnchantments:[{id:\"minecraft:mending\",lvl:1s}]}"),
            new Rewards.Loot("minecraft:enchanted_book", 1, 1, 4)
                .nbt("{StoredEnchantments:[{id:\"minecraft:unbreaking\",lvl:3s}]}")));
    }

    private Config config = new Config();

    private boolean running;
    /**
     * Set only by onKill. It stops a second kill event from paying out twice and silences the
     * escape message in stop.
     */
    private boolean killed;
    private ServerLevel level;
    /**
     * Null between events; tick ends the event as soon as it finds it null.
     */
    private Mob target;
    private long age;
    /**
     * Created only after a spawn succeeds, so tick can use it for as long as running is true.
     */
    private ServerBossEvent bar;

    @Override public String id() {
        return "bounty";
    }

    @Override public boolean running() {
        return running;
    }

    @Override public void reload() {
        config = JsonFile.load(FILE, Config.class, Config::new);
    }

    @Override public String start(MinecraftServer server, ServerPlayer near) {
        ServerPlayer host = AutoEvents.host(server, near);
        if (host == null) return "no player in the overworld";
        level = server.m_129783_();
        // running is raised before the spawn loop and lowered again if every attempt fails.
        running = true;
        killed = false;
        age = 0;
        target = null;
        // Plusieurs tirages : un spawn raté ne fait pas échouer la prime.
        String failure = "none of the bounty mobs is installed";
        EntityType<?> type = null;
        BlockPos ground = null;
        // Makes at least one attempt even when attempts is zero or negative, and ends at the first
        // successful spawn.
        for (int attempt = 0; attempt < Math.max(1, config.attempts) && target == null; attempt++) {
            type = Mobs.pick(config.bosses, level.f_46441_);
            // An empty boss pool cannot improve with more draws, so the loop ends and keeps the
            // last failure message.
            if (type == null) break;
            ground = Spots.near(level, host.m_20182_(), config.minDistance, config.maxDistance, 3, 60);
            // The spot is rejected when Spots.near finds none or when the level check on it fails;
            // the failure message then names the host.
            if (ground == null || !level.m_143340_(ground)) {
                failure = "no free spot near " + host.m_36316_().getName();
                continue;
            }
            // The mob is placed at the block above the ground position that was found.
            target = Mobs.spawn(level, type, Vec3.m_82539_(ground.m_7494_()), tag(), config.health, true);
            if (target == null) failure = type.m_147048_() + " did not join the world";
        }
        if (target == null) {
            running = false;
            return failure;
        }
        Vec3 at = target.m_20182_();
        Mobs.damage(target, config.damage);
        target.m_146915_(true);
        Component name = Component.m_237113_("Cible de prime")
            .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD);
        target.m_6593_(name);
        target.m_20340_(true);

        bar = new ServerBossEvent(name, BossEvent.BossBarColor.RED,
            BossEvent.BossBarOverlay.NOTCHED_10);
        RaidFx.bolt(level, at.f_82479_, at.f_82480_, at.f_82481_);

        AutoEvents.announce(server, ChatLine.info()
            .text("Une ").key("prime").text(" est lancée. Une cible d'élite rôde vers ")
            .key(round(ground.m_123341_()) + " " + round(ground.m_123343_())).text(". Son tueur gagne une ")
            .key("Rebox").text(" et un butin.").build());
        EvbenoEvents.LOGGER.info("[EvbenoEvents] Bounty {} spawned at {}.", type, ground.m_123344_());
        return null;
    }

    /** Arrondit à la dizaine. */
    private static int round(int value) {
        // Divides by ten as a float and rounds: 1234 gives 123.4, then 123, then 1230. The
        // announced coordinates are therefore only approximate.
        return Math.round(value / 10f) * 10;
    }

    @Override public void stop(MinecraftServer server) {
        // The guard lets stop be called more than once, as it is from both onKill and tick.
        if (!running) return;
        running = false;
        if (bar != null) bar.m_7706_();
        if (target != null && target.m_6084_()) {
            RaidFx.far(level, ParticleTypes.f_123755_, target.m_20185_(), target.m_20186_() + 1, target.m_20189_(), 40, 0.5, 1.0, 0.5, 0.05);
            target.m_146870_();
            // The escape message appears only without a kill, because onKill sets killed before
            // calling stop.
            if (!killed) AutoEvents.announce(server, ChatLine.line("La ", "cible de prime", " s'est enfuie."));
        }
        target = null;
    }

    @Override public String status() {
        // target is null between events, so its health cannot be read then.
        if (!running || target == null) return "idle";
        int hp = (int) target.m_21223_();
        // Remaining seconds: with minutes = 15 and age = 600, (18000 - 600) / 20 gives 870.
        return hp + "/" + (int) target.m_21233_() + " hp, " + target.m_6095_().m_147048_()
            + " at " + target.m_20183_().m_123344_()
            + ", leaves in " + (1200L * config.minutes - age) / 20 + " s";
    }

    @Override public void onKill(ServerPlayer killer, LivingEntity mob) {
        // Compares by identity with the current target, so any other kill is ignored; killed
        // blocks a repeated reward.
        if (mob != target || killed) return;
        killed = true;
        MinecraftServer server = killer.m_20194_();
        AutoEvents.announce(server, ChatLine.info()
            .key(killer.m_36316_().getName()).text(" a abattu la ").key("cible de prime")
            .text(" et remporte une ").key("Rebox").text(".").build());
        Rewards.commands(server, config.killerCommands, killer);
        Rewards.give(killer, Rewards.roll(config.loot, config.killerRolls, level.f_46441_));
        // Part du butin pour les joueurs proches.
        for (ServerPlayer player : level.m_6907_()) {
            if (player == killer || player.m_5833_()) continue;
            // Strictly below helperRadius: with a radius of 32, a player at 31.9 blocks gets a
            // share and one at 32.0 does not.
            if (player.m_20182_().m_82554_(mob.m_20182_()) < config.helperRadius) {
                Rewards.give(player, Rewards.roll(config.loot, config.helperRolls, level.f_46441_));
                player.m_213846_(ChatLine.line("Votre part de la ", "prime", "."));
            }
        }
        Vec3 at = mob.m_20182_();
        // Four fireworks around the body, each offset by random values multiplied by 2.
        for (int i = 0; i < 4; i++) {
            RaidFx.firework(level, at.f_82479_ + level.f_46441_.m_188583_() * 2, at.f_82480_ + 1,
                at.f_82481_ + level.f_46441_.m_188583_() * 2, level.f_46441_, 0xE03C3C, 0xFFD24A);
        }
        // stop sees killed as true and skips the escape message.
        stop(server);
    }

    @Override public void tick(MinecraftServer server) {
        age++;
        // Safety net: with no target, or a target removed without a kill, the event ends.
        if (target == null || (target.m_213877_() && !killed)) {
            stop(server); // filet : la cible a disparu
            return;
        }
        // Runs every 10 ticks, which is half a second at 20 ticks per second.
        if (age % 10 == 0) {
            // Barre de vie pour les joueurs proches, et fumée au-dessus de la cible.
            bar.m_142711_(Math.max(0, target.m_21223_() / target.m_21233_()));
            for (ServerPlayer player : level.m_6907_()) {
                // Players within 96 blocks are added once and removed when they move farther away;
                // the contains checks keep each player listed only once.
                boolean close = player.m_20270_(target) < 96;
                if (close && !bar.m_8324_().contains(player)) bar.m_6543_(player);
                else if (!close && bar.m_8324_().contains(player)) bar.m_6539_(player);
            }
            // Retire de la barre les joueurs partis ou passés dans une autre dimension.
            for (ServerPlayer gone : new ArrayList<>(bar.m_8324_())) {
                // Removing players inside this loop is why it walks a copy of the bar's player
                // list.
                if (gone.m_213877_() || gone.m_9236_() != level) bar.m_6539_(gone);
            }
            RaidFx.far(level, RaidFx.dust(0xE03C3C, 1.4f), target.m_20185_(),
                target.m_20186_() + target.m_20206_() + 0.4, target.m_20189_(), 4, 0.3, 0.2, 0.3, 0.0);
        }
        if (age % 20 == 0) {
            // Disparue du monde sans avoir été tuée, la prime s'arrête.
            if (!killed && !Mobs.present(level, target)) {
                EvbenoEvents.LOGGER.warn("[EvbenoEvents] Bounty target left the world, ending the bounty.");
                stop(server);
                return;
            }
            // Re-issues the hunt once a second, with 32 as the range argument.
            Mobs.hunt(target, 32);
        }
        // One-minute warning: with minutes = 15 it fires at tick 16800, and with minutes = 1 it
        // falls on tick 1200, the same tick as the end.
        if (age == 1200L * Math.max(1, config.minutes - 1)) {
            // Only players currently on the bar, meaning those within 96 blocks at the last
            // refresh, get the warning.
            for (ServerPlayer player : bar.m_8324_()) {
                player.m_213846_(ChatLine.line("La ", "cible de prime", " part dans une minute."));
                RaidFx.sound(player, SoundEvents.f_12210_.m_203334_(), 1f, 0.6f);
            }
        }
        // Once age reaches 1200 ticks per configured minute, the target escapes through stop.
        if (age >= 1200L * config.minutes) stop(server);
    }
}
