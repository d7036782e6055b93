// Stand-in for Minecraft 1.20.1's BlockStateParser (not available here): only the members this mod calls.
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Errors;

import java.util.Optional;

import net.minecraft.commands.arguments.ResourceIds;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** Reads {@code id[prop=value,...]{nbt}} into a block state (and the optional block entity tag). */
public final class BlockStateParser {
    /** A parsed block: its state, and the tag given in braces (null when none). */
    public record BlockResult(BlockState f_234748_, CompoundTag nbt) {}

    private BlockStateParser() {}

    public static BlockResult m_245437_(HolderLookup<Block> blocks, String text, boolean allowNbt) throws CommandSyntaxException {
        StringReader reader = new StringReader(text);
        BlockResult result = m_245437_(blocks, reader, allowNbt);
        if (reader.canRead()) throw Errors.at(reader, "Unexpected trailing text in block state");
        return result;
    }

    public static BlockResult m_245437_(HolderLookup<Block> blocks, StringReader reader, boolean allowNbt)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '#') throw Errors.at(reader, "Tags aren't allowed here, only actual blocks");
        ResourceLocation id = ResourceIds.read(reader);
        Optional<Holder.Reference<Block>> block = blocks.m_254902_(ResourceKey.m_135785_(Registries.f_256747_, id));
        if (block.isEmpty()) {
            reader.setCursor(start);
            throw Errors.at(reader, "Unknown block type '" + id + "'");
        }
        BlockState state = block.get().m_203334_().m_49966_();
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            state = readProperties(reader, id, state);
        }
        CompoundTag nbt = null;
        if (allowNbt && reader.canRead() && reader.peek() == '{') nbt = new TagParser(reader).m_129373_();
        return new BlockResult(state, nbt);
    }

    private static BlockState readProperties(StringReader reader, ResourceLocation id, BlockState state)
            throws CommandSyntaxException {
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            int nameStart = reader.getCursor();
            String name = reader.readString();
            Property<?> property = null;
            for (Property<?> p : state.m_61147_()) {
                if (p.m_61708_().equals(name)) property = p;
            }
            if (property == null) {
                reader.setCursor(nameStart);
                throw Errors.at(reader, "Block " + id + " does not have property '" + name + "'");
            }
            reader.skipWhitespace();
            reader.expect('=');
            reader.skipWhitespace();
            int valueStart = reader.getCursor();
            String value = reader.readString();
            // A property given twice is set again here, and the last value wins; Minecraft's
            // parser rejects a duplicate property with an error.
            BlockState changed = with(state, property, value);
            if (changed == null) {
                reader.setCursor(valueStart);
                throw Errors.at(reader, "Block " + id + " does not accept '" + value + "' for " + name + " property");
            }
            state = changed;
            reader.skipWhitespace();
            if (reader.canRead() && reader.peek() == ',') {
                reader.skip();
                reader.skipWhitespace();
                continue;
            }
            if (!reader.canRead() || reader.peek() != ']') throw Errors.at(reader, "Expected closing ] for block state properties");
        }
        reader.expect(']');
        return state;
    }

    /** The state with that property set from its text, or null when the text names no value. */
    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        Optional<T> parsed = property.m_6215_(value);
        return parsed.isPresent() ? state.m_61124_(property, parsed.get()) : null;
    }
}
