// Stand-in for Minecraft 1.20.1's SynchedEntityData (not available here): only the members this mod calls.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;

/** An entity's synced values by id: each defined with a default, then read and set. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();
    private static final int MAX_ID = 254;

    private final Entity entity;
    private final Map<Integer, Item<?>> items = new TreeMap<>();

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    /**
     * A new accessor for an entity class: ids continue after those of the nearest superclass that
     * defined some, so a subclass never reuses its parent's ids.
     */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        int id;
        if (LAST_ID.containsKey(owner)) {
            id = LAST_ID.get(owner) + 1;
        } else {
            int base = -1;
            for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (LAST_ID.containsKey(c)) { base = LAST_ID.get(c); break; }
            }
            id = base + 1;
        }
        if (id > MAX_ID) throw new IllegalArgumentException("Data value id is too big (" + id + " > " + MAX_ID + ")");
        LAST_ID.put(owner, id);
        return serializer.m_135021_(id);
    }

    /** Defines a value with its default; defining an id twice is an error. */
    public <T> void m_135372_(EntityDataAccessor<T> key, T defaultValue) {
        if (items.containsKey(key.m_135015_())) throw new IllegalArgumentException("Duplicate id value for " + key.m_135015_());
        items.put(key.m_135015_(), new Item<>(key, defaultValue));
    }

    @SuppressWarnings("unchecked")
    private <T> Item<T> item(EntityDataAccessor<T> key) {
        Item<?> item = items.get(key.m_135015_());
        if (item == null) throw new IllegalArgumentException("Unknown data value " + key + " for " + entity);
        return (Item<T>) item;
    }

    /** The current value. */
    public <T> T m_135370_(EntityDataAccessor<T> key) { return item(key).value; }

    /** Sets the value. */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        Item<T> item = item(key);
        if (!Objects.equals(item.value, value)) {
            item.value = value;
            item.dirty = true;
        }
    }

    /** The values that differ from their defaults, or null when none does. */
    public List<DataValue<?>> m_252804_() {
        List<DataValue<?>> out = null;
        for (Item<?> i : items.values()) {
            if (!Objects.equals(i.value, i.initial)) {
                if (out == null) out = new ArrayList<>();
                out.add(i.toValue());
            }
        }
        return out;
    }

    /** Sets values received for this entity (ids not defined here are skipped). */
    public void m_135356_(List<DataValue<?>> values) {
        for (DataValue<?> v : values) {
            Item<?> item = items.get(v.f_252469_());
            if (item != null) assign(item, v);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void assign(Item<T> item, DataValue<?> v) {
        if (item.accessor.m_135016_() != v.f_252511_())
            throw new IllegalStateException("Invalid entity data item type for field " + v.f_252469_());
        item.value = (T) v.f_252525_();
        item.dirty = true;
    }

    private static final class Item<T> {
        final EntityDataAccessor<T> accessor;
        final T initial;
        T value;
        boolean dirty;

        Item(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.initial = value;
            this.value = value;
        }

        DataValue<T> toValue() {
            return new DataValue<>(accessor.m_135015_(), accessor.m_135016_(), accessor.m_135016_().m_7020_(value));
        }
    }

    /** One value as sent: id, serializer and value. */
    public record DataValue<T>(int f_252469_, EntityDataSerializer<T> f_252511_, T f_252525_) {
        /** Writes id (byte), serializer id (var int), then the value. */
        public void m_252897_(FriendlyByteBuf buf) {
            int serializerId = EntityDataSerializers.m_135052_(f_252511_);
            if (serializerId < 0) throw new IllegalStateException("Unknown serializer type " + f_252511_);
            buf.writeByte(f_252469_);
            buf.m_130130_(serializerId);
            f_252511_.m_6856_(buf, f_252525_);
        }

        /** Reads the rest of a value whose id was already read. */
        public static DataValue<?> m_252860_(FriendlyByteBuf buf, int id) {
            int serializerId = buf.m_130242_();
            EntityDataSerializer<?> serializer = EntityDataSerializers.m_135048_(serializerId);
            if (serializer == null) throw new IllegalStateException("Unknown serializer type " + serializerId);
            return read(buf, id, serializer);
        }

        private static <T> DataValue<T> read(FriendlyByteBuf buf, int id, EntityDataSerializer<T> serializer) {
            return new DataValue<>(id, serializer, serializer.m_6709_(buf));
        }
    }
}
