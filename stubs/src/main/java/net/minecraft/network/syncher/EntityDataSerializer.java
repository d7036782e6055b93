// Stand-in for Minecraft 1.20.1's EntityDataSerializer (not available here): only the members this mod calls.
package net.minecraft.network.syncher;

import net.minecraft.network.FriendlyByteBuf;

/** Writes, reads and copies one type of synced entity value. */
public interface EntityDataSerializer<T> {
    void m_6856_(FriendlyByteBuf buf, T value);

    T m_6709_(FriendlyByteBuf buf);

    default T m_7020_(T value) { return value; }

    /** An accessor of this type with the given id. */
    default EntityDataAccessor<T> m_135021_(int id) { return new EntityDataAccessor<>(id, this); }
}
