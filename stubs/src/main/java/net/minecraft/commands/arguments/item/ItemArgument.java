// Stand-in for Minecraft 1.20.1's ItemArgument (not available here): an item id with an optional tag.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Errors;

import java.util.Optional;

import net.minecraft.commands.arguments.ResourceIds;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** {@code id{nbt}}: an item from the item registry. */
public class ItemArgument implements ArgumentType<ItemInput> {
    /**
     * Minecraft's item() takes a CommandBuildContext and looks items up through it. This stub
     * takes no argument and reads the built-in item registry directly.
     */
    public static ItemArgument item() {
        return new ItemArgument();
    }

    public static <S> ItemInput getItem(CommandContext<S> context, String name) {
        return context.getArgument(name, ItemInput.class);
    }

    @Override
    public ItemInput parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        ResourceLocation id = ResourceIds.read(reader);
        Optional<Item> item = BuiltInRegistries.f_257033_.m_6612_(id);
        if (item.isEmpty()) {
            reader.setCursor(start);
            throw Errors.at(reader, "Unknown item '" + id + "'");
        }
        CompoundTag tag = null;
        if (reader.canRead() && reader.peek() == '{') tag = new TagParser(reader).m_129373_();
        return new ItemInput(item.get(), tag);
    }
}
