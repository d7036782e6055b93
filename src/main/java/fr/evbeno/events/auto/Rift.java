/*
 * Runs one timed monster-invasion round around a rift. start picks free natural ground near a host
 * player, resets the shared progress fields and sends each player a beacon. tick then advances
 * age, opens each wave on a fixed schedule and lets pour spawn a few queued mobs per tick into
 * alive. Kills reported through onKill feed score. stop removes the surviving mobs, clears the
 * beacon and pays out through reward. level, center and the wave fields are set by start and read
 * by every later call.
 */
package fr.evbeno.events.auto;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.network.EventFxS2C;
import fr.evbeno.events.network.Net;
import fr.evbeno.events.raid.RaidFx;
import fr.evbeno.events.text.ChatLine;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * A rift torn open near the players. Monster waves spill out around it on a
 * timer; whoever fells the most monsters takes the top reward, and everybody
 * with a kill gets a share of loot.
 */
final class Rift implements AutoEvent {
  /**
   * Source that reload reads; start and tick use whatever config was last loaded.
   */
  private static final String FILE = "rift.json";
  /**
   * Packed RGB tint shared by the beacon packets and the churning dust.
   */
  private static final int COLOR = 0x9B3CFF;

  /** Everything a round depends on, loaded from {@code rift.json}. */
  static final class Config {
    int minDistance = 20;
    int maxDistance = 48;
    int waves = 8;
    /**
     * Gap between wave openings. With the defaults, 8 waves of 20 s plus 60 s linger give 220 s,
     * which is 4400 ticks in length().
     */
    int waveSeconds = 20;
    /** Extra seconds the rift stays open after its waves, before it closes by itself. */
    int lingerSeconds = 60;
    /**
     * Mobs queued per wave; openWave caps it by the room left under maxAlive.
     */
    int waveSize = 12;
    /**
     * Added once per extra nearby player: with 3 players, 1.0 * (1 + 0.15 * 2) = 1.3.
     */
    double healthPerPlayer = 0.15;
    /**
     * With 3 players, 1 + 0.04 * 2 = 1.08.
     */
    double damagePerPlayer = 0.04;
    /**
     * Caps both the queue a wave opens with and every single spawn in pour.
     */
    int maxAlive = 24;
    /**
     * pour spawns at least one mob per tick even when this is zero or negative.
     */
    int spawnPerTick = 2;
    /**
     * Passed to Mobs.hunt, and raised to at least 16 on each spawned mob's range attribute.
     */
    int huntRange = 32;
    /**
     * Radius handed to Mobs.around when placing each spawn.
     */
    double spread = 7;
    double health = 1.0;
    List<Mobs.Kind> mobs = new ArrayList<>(List.of(
        new Mobs.Kind("species:ghoul", "minecraft:zombie", 10),
        new Mobs.Kind("rottencreatures:swampy", "minecraft:zombie", 8),
        new Mobs.Kind("rottencreatures:undead_miner", "minecraft:husk", 8),
        new Mobs.Kind("rottencreatures:skeleton_lackey", "minecraft:skeleton", 8),
        new Mobs.Kind("rottencreatures:zombie_lackey", "minecraft:zombie", 8),
        new Mobs.Kind("quark:forgotten", "minecraft:skeleton", 5),
        new Mobs.Kind("legendarycreatures:corpse_eater", "minecraft:spider", 5),
        new Mobs.Kind("species:trooper", "minecraft:vindicator", 4),
        new Mobs.Kind("minecraft:pillager", "minecraft:pillager", 6),
        new Mobs.Kind("minecraft:vindicator", "minecraft:vindicator", 4),
        new Mobs.Kind("minecraft:creeper", "minecraft:creeper", 3)));
    /** Granted once, to whoever took down the most monsters. */
    List<String> topCommands = new ArrayList<>(List.of("rebox give {player} tier1"));
    /** Each participant rolls this many times into the loot table. */
    int shareRolls = 2;
    /**
     * Entries handed to Rewards.roll, shareRolls times for each participant.
     */
    List<Rewards.Loot> share = new ArrayList<>(List.of(
        new Rewards.Loot("minecraft:iron_ingot", 4, 8, 12),
        new Rewards.Loot("minecraft:gold_ingot", 2, 5, 10),
        new Rewards.Loot("minecraft:emerald", 2, 5, 10),
        new Rewards.Loot("minecraft:experience_bottle", 4, 8, 10),
        new Rewards.Loot("minecraft:golden_carrot", 4, 8, 8),
        new Rewards.Loot("minecraft:arrow", 16, 32, 6),
        new Rewards.Loot("minecraft:diamond", 1, 1, 3)));
  }

  /**
   * Replaced wholesale by reload; tick reads it on every call, so a reload mid-round changes the
   * schedule and caps of the running round.
   */
  private Config config = new Config();

  // progress
  private boolean running;
  private ServerLevel level;
  /**
   * Derived in start from the chosen ground block; the beacon, particles, spawn placement and
   * player distances are all measured from it.
   */
  private Vec3 center;
  /**
   * Ticks since start; tick increments it first, so the first tick sees 1.
   */
  private long age;
  /**
   * Waves opened so far, 0 before the first.
   */
  private int wave;
  /**
   * Mobs still queued to spawn: openWave overwrites it, pour drains it, stop zeros it.
   */
  private int pending;
  /**
   * Set at each wave opening and applied to every mob pour spawns until the next wave.
   */
  private double waveHealth = 1.0;
  private double waveDamage = 1.0;

  /**
   * Mobs this rift spawned. It is pruned of dead ones each tick; its size caps spawning and the
   * hunt loop strides over it.
   */
  private final List<Mob> alive = new ArrayList<>();
  private final Mobs.Score score = new Mobs.Score();

  @Override public String id() { return "rift"; }
  @Override public boolean running() { return running; }

  @Override
  public void reload() {
    config = JsonFile.load(FILE, Config.class, Config::new);
  }

  /** Ticks a round lasts at most: all its waves, plus the linger time. */
  private long length() {
    // The long cast keeps the product from overflowing an int: 20 * (8 * 20 + 60) = 4400.
    return 20L * ((long) config.waves * config.waveSeconds + config.lingerSeconds);
  }

  @Override
  public String start(MinecraftServer server, ServerPlayer near) {
    var host = AutoEvents.host(server, near);
    // A non-null return is the failure reason; no progress field has changed yet.
    if (host == null) return "no player in the overworld";
    level = server.m_129783_();

    // Searches the ring between minDistance and maxDistance for ground free in a radius of 4,
    // giving up after 60 tries.
    var ground = Spots.near(level, host.m_20182_(),
        config.minDistance, config.maxDistance, 4, 60);
    // level has already been replaced here, but running stays false.
    if (ground == null) return "no free spot near " + host.m_36316_().getName();

    center = Vec3.m_82539_(ground.m_7494_());
    age = 0;
    wave = 0;
    pending = 0;
    alive.clear();
    score.clear();
    // Set only after every progress field has been reset.
    running = true;

    for (var player : level.m_6907_()) {
      // The beacon lasts the whole round length, in ticks.
      Net.toClient(player, EventFxS2C.beacon(center.m_82520_(0, -0.5, 0), (int) length(), COLOR, 1.6f));
      RaidFx.sound(player, SoundEvents.f_11860_, 0.6f, 0.7f);
    }
    AutoEvents.announce(server,
        ChatLine.info().text("Une ").key("faille d'invasion").text(" s'ouvre en ")
            .key((int) center.f_82479_ + " " + (int) center.f_82480_ + " " + (int) center.f_82481_)
            .text(". Le meilleur chasseur gagne une ").key("Rebox").text(".").build());
    EvbenoEvents.LOGGER.info("[EvbenoEvents] Rift opened at {}.", ground.m_123344_());
    return null;
  }

  @Override
  public void stop(MinecraftServer server) {
    // Guard so that tick's close and an outside stop pay rewards only once.
    if (!running) return;
    running = false;
    // Zeroing the queue keeps leftover spawns from pouring out after the close.
    pending = 0;

    // Monsters do not outlive their rift: whatever still stands is removed.
    for (var mob : alive) {
      if (!mob.m_6084_()) continue;
      RaidFx.near(level, ParticleTypes.f_123789_, mob.m_20185_(), mob.m_20186_() + 1,
          mob.m_20189_(), 8, 0.3, 0.6, 0.3, 0.05);
      mob.m_146870_();
    }
    alive.clear();
    for (var player : level.m_6907_()) {
      Net.toClient(player, EventFxS2C.beacon(center.m_82520_(0, -0.5, 0), 0, COLOR, 1.6f));
    }
    RaidFx.near(level, ParticleTypes.f_123789_, center.f_82479_, center.f_82480_ + 1.5, center.f_82481_,
        80, 1.0, 1.5, 1.0, 0.3);

    // Runs after running is false, so rewards cannot be handed out twice.
    reward(server);
  }

  private void reward(MinecraftServer server) {
    var top = score.top();
    // A null top ends the round with a no-winner line and no loot for anybody.
    if (top == null) {
      AutoEvents.announce(server, ChatLine.line("La ", "faille", " se referme sans vainqueur."));
      return;
    }
    // The winner may be offline: the announcement still names them, but topCommands run only for
    // an online player.
    ServerPlayer best = server.m_6846_().m_11259_(top);
    AutoEvents.announce(server,
        ChatLine.info().text("La ").key("faille").text(" se referme. ")
            .key(score.name(top)).text(" a abattu ").key(monsters(score.of(top)))
            .text(" et gagne une ").key("Rebox").text(".").build());
    if (best != null) Rewards.commands(server, config.topCommands, best);

    // Every player on the score board who is online gets a share of loot.
    for (var entry : score.all().entrySet()) {
      // Offline participants are skipped and receive no share.
      var player = server.m_6846_().m_11259_(entry.getKey());
      if (player == null) continue;
      // Each player rolls independently with the level's random source.
      var loot = Rewards.roll(config.share, config.shareRolls, level.f_46441_);
      Rewards.give(player, loot);
      player.m_213846_(ChatLine.line("Votre part de la faille, pour ",
          monsters(entry.getValue()), "."));
    }
  }

  @Override
  public String status() {
    if (!running) return "idle";
    // Reads like "wave 3/8, 10 alive, 14 kills, at x, y, z".
    return "wave " + wave + "/" + config.waves + ", " + alive.size()
        + " alive, " + score.total() + " kills, at " + BlockPos.m_274446_(center).m_123344_();
  }

  @Override
  public void onJoin(ServerPlayer player) {
    // Only players in the rift's level are sent the beacon. Its duration is the remaining ticks,
    // at least 1: at age 4400 it is still 1.
    if (player.m_9236_() == level) {
      Net.toClient(player, EventFxS2C.beacon(center.m_82520_(0, -0.5, 0),
          (int) Math.max(1, length() - age), COLOR, 1.6f));
    }
  }

  @Override
  public void onKill(ServerPlayer killer, LivingEntity mob) {
    // One kill adds one to the killer's tally; the highest tally wins in reward.
    score.add(killer);
  }

  @Override
  public void tick(MinecraftServer server) {
    age++;
    // Pruned before the caps, the hunt stride and the empty check below read it.
    alive.removeIf(m -> !m.m_6084_());

    // The rift itself churns above the ground.
    if (age % 4 == 0) {
      double ring = age * 0.15;
      double up = center.f_82480_ + 0.3 + (age % 40) / 15.0;
      RaidFx.near(level, ParticleTypes.f_123760_, center.f_82479_, center.f_82480_ + 1.5,
          center.f_82481_, 8, 0.6, 1.2, 0.6, 0.6);
      RaidFx.near(level, RaidFx.dust(COLOR, 1.6f),
          center.f_82479_ + Math.cos(ring) * 1.8, up, center.f_82481_ + Math.sin(ring) * 1.8, 1, 0, 0, 0, 0);
      RaidFx.near(level, RaidFx.dust(0x2A0A40, 2.0f),
          center.f_82479_ - Math.cos(ring) * 1.8, up, center.f_82481_ - Math.sin(ring) * 1.8, 1, 0, 0, 0, 0);
    }

    // Each tick re-targets every twentieth mob, so each one is handled once a second.
    for (int i = (int) (age % 20); i < alive.size(); i += 20) {
      Mobs.hunt(alive.get(i), config.huntRange);
    }

    // A wave opens on its timer, whatever became of the previous ones.
    if (wave < config.waves && age >= 40L + wave * 20L * config.waveSeconds) {
      wave++;
      openWave();
    }

    if (pending > 0) pour();

    // The rift closes when its time runs out, or once the last wave has
    // fully spawned and been cleared.
    boolean lastWaveDone = wave >= config.waves && pending == 0 && alive.isEmpty()
        && age > 40L + (long) (config.waves - 1) * 20L * config.waveSeconds + 100;
    if (age >= length() || lastWaveDone) stop(server);
  }

  private void openWave() {
    // Counts the players within 96 blocks of the center that pass the filter.
    var players = (int) level.m_6907_().stream()
        .filter(p -> !p.m_5833_() && p.m_20182_().m_82554_(center) < 96).count();
    // Players beyond the first; zero when nobody is near, which leaves the base multipliers.
    int extra = Math.max(0, players - 1);

    // Overwrites rather than adds, so a previous wave's unspawned queue is dropped. With 20 alive,
    // maxAlive 24 and waveSize 12, only 4 are queued. The max guards against alive exceeding a
    // lowered cap.
    pending = Math.max(0, Math.min(config.waveSize, config.maxAlive - alive.size()));
    waveHealth = config.health * (1.0 + config.healthPerPlayer * extra);
    waveDamage = 1.0 + config.damagePerPlayer * extra;

    RaidFx.nearRing(level, ParticleTypes.f_123789_, center.m_82520_(0, 0.3, 0),
        3.0, 16, 0.1);
    for (var player : level.m_6907_()) {
      if (player.m_20182_().m_82554_(center) < 128) {
        RaidFx.sound(player, SoundEvents.f_11852_, 1.0f, 0.5f);
        // Only players within 128 blocks hear the wave and see the final-wave notice.
        if (wave == config.waves) {
          player.m_213846_(ChatLine.line("Dernière vague de la ", "faille", " !"));
        }
      }
    }
  }

  private void pour() {
    // pending drops by n even when the loop stops at the cap or a spawn fails, so those mobs are
    // not retried.
    int n = Math.min(pending, Math.max(1, config.spawnPerTick));
    pending -= n;
    for (int i = 0; i < n && alive.size() < config.maxAlive; i++) {
      var type = Mobs.pick(config.mobs, level.f_46441_);
      var spot = Mobs.around(level, center, config.spread, 8);
      // A missing type or spot silently costs one spawn.
      if (type == null || spot == null) continue;
      var mob = Mobs.spawn(level, type, spot, tag(), waveHealth, false);
      if (mob == null) continue;
      Mobs.damage(mob, waveDamage);
      var range = mob.m_21051_(Attributes.f_22277_);
      if (range != null) range.m_22100_(Math.max(16, config.huntRange));
      RaidFx.near(level, ParticleTypes.f_123789_, spot.f_82479_, spot.f_82480_ + 1,
          spot.f_82481_, 12, 0.3, 0.8, 0.3, 0.1);
      // Hunting at once lets a new mob pick a target without waiting for its turn in the stride.
      Mobs.hunt(mob, config.huntRange);
      alive.add(mob);
    }
  }

  /**
   * Any count above 1 takes the plural, so 0 reads "0 monstre".
   */
  private static String monsters(int count) {
    return count + (count > 1 ? " monstres" : " monstre");
  }
}
