// Stand-in for GeckoLib 4's GeoItem (not available here): only the members this mod calls.
package software.bernie.geckolib.animatable;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

/** A GeckoLib item: each stack gets an instance id kept in its tag. */
public interface GeoItem extends SingletonGeoAnimatable {

    String ID_NBT_KEY = "GeckoLibID";
    AtomicLong NEXT_ID = new AtomicLong(1);

    /** The stack's instance id, given one on first use. */
    static long getOrAssignId(ItemStack stack, ServerLevel level) {
        CompoundTag tag = stack.m_41784_();
        if (tag.m_128441_(ID_NBT_KEY)) {
            long id = tag.m_128454_(ID_NBT_KEY);
            // Ids made in an earlier run are kept from being handed out again.
            NEXT_ID.accumulateAndGet(id + 1, Math::max);
            return id;
        }
        long id = NEXT_ID.getAndIncrement();
        tag.m_128356_(ID_NBT_KEY, id);
        return id;
    }

    /** The stack's instance id, or Long.MAX_VALUE when it has none yet. */
    static long getId(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_(ID_NBT_KEY) ? tag.m_128454_(ID_NBT_KEY) : Long.MAX_VALUE;
    }
}
