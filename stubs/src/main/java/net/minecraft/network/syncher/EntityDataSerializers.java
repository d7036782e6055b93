// Stand-in for Minecraft 1.20.1's EntityDataSerializers (not available here): only the members this mod calls.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.FriendlyByteBuf;

/** The serializers of synced entity values, numbered in registration order. */
public class EntityDataSerializers {
    private static final List<EntityDataSerializer<?>> SERIALIZERS = new ArrayList<>();

    /** int (var int on the wire). */
    public static final EntityDataSerializer<Integer> f_135028_ = register(new EntityDataSerializer<>() {
        @Override
        public void m_6856_(FriendlyByteBuf buf, Integer value) { buf.m_130130_(value); }

        @Override
        public Integer m_6709_(FriendlyByteBuf buf) { return buf.m_130242_(); }
    });

    /** boolean. */
    public static final EntityDataSerializer<Boolean> f_135035_ = register(new EntityDataSerializer<>() {
        @Override
        public void m_6856_(FriendlyByteBuf buf, Boolean value) { buf.writeBoolean(value); }

        @Override
        public Boolean m_6709_(FriendlyByteBuf buf) { return buf.readBoolean(); }
    });

    private EntityDataSerializers() {}

    /** Adds a serializer; its id is its position. */
    public static <T> EntityDataSerializer<T> register(EntityDataSerializer<T> serializer) {
        SERIALIZERS.add(serializer);
        return serializer;
    }

    /** The serializer with that id, or null. */
    public static EntityDataSerializer<?> m_135048_(int id) {
        return id >= 0 && id < SERIALIZERS.size() ? SERIALIZERS.get(id) : null;
    }

    /** The id of a serializer, -1 when unknown. */
    public static int m_135052_(EntityDataSerializer<?> serializer) { return SERIALIZERS.indexOf(serializer); }
}
