package fr.evbeno.events.dungeon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Résout la palette de blocs d'un thème. Les entrées peuvent être des alternatives
 * séparées par {@code |} (la première trouvée dans le registre est retenue),
 * ex : grass_block|short_grass.
 */
public final class Palette {

    /**
     * Fallbacks used by get when a key is missing or none of its entries resolved. Any key not
     * listed here gets the same state as "floor".
     */
    private static final Map<String, BlockState> DEFAULTS = Map.of(
            "floor", Blocks.f_50222_.m_49966_(),
            "floorAlt", Blocks.f_50224_.m_49966_(),
            "wall", Blocks.f_50222_.m_49966_(),
            "wallAlt", Blocks.f_50223_.m_49966_(),
            "accent", Blocks.f_50225_.m_49966_(),
            "ceiling", Blocks.f_50222_.m_49966_(),
            "pillar", Blocks.f_50387_.m_49966_(),
            "light", Blocks.f_50141_.m_49966_(),
            "door", Blocks.f_50183_.m_49966_(),
            "decor", Blocks.f_50033_.m_49966_());

    private final Map<String, List<BlockState>> states = new HashMap<>();

    public Palette(Map<String, List<String>> def) {
        def.forEach((key, entries) -> {
            List<BlockState> list = new ArrayList<>();
            for (String chain : entries) {
                BlockState s = resolve(chain);
                if (s != null) {
                    list.add(s);
                }
            }
            // The key is stored even when nothing resolved. get treats an empty list the same as a
            // missing key.
            states.put(key, list);
        });
    }

    /** État tiré au hasard dans la palette ; repli sur un défaut. */
    public BlockState get(String key, RandomSource random) {
        List<BlockState> list = states.get(key);
        if (list == null || list.isEmpty()) {
            return DEFAULTS.getOrDefault(key, Blocks.f_50222_.m_49966_());
        }
        // Each resolved entry is one slot in the list, so repeating an entry in the theme repeats
        // its slot in the draw.
        return list.get(random.m_188503_(list.size()));
    }

    /** État de la première alternative connue du registre (hors air), ou null si aucune. */
    static BlockState resolve(String chain) {
        // Alternatives are tried left to right. Blank pieces, as in "a||b", are skipped. A parse
        // failure or an excluded result moves on to the next alternative.
        for (String id : chain.split("\\|")) {
            id = id.trim();
            if (id.isEmpty()) {
                continue;
            }
            try {
                BlockState s = BlockStateParser.m_245437_(BuiltInRegistries.f_256975_.m_255303_(), id, false).f_234748_();
                if (!s.m_60795_()) {
                    return s;
                }
            } catch (Exception ignored) {
                // alternative inconnue : on essaie la suivante
            }
        }
        // Returning null lets the constructor leave the entry out instead of storing a
        // placeholder.
        DungeonEvents.LOG.debug("No block found for palette entry {}", chain);
        return null;
    }
}
