// Stand-in for Minecraft 1.20.1's BlockState (not available here): only the members this mod calls.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block with its property values. States are interned by their block: compare with ==. */
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    /** Made by {@link Block#m_stateOf}; use that to get a state. */
    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Block m_60734_() {
        return block;
    }

    public boolean m_60713_(Block other) {
        return block == other;
    }

    public boolean m_204336_(TagKey<Block> tag) {
        return tag.has(block.id());
    }

    public boolean m_60795_() {
        return block.traits().air;
    }

    /** Whether placing a block here may replace this one (air, fluids, grass, snow...). */
    public boolean m_247087_() {
        return block.traits().replaceable;
    }

    /** Air, fluids and the unseen blocks (light, barrier, structure void) draw no model; a chest is drawn by its block entity. */
    public RenderShape m_60799_() {
        String p = block.id() == null ? "" : block.id().m_135815_();
        if (block.traits().air || block.traits().fluid != null || block instanceof net.minecraft.world.level.block.LightBlock
                || p.equals("barrier") || p.equals("structure_void")) return RenderShape.INVISIBLE;
        return block instanceof net.minecraft.world.level.block.ChestBlock ? RenderShape.ENTITYBLOCK_ANIMATED : RenderShape.MODEL;
    }

    /** Hardness; negative for unbreakable blocks. */
    public float m_60800_(BlockGetter level, BlockPos pos) {
        return block.traits().hardness;
    }

    public boolean m_60815_() {
        return block.traits().occludes;
    }

    public FluidState m_60819_() {
        return FluidState.of(block.traits().fluid, this);
    }

    /**
     * Unlike Minecraft, which uses each block's own collision shape, this stub gives any colliding
     * block that is not a full cube a box by its slab type value: upper half for top, whole block
     * for double, lower half for bottom or when there is no type. Level and pos are ignored.
     */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        Block.Traits t = block.traits();
        if (!t.collides) return Shapes.empty();
        if (t.fullCube) return Shapes.block();
        if (values.containsKey(net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61397_)) {
            Object type = values.get(net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61397_);
            String s = String.valueOf(type);
            if (s.equals("double")) return Shapes.block();
            return s.equals("top") ? Shapes.box(0, 0.5, 0, 1, 1, 1) : Shapes.box(0, 0, 0, 1, 0.5, 1);
        }
        return Shapes.box(0, 0, 0, 1, 0.5, 1);
    }

    /**
     * Minecraft returns the block's outline shape, which blocks without collision such as grass
     * still have; here any block that does not collide gives an empty shape.
     */
    public VoxelShape m_60808_(BlockGetter level, BlockPos pos) {
        return block.traits().air ? Shapes.empty() : m_60812_(level, pos);
    }

    public boolean m_60838_(BlockGetter level, BlockPos pos) {
        return block.traits().collides && block.traits().fullCube;
    }

    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        return m_60838_(level, pos);
    }

    /** The block's sounds, by what it is made of (read from its id). */
    public net.minecraft.world.level.block.SoundType m_60827_() {
        // Minecraft uses the sound type set on the block; this stub guesses it from words in the
        // id, so an id matching none of them sounds like stone.
        net.minecraft.resources.ResourceLocation id = block.id();
        String p = id == null ? "" : id.m_135815_();
        String material = p.contains("wool") || p.contains("carpet") ? "wool"
                : p.contains("glass") ? "glass"
                : p.contains("grass") || p.contains("leaves") || p.equals("fern") ? "grass"
                : p.contains("dirt") || p.equals("farmland") || p.equals("podzol") ? "gravel"
                : p.contains("sand") && !p.contains("sandstone") ? "sand"
                : p.contains("gravel") ? "gravel"
                : p.contains("planks") || p.contains("log") || p.contains("wood") || p.contains("oak")
                        || p.contains("spruce") || p.contains("birch") || p.equals("barrel") || p.equals("chest") ? "wood"
                : p.contains("snow") ? "snow"
                : "stone";
        return new net.minecraft.world.level.block.SoundType(material);
    }

    /** Whether the block keeps a block entity. */
    public boolean m_155947_() {
        return block instanceof net.minecraft.world.level.block.EntityBlock;
    }

    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return (T) v;
    }

    /** This state with {@code property} set; a property the block does not declare is added. */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!property.m_6908_().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        // Minecraft throws when the state lacks the property; this stub adds it to the state
        // instead.
        if (value.equals(values.get(property))) return this;
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return block.m_stateOf(next);
    }

    public Collection<Property<?>> m_61147_() {
        return values.keySet();
    }

    public Map<Property<?>, Comparable<?>> m_61148_() {
        return values;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String toString() {
        String s = "Block{" + block.id() + "}";
        if (values.isEmpty()) return s;
        return s + values.entrySet().stream()
                .map(e -> e.getKey().m_61708_() + "=" + ((Property) e.getKey()).m_6940_((Comparable) e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }
}
