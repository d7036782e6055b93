// Stand-in for Minecraft 1.20.1's CompoundTagArgument (not available here): only the members this mod calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

/** A compound tag written as SNBT, {@code {key:value,...}}. */
public class CompoundTagArgument implements ArgumentType<CompoundTag> {
    private CompoundTagArgument() {}

    public static CompoundTagArgument m_87657_() {
        return new CompoundTagArgument();
    }

    public static <S> CompoundTag m_87660_(CommandContext<S> context, String name) {
        return context.getArgument(name, CompoundTag.class);
    }

    @Override
    public CompoundTag parse(StringReader reader) throws CommandSyntaxException {
        return new TagParser(reader).m_129373_();
    }
}
