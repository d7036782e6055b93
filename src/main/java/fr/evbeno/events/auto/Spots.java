package fr.evbeno.events.auto;

import fr.evbeno.events.EvbenoEvents;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Finds land to hold an event on: a loaded column free of fluid, surrounded by
 * natural blocks, and away from any claimed chunk.
 */
public final class Spots {
  /** The {@code forge:ores} tag, shared by the ore blocks of every mod. */
  public static final TagKey<Block> ORES = TagKey.m_203882_(Registries.f_256747_,
      new ResourceLocation("forge", "ores"));

  private static final List<TagKey<Block>> NATURAL = List.of(
      BlockTags.f_144274_, BlockTags.f_13061_, BlockTags.f_13029_, BlockTags.f_13106_,
      BlockTags.f_13035_, BlockTags.f_278394_, BlockTags.f_13041_,
      BlockTags.f_144279_, BlockTags.f_13047_, BlockTags.f_198156_,
      BlockTags.f_144266_, BlockTags.f_144267_, BlockTags.f_13104_,
      BlockTags.f_144275_, BlockTags.f_13077_, BlockTags.f_13062_, ORES);

  /** What grows, settles or erodes without anybody laying it, ores included. */
  private static final Pattern NATURAL_NAME = Pattern.compile(
      "stone|dirt|grass|sand|gravel|clay|log|leaves|ore|snow|ice|moss|mud|"
          + "slate|tuff|granite|diorite|andesite|calcite|rock|soil|mushroom|"
          + "vine|flower|fern|bush|root|basalt|netherrack|podzol|mycelium|"
          + "dripstone|lichen|petal|lily|kelp|seagrass|cane|cactus|bamboo|berry|"
          + "azalea|shrub|reed|sprout|weed|clover");

  /** Crafted blocks whose names may also match a natural word: still a structure. */
  private static final Pattern CRAFTED_NAME = Pattern.compile(
      "brick|plank|slab|stair|wall|fence|door|glass|wool|carpet|concrete|"
          + "polished|smooth|cut_|chiseled|torch|lantern|rail|sign|button|"
          + "pressure|pane|bars|chain|lamp|tile|pillar|block_of|chest|barrel|"
          + "furnace|table");

  private static boolean teamsChecked;
  private static Method teamsClaimOwner;

  private static boolean claimsChecked;
  private static Method claimsApi;
  private static Method claimsLoaded;
  private static Method claimsManager;
  private static Method claimAt;
  private static Constructor<?> chunkPos;

  private Spots() {}

  /** A ground block whose surroundings are free and natural, near {@code center}; null after {@code attempts}. */
  public static BlockPos near(ServerLevel level, Vec3 center, int minRadius, int maxRadius,
      int freeRadius, int attempts) {
    return near(level, center, minRadius, maxRadius, freeRadius, 0, attempts);
  }

  /** Same, plus the spot stays {@code claimMargin} more blocks away from any claim. */
  public static BlockPos near(ServerLevel level, Vec3 center, int minRadius, int maxRadius,
      int freeRadius, int claimMargin, int attempts) {
    // Uses the level's own random source.
    RandomSource random = level.f_46441_;
    for (int i = 0; i < attempts; i++) {
      double angle = random.m_188500_() * Math.PI * 2;
      // Distance is uniform between the two radii, so spots fall denser near the inner edge. If
      // maxRadius is below minRadius, every try uses minRadius.
      double dist = minRadius + random.m_188500_() * Math.max(0, maxRadius - minRadius);
      int x = Mth.m_14107_(center.f_82479_ + Math.cos(angle) * dist);
      int z = Mth.m_14107_(center.f_82481_ + Math.sin(angle) * dist);
      var ground = surface(level, x, z);
      // free() checks claims over the free square only; unclaimed() widens the check by
      // claimMargin.
      if (ground != null && free(level, ground, freeRadius)
          && unclaimed(level, ground, freeRadius + Math.max(0, claimMargin))) return ground;
    }
    return null;
  }

  /**
   * The ground block at a column, or null if its chunk is not loaded, it lies
   * at the bottom of the world, or it or the block above holds fluid.
   */
  public static BlockPos surface(ServerLevel level, int x, int z) {
    // The arithmetic shift floors negatives: x = −1 lies in chunk −1.
    if (!level.m_7232_(x >> 4, z >> 4)) return null;
    int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
    var ground = new BlockPos(x, y - 1, z);
    // The ground block must lie above the bottom of the world, and neither it nor the block above
    // may hold fluid.
    if (y <= level.m_141937_() + 1 || !level.m_6425_(ground).m_76178_()
        || !level.m_6425_(ground.m_7494_()).m_76178_()) return null;
    return ground;
  }

  /** True when every chunk of the square is loaded and unclaimed, and the land around is natural. */
  public static boolean free(ServerLevel level, BlockPos ground, int radius) {
    // Example: ground x = 30 and radius 4 cover x 26 to 34, chunks 1 to 2. Chunks are checked for
    // loading before natural() reads any block.
    for (int cx = (ground.m_123341_() - radius) >> 4; cx <= (ground.m_123341_() + radius) >> 4; cx++) {
      for (int cz = (ground.m_123343_() - radius) >> 4; cz <= (ground.m_123343_() + radius) >> 4; cz++) {
        if (!level.m_7232_(cx, cz) || claimed(level, cx, cz)) return false;
      }
    }
    return natural(level, ground, radius);
  }

  /** True when no claimed chunk lies within {@code blocks} of the ground block. */
  public static boolean unclaimed(ServerLevel level, BlockPos ground, int blocks) {
    for (int cx = (ground.m_123341_() - blocks) >> 4; cx <= (ground.m_123341_() + blocks) >> 4; cx++) {
      for (int cz = (ground.m_123343_() - blocks) >> 4; cz <= (ground.m_123343_() + blocks) >> 4; cz++) {
        if (claimed(level, cx, cz)) return false;
      }
    }
    return true;
  }

  /**
   * Only raw land: within the disc of {@code radius} around the ground, from
   * {@code radius} below to 8 above, every block must be natural and hold no
   * block entity. Air and fluid sources are skipped.
   */
  public static boolean natural(ServerLevel level, BlockPos ground, int radius) {
    var cursor = new BlockPos.MutableBlockPos();
    for (int dx = -radius; dx <= radius; dx++) {
      for (int dz = -radius; dz <= radius; dz++) {
        // Only the disc counts: radius 4 keeps 49 columns. Over the 13 layers from −4 to +8, that
        // makes 637 blocks.
        if (dx * dx + dz * dz > radius * radius) continue;
        for (int dy = -radius; dy <= 8; dy++) {
          cursor.m_122178_(ground.m_123341_() + dx, ground.m_123342_() + dy, ground.m_123343_() + dz);
          var state = level.m_8055_(cursor);
          // air and fluid sources are always fine; flowing fluid is checked like any block
          if (state.m_60795_() || (state.m_60734_() instanceof LiquidBlock && state.m_60819_().m_76170_())) continue;
          // Per the doc comment, a block holding a block entity fails even when its name looks
          // natural.
          if (state.m_155947_() || !natural(state)) return false;
        }
      }
    }
    return true;
  }

  /** True for blocks matched by the natural tags, or by a natural name that is not a crafted one. */
  public static boolean natural(BlockState state) {
    // A tag match wins at once; the crafted-name exclusion applies only to name matches.
    for (var tag : NATURAL) if (state.m_204336_(tag)) return true;
    // Only the registry path is matched, so blocks from any namespace qualify by name.
    var name = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_();
    // Substring search: "mossy_cobblestone" passes, while "mossy_stone_bricks" and
    // "polished_granite" fail.
    return NATURAL_NAME.matcher(name).find() && !CRAFTED_NAME.matcher(name).find();
  }

  /**
   * True when Evbeno Teams or FTB Chunks claims this chunk. A failed lookup
   * counts as claimed.
   */
  public static boolean claimed(ServerLevel level, int chunkX, int chunkZ) {
    // FTB Chunks is only consulted when Evbeno Teams reports the chunk free.
    return teamsClaimed(level, chunkX, chunkZ) || ftbClaimed(level, chunkX, chunkZ);
  }

  /** Resolved by reflection: without Evbeno Teams, nothing is ever claimed. */
  private static boolean teamsClaimed(ServerLevel level, int chunkX, int chunkZ) {
    // Looked up once. A failed lookup stays cached, and Evbeno Teams is then treated as absent
    // for good.
    if (!teamsChecked) {
      teamsChecked = true;
      try {
        var api = Class.forName("fr.evbeno.teams.api.EvbenoTeamsApi");
        teamsClaimOwner = api.getMethod("claimOwner", String.class, int.class, int.class);
        EvbenoEvents.LOGGER.info("[EvbenoEvents] Evbeno Teams found, events stay out of its claims.");
      } catch (ReflectiveOperationException | LinkageError error) {
        teamsClaimOwner = null;
      }
    }
    if (teamsClaimOwner == null) return false;
    try {
      // Any non-null owner for the dimension id and chunk counts as a claim.
      return teamsClaimOwner.invoke(null, level.m_46472_().m_135782_().toString(),
          chunkX, chunkZ) != null;
    } catch (ReflectiveOperationException | RuntimeException error) {
      // A lookup that throws counts as claimed, so events keep away rather than guess.
      return true;
    }
  }

  /** Resolved by reflection: without FTB Chunks, nothing is ever claimed. */
  private static boolean ftbClaimed(ServerLevel level, int chunkX, int chunkZ) {
    if (!claimsChecked) {
      claimsChecked = true;
      try {
        var apiClass = Class.forName("dev.ftb.mods.ftbchunks.api.FTBChunksAPI");
        var holder = Class.forName("dev.ftb.mods.ftbchunks.api.FTBChunksAPI$API");
        var manager = Class.forName("dev.ftb.mods.ftbchunks.api.ClaimedChunkManager");
        var dimPos = Class.forName("dev.ftb.mods.ftblibrary.math.ChunkDimPos");
        claimsApi = apiClass.getMethod("api");
        claimsLoaded = holder.getMethod("isManagerLoaded");
        claimsManager = holder.getMethod("getManager");
        claimAt = manager.getMethod("getChunk", dimPos);
        chunkPos = dimPos.getConstructor(ResourceKey.class, int.class, int.class);
        EvbenoEvents.LOGGER.info("[EvbenoEvents] FTB Chunks found, events stay out of claims.");
      } catch (ReflectiveOperationException | LinkageError error) {
        // Only claimAt gates the FTB check, so any single missing member disables it as a whole.
        claimAt = null;
      }
    }
    if (claimAt == null) return false;
    try {
      var api = claimsApi.invoke(null);
      // While FTB's manager is not loaded, every chunk counts as claimed and no spot is found.
      if (!(boolean) claimsLoaded.invoke(api)) return true;
      var manager = claimsManager.invoke(api);
      var pos = chunkPos.newInstance(level.m_46472_(), chunkX, chunkZ);
      return claimAt.invoke(manager, pos) != null;
    } catch (ReflectiveOperationException | RuntimeException error) {
      return true;
    }
  }
}
