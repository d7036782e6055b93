package fr.evbeno.events.auto;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.network.EventFxS2C;
import fr.evbeno.events.network.Net;
import fr.evbeno.events.raid.RaidFx;
import fr.evbeno.events.text.ChatLine;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Lune de sang : de la nuit à l'aube (ou pour une durée fixe en journée),
 * les morts sortent en continu autour des joueurs et les traquent. Le
 * meilleur chasseur gagne la Rebox, s'il a atteint le seuil.
 */
final class BloodMoonEvent implements AutoEvent {

    private static final String FILE = "bloodmoon.json";
    private static final int RED = 0x9E1414;

    /**
     * Loaded from bloodmoon.json by reload(); a missing or unreadable file gives these defaults.
     */
    static final class Config {
        int  daySeconds     = 300;  // durée si la lune est lancée hors de la nuit
        int  spawnEverySeconds = 6; // par joueur
        int  perPlayer      = 2;   // vagues par joueur et période (plafonné autour du joueur)
        int  maxAroundPlayer = 8;  // ennemis de la lune autour d'un joueur
        int  maxAlive       = 80;  // plafond global serveur
        double maxToughness = 3.0; // plafond du renforcement des mobs
        int  minDistance    = 14;
        int  maxDistance    = 30;
        double health       = 1.2; // multiplicateur de vie
        int  topMinKills    = 5;   // en dessous, personne ne repart avec la Rebox
        List<Mobs.Kind> mobs = new ArrayList<>(List.of(
            new Mobs.Kind("species:ghoul", "minecraft:zombie", 10),
            new Mobs.Kind("rottencreatures:swampy", "minecraft:zombie", 8),
            new Mobs.Kind("quark:wraith", "minecraft:phantom", 3),
            new Mobs.Kind("species:wicked", "minecraft:vindicator", 4),
            new Mobs.Kind("rottencreatures:mummy", "minecraft:husk", 8),
            new Mobs.Kind("trials:bogged", "minecraft:skeleton", 8),
            new Mobs.Kind("legendarycreatures:hound", "minecraft:zombie", 3),
            new Mobs.Kind("legendarycreatures:scarecrow", "minecraft:witch", 3),
            new Mobs.Kind("minecraft:creeper", "minecraft:creeper", 3)));
        /** Commandes exécutées pour le meilleur chasseur. */
        List<String> topCommands = new ArrayList<>(List.of("rebox give {player} tier1"));
    }

    /**
     * Replaced as a whole on reload(); a running moon uses the new values from its next tick on.
     */
    private Config config = new Config();

    private boolean running;
    private ServerLevel level;
    /**
     * age and length are both in ticks; the moon ends once age reaches length.
     */
    private long age;
    private long length;
    /** Lune prévue pour durer toute la nuit ? Alors elle s'arrête à l'aube. */
    private boolean byNight;

    /**
     * Mobs spawned by this moon. Dead ones are pruned every tick, and living ones are removed by
     * stop().
     */
    private final List<Mob> alive = new ArrayList<>();
    private final Mobs.Score score = new Mobs.Score();

    @Override public String id() {
        return "bloodmoon";
    }

    @Override public boolean running() {
        return running;
    }

    @Override public boolean nightOnly() {
        return true;
    }

    @Override public void reload() {
        config = JsonFile.load(FILE, Config.class, Config::new);
    }

    @Override public String start(MinecraftServer server, ServerPlayer near) {
        if (AutoEvents.players(server).isEmpty()) return "no player in the overworld";
        level = server.m_129783_();
        // Position within the 24000-tick cycle. A night moon lasts until tick 23000: started at
        // 13000, it gets 10000 ticks, or 500 s. Otherwise daySeconds applies, so 300 s gives 6000
        // ticks.
        long time = level.m_46468_() % 24000L;
        byNight = AutoEvents.night(server);
        length = byNight ? 23000L - time : 20L * config.daySeconds;
        age = 0;
        // Reset before running is set, so a new moon never counts the previous one's mobs or
        // kills.
        alive.clear();
        score.clear();
        running = true;
        Net.toAll(server, EventFxS2C.bloodMoon((int) length));
        for (ServerPlayer player : level.m_6907_()) {
            RaidFx.sound(player, SoundEvents.f_12563_, 0.5f, 0.5f);
            RaidFx.vignette(player, RED, 100);
        }
        AutoEvents.announce(server, ChatLine.info()
            .text("La ").key("lune de sang").text(" se lève. Les morts sortent de terre jusqu'à l'aube. Le meilleur chasseur gagne une ").key("Rebox").text(".")
            .build());
        EvbenoEvents.LOGGER.info("[EvbenoEvents] Blood moon for {} s.", length / 20);
        return null;
    }

    @Override public void stop(MinecraftServer server) {
        // Repeat calls do nothing, so a stop from tick() and an outside stop cannot both reward.
        if (!running) return;
        running = false;
        Net.toAll(server, EventFxS2C.bloodMoon(0));
        for (Mob mob : alive) {
            if (mob.m_6084_()) {
                RaidFx.near(level, ParticleTypes.f_123755_, mob.m_20185_(), mob.m_20186_() + 1, mob.m_20189_(), 6, 0.3, 0.6, 0.3, 0.02);
                mob.m_146870_();
            }
        }
        alive.clear();
        UUID top = score.top();
        // The Rebox needs a top hunter with at least topMinKills kills; otherwise only the dawn
        // line is sent.
        if (top == null || score.of(top) < config.topMinKills) {
            AutoEvents.announce(server, ChatLine.line("L'aube chasse la ", "lune de sang", "."));
            return;
        }
        AutoEvents.announce(server, ChatLine.info()
            .text("L'aube chasse la ").key("lune de sang").text(". ")
            .key(score.name(top)).text(" a abattu ").key(score.of(top) + " morts")
            .text(" et gagne une ").key("Rebox").text(".").build());
        // A top hunter who is no longer online still gets the announcement but no commands.
        ServerPlayer best = server.m_6846_().m_11259_(top);
        if (best != null) Rewards.commands(server, config.topCommands, best);
    }

    @Override public String status() {
        if (!running) return "idle";
        return (length - age) / 20 + " s left, " + alive.size() + " alive, " + score.total() + " kills";
    }

    @Override public void onJoin(ServerPlayer player) {
        // La lune se vit ensemble : l'overlay suit quiconque entre en cours.
        Net.toClient(player, EventFxS2C.bloodMoon((int) Math.max(1, length - age)));
    }

    @Override public void onKill(ServerPlayer killer, LivingEntity mob) {
        score.add(killer);
    }

    @Override public void tick(MinecraftServer server) {
        age++;
        // Dead mobs are dropped first, so the staggered loop and the caps only see living ones.
        alive.removeIf(mob -> !mob.m_6084_());
        // Chaque mob relance sa traque une fois toutes les 20 ticks, la charge
        // étant étalée sur ces ticks.
        for (int i = (int) (age % 20); i < alive.size(); i += 20) Mobs.hunt(alive.get(i), 40);
        long every = 20L * Math.max(1, config.spawnEverySeconds);
        List<ServerPlayer> players = AutoEvents.players(server);
        for (int i = 0; i < players.size(); i++) {
            ServerPlayer player = players.get(i);
            if (player.m_7500_()) continue;
            // Offsets spread players across the period. With every at 120 and 3 players, the
            // offsets are 0, 40 and 80: each player gets a wave every 6 s, never on the same tick.
            // A change in the player list shifts the phases.
            if ((age + (long) i * every / players.size()) % every != 0) continue;
            spawnAround(player);
        }
        // A night moon also ends as soon as night is over, even before length is reached.
        if (age >= length || (byNight && !AutoEvents.night(server))) stop(server);
    }

    private void spawnAround(ServerPlayer player) {
        // Global cap checked up front; the loop rechecks it after each spawn.
        if (alive.size() >= config.maxAlive) return;
        // Part de chaque joueur dans le plafond global : moins il y a de
        // place par joueur, plus chaque mob est renforcé.
        int share = Math.max(1, Math.min(config.maxAroundPlayer, config.maxAlive / Math.max(1, level.m_6907_().size())));
        // Example: maxAlive 80 with 20 players gives share 4 and toughness 8 / 4 = 2. Health
        // becomes 1.2 × 2 = 2.4 and damage × √2 ≈ 1.41. With 10 players or fewer, share is 8 and
        // toughness 1. Toughness never exceeds maxToughness.
        double tough = Math.max(1, Math.min(config.maxToughness, (double) config.maxAroundPlayer / share));
        // Squared distance: 48 * 48 = 2304 means 48 blocks.
        long around = alive.stream().filter(mob -> mob.m_20280_(player) < 48 * 48).count();
        // Zero or negative once the player already has share mobs within 48 blocks, and then no
        // mob spawns.
        int count = (int) Math.min(config.perPlayer, share - around);
        for (int i = 0; i < count && alive.size() < config.maxAlive; i++) {
            EntityType<?> type = Mobs.pick(config.mobs, level.f_46441_);
            BlockPos ground = Spots.near(level, player.m_20182_(), config.minDistance, config.maxDistance, 1, 6);
            // A failed pick or spot skips that slot without a retry.
            if (type == null || ground == null) continue;
            // Pas de vague trop au-dessus ou en dessous du joueur.
            if (Math.abs(ground.m_123342_() - player.m_20186_()) > 16) continue;
            Vec3 at = Vec3.m_82539_(ground.m_7494_());
            Mob mob = Mobs.spawn(level, type, at, tag(), config.health * tough, false);
            if (mob == null) continue;
            // Le renforcement passe aussi par les dégâts.
            Mobs.damage(mob, Math.sqrt(tough));
            RaidFx.near(level, RaidFx.dust(RED, 1.5f), at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 10, 0.4, 0.2, 0.4, 0.0);
            RaidFx.near(level, ParticleTypes.f_123746_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 4, 0.3, 0.3, 0.3, 0.02);
            mob.m_6710_(player);
            alive.add(mob);
        }
    }
}
