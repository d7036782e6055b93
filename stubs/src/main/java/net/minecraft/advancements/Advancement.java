// Stand-in for Minecraft 1.20.1's Advancement (not available here): only the members this mod calls.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

/** An advancement known to the server, by id (no criteria tree: one "done" state per player). */
public class Advancement {
    private final ResourceLocation id;

    public Advancement(ResourceLocation id) { this.id = id; }

    @Override
    public boolean equals(Object o) { return o instanceof Advancement a && a.id.equals(id); }

    @Override
    public int hashCode() { return id.hashCode(); }

    @Override
    public String toString() { return "Advancement{" + id + "}"; }
}
