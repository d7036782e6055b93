/*
 * Turns a dungeon theme's config into atmosphere for players. Each lookup uses the theme's own ids
 * or track when given, and otherwise falls back to a fixed default chosen by the theme id, with a
 * last default for any other id. The chosen track reaches the client as one string on the MUSIC
 * channel. No state is kept, so the methods can be called in any order.
 */
package fr.evbeno.events.dungeon;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.dungeon.config.ThemeDef;
import fr.evbeno.events.platform.ServerPlayNetworking;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;

/** Dungeon atmosphere per theme: particles, ambient sounds and music sent to the client. */
public final class Ambience {
    private Ambience() {
    }

    /**
     * The channel id that the client must have registered before music() will send anything on it.
     */
    public static final ResourceLocation MUSIC = EvbenoEvents.rl("dungeon_music");

    /** From {@link ThemeDef#particles}, else a default per theme id. */
    public static List<ParticleOptions> particles(ThemeDef t) {
        List<ParticleOptions> out = new ArrayList<>();
        // Each configured id is parsed and looked up in the particle registry. An id that does not
        // parse, or that names a particle type needing extra options, is dropped, because only a
        // SimpleParticleType can serve directly as ParticleOptions.
        for (String id : t.particles) {
            var rl = ResourceLocation.m_135820_(id);
            if (rl != null && BuiltInRegistries.f_257034_.m_7745_(rl) instanceof SimpleParticleType p) out.add(p);
        }
        // The theme defaults are used only when no configured id survived. A theme listing only
        // bad ids therefore still gets its defaults rather than no particles.
        if (!out.isEmpty()) return out;
        return switch (t.id) {
            case "crypt" -> List.of(ParticleTypes.f_123783_, ParticleTypes.f_123757_);
            case "prison" -> List.of(ParticleTypes.f_175833_, ParticleTypes.f_123783_);
            case "nether" -> List.of(ParticleTypes.f_123783_, ParticleTypes.f_175834_, ParticleTypes.f_123784_);
            case "abyss" -> List.of(ParticleTypes.f_175821_, ParticleTypes.f_123790_);
            case "end" -> List.of(ParticleTypes.f_123760_, ParticleTypes.f_123789_);
            case "otherside" -> List.of(ParticleTypes.f_235898_, ParticleTypes.f_123785_);
            case "hasturian" -> List.of(ParticleTypes.f_123810_, ParticleTypes.f_123809_);
            default -> List.of(ParticleTypes.f_123783_);
        };
    }

    /** From {@link ThemeDef#ambientSounds}, else a default per theme id; unknown ids are skipped. */
    public static List<SoundEvent> sounds(ThemeDef t) {
        // Unlike particles(), the defaults are used only when the configured list is empty. A
        // non-empty list whose ids are all unknown gives an empty result with no fallback.
        List<String> ids = !t.ambientSounds.isEmpty() ? t.ambientSounds : switch (t.id) {
            case "crypt" -> List.of("minecraft:ambient.cave", "minecraft:entity.skeleton.ambient",
                    "minecraft:block.chain.step");
            case "prison" -> List.of("minecraft:ambient.cave", "minecraft:block.chain.place",
                    "minecraft:block.iron_door.close");
            case "nether" -> List.of("minecraft:ambient.basalt_deltas.mood", "minecraft:ambient.nether_wastes.mood",
                    "minecraft:entity.blaze.burn");
            case "abyss" -> List.of("minecraft:ambient.cave", "minecraft:block.glass.break",
                    "minecraft:ambient.underwater.loop.additions.rare");
            case "end" -> List.of("minecraft:block.portal.ambient", "minecraft:entity.enderman.ambient",
                    "minecraft:ambient.cave");
            case "otherside" -> List.of("minecraft:entity.warden.heartbeat", "minecraft:block.sculk_sensor.clicking",
                    "minecraft:ambient.soul_sand_valley.mood");
            case "hasturian" -> List.of("minecraft:block.bell.resonate", "minecraft:ambient.soul_sand_valley.mood",
                    "minecraft:ambient.cave");
            default -> List.of("minecraft:ambient.cave");
        };
        List<SoundEvent> out = new ArrayList<>();
        for (String id : ids) {
            var rl = ResourceLocation.m_135820_(id);
            SoundEvent s = rl == null ? null : BuiltInRegistries.f_256894_.m_7745_(rl);
            if (s != null) out.add(s);
        }
        // The result may be empty, so callers must handle a theme with no sounds.
        return out;
    }

    /** From {@link ThemeDef#music}, else a default track per theme id. */
    public static String exploreMusic(ThemeDef t) {
        // isBlank treats a track made only of whitespace as unset, so it falls back to the
        // default.
        if (!t.music.isBlank()) return t.music;
        return switch (t.id) {
            case "nether" -> "minecraft:music.nether.basalt_deltas";
            case "end" -> "minecraft:music.end";
            case "abyss" -> "minecraft:music.under_water";
            case "prison" -> "minecraft:music.overworld.dripstone_caves";
            case "hasturian" -> "minecraft:music.nether.soul_sand_valley";
            default -> "minecraft:music.overworld.deep_dark";
        };
    }

    /** From the theme's miniboss or boss music if given, else a default track. */
    public static String bossMusic(ThemeDef t, boolean miniboss) {
        // The miniboss flag picks both the field and its own default. For example, a blank
        // minibossMusic gives the crimson forest track even when bossMusic is set.
        if (miniboss) return t.minibossMusic.isBlank() ? "minecraft:music.nether.crimson_forest" : t.minibossMusic;
        return t.bossMusic.isBlank() ? "minecraft:music.dragon" : t.bossMusic;
    }

    /** Tells the client which track to play; a {@code null} track is sent as empty. */
    public static void music(ServerPlayer p, String track) {
        // A player whose client did not register the channel is skipped silently, and no buffer is
        // built.
        if (!ServerPlayNetworking.canSend(p, MUSIC)) return;
        var buf = new FriendlyByteBuf(Unpooled.buffer());
        // The buffer always carries exactly one string, so the client reads the same layout for a
        // stop as for a track.
        buf.m_130070_(track == null ? "" : track);
        ServerPlayNetworking.send(p, MUSIC, buf);
    }
}
