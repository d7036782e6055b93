// Stand-in for Minecraft 1.20.1's NbtUtils (not available here): only the members this mod calls.
package net.minecraft.nbt;

import com.mojang.authlib.GameProfile;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** NBT forms of profiles and block states. */
public class NbtUtils {
    private NbtUtils() {}

    /** Writes a profile into the tag (Name, Id as UUID) and returns the tag. */
    public static CompoundTag m_129230_(CompoundTag tag, GameProfile profile) {
        if (profile.getName() != null && !profile.getName().isEmpty()) tag.m_128359_("Name", profile.getName());
        if (profile.getId() != null) tag.m_128362_("Id", profile.getId());
        return tag;
    }

    /** A block state as {Name:"ns:id", Properties:{name:"value",...}}. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString());
        Map<Property<?>, Comparable<?>> values = state.m_61148_();
        if (!values.isEmpty()) {
            CompoundTag props = new CompoundTag();
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                Property p = e.getKey();
                props.m_128359_(p.m_61708_(), p.m_6940_((Comparable) e.getValue()));
            }
            tag.m_128365_("Properties", props);
        }
        return tag;
    }

    /**
     * Reads a block state written by m_129202_: the block is looked up by Name (air when missing
     * or unknown), then each known property is set from its text (unknown names and bad values are
     * skipped).
     */
    public static BlockState m_247651_(HolderLookup<Block> blocks, CompoundTag tag) {
        if (!tag.m_128425_("Name", Tag.TAG_STRING)) return Blocks.f_50016_.m_49966_();
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Name"));
        if (id == null) return Blocks.f_50016_.m_49966_();
        Optional<Holder.Reference<Block>> holder = blocks.m_254902_(ResourceKey.m_135785_(Registries.f_256747_, id));
        if (holder.isEmpty()) return Blocks.f_50016_.m_49966_();
        BlockState state = holder.get().m_203334_().m_49966_();
        if (tag.m_128425_("Properties", Tag.TAG_COMPOUND)) {
            CompoundTag props = tag.m_128469_("Properties");
            for (String name : props.m_128431_()) {
                for (Property<?> p : state.m_61147_()) {
                    if (p.m_61708_().equals(name)) {
                        state = withValue(state, p, props.m_128461_(name));
                        break;
                    }
                }
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String text) {
        Optional<T> value = property.m_6215_(text);
        return value.isPresent() ? state.m_61124_(property, value.get()) : state;
    }
}
