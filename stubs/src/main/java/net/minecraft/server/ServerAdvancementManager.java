// Stand-in for Minecraft 1.20.1's ServerAdvancementManager (not available here): only the members this mod calls.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

/** The advancements the server knows: every minecraft: id (vanilla content), others only when added. */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new LinkedHashMap<>();

    /** The advancement with that id, or null when unknown. */
    public Advancement m_136041_(ResourceLocation id) {
        if (id == null) return null;
        Advancement known = advancements.get(id);
        if (known == null && "minecraft".equals(id.m_135827_())) {
            known = new Advancement(id);
            advancements.put(id, known);
        }
        return known;
    }

    /** Stand-in internal: makes an advancement of another namespace known. */
    public Advancement standInAdd(ResourceLocation id) { return advancements.computeIfAbsent(id, Advancement::new); }
}
