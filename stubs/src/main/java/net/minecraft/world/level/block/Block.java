// Stand-in for Minecraft 1.20.1's Block (not available here): only the members this mod calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * A block type: the properties its states carry and a few plain traits (air, solid full cube,
 * replaceable, hardness, fluid). States are interned per block, so equal states are the same.
 */
public class Block implements ItemLike {
    /** Plain traits, set by {@link Blocks} from the block's id. */
    public static final class Traits {
        public boolean air, fullCube = true, occludes = true, replaceable, collides = true;
        public float hardness = 1.5f;
        /** The fluid id this block holds ("water", "lava"), or null. */
        public String fluid;
    }

    final Traits traits;
    private final List<Property<?>> properties;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private final BlockState defaultState;

    public Block() {
        this(new Traits());
    }

    public Block(Traits traits, Property<?>... properties) {
        this.traits = traits;
        this.properties = List.of(properties);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties) values.put(p, defaultValue(p));
        this.defaultState = m_stateOf(values);
    }

    private static Comparable<?> defaultValue(Property<?> p) {
        List<?> values = p.m_6908_();
        if (p.m_61709_() == Boolean.class) return false;
        if (p.m_61709_() == Direction.Axis.class) return Direction.Axis.Y;
        if (p.m_61709_() == Direction.class) return values.contains(Direction.NORTH) ? Direction.NORTH : (Comparable<?>) values.get(0);
        if (p.m_61709_() == SlabType.class) return SlabType.BOTTOM;
        if (p.m_61709_() == Half.class) return Half.BOTTOM;
        if (p.m_61709_() == DoubleBlockHalf.class) return DoubleBlockHalf.LOWER;
        if (p.m_61709_() == AttachFace.class) return AttachFace.WALL;
        if (p.m_61709_() == DripstoneThickness.class) return DripstoneThickness.TIP;
        return (Comparable<?>) values.get(0);
    }

    /** The interned state of this block with these values. */
    public synchronized BlockState m_stateOf(Map<Property<?>, Comparable<?>> values) {
        Map<Property<?>, Comparable<?>> key = new LinkedHashMap<>(values);
        return states.computeIfAbsent(key, k -> new BlockState(this, k));
    }

    /** The properties this block's states declare. */
    public List<Property<?>> declaredProperties() {
        return new ArrayList<>(properties);
    }

    public Traits traits() {
        return traits;
    }

    /**
     * The state as its neighbours would shape it (fence, wall and stair connections). Those
     * connection properties are not kept here, so the state is returned as it is.
     */
    public static BlockState m_49931_(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        return state;
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    /**
     * Stand-in internal: a player's right click on this block, the step before the held item is
     * used on it. A plain block does nothing with it.
     */
    public net.minecraft.world.InteractionResult standInUse(BlockState state, net.minecraft.world.level.Level level,
            net.minecraft.core.BlockPos pos, net.minecraft.world.entity.player.Player player) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** The registered id, or null before registration. */
    public ResourceLocation id() {
        return BuiltInRegistries.f_256975_.m_7981_(this);
    }

    public String m_7705_() {
        ResourceLocation id = id();
        return id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    public net.minecraft.network.chat.MutableComponent m_49954_() {
        return Component.m_237115_(m_7705_());
    }

    /** The item of the same id, if there is one. */
    @Override
    public Item m_5456_() {
        ResourceLocation id = id();
        return id == null ? null : BuiltInRegistries.f_257033_.m_7745_(id);
    }

    @Override
    public String toString() {
        return "Block{" + id() + "}";
    }
}
