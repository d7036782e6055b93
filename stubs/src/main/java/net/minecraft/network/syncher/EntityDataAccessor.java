// Stand-in for Minecraft 1.20.1's EntityDataAccessor (not available here): only the members this mod calls.
package net.minecraft.network.syncher;

/** The key of one synced entity value: an id and its serializer. */
public class EntityDataAccessor<T> {
    private final int id;
    private final EntityDataSerializer<T> serializer;

    public EntityDataAccessor(int id, EntityDataSerializer<T> serializer) {
        this.id = id;
        this.serializer = serializer;
    }

    public int m_135015_() { return id; }

    public EntityDataSerializer<T> m_135016_() { return serializer; }

    @Override
    public boolean equals(Object o) { return o instanceof EntityDataAccessor<?> a && a.id == id; }

    @Override
    public int hashCode() { return id; }

    @Override
    public String toString() { return "<entity data: " + id + ">"; }
}
