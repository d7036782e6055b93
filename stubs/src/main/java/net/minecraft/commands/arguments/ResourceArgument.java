// Stand-in for Minecraft 1.20.1's ResourceArgument (not available here): only the members this mod calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Errors;

import java.util.Optional;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** An entry of a registry by id (e.g. an entity type), as its holder. */
public class ResourceArgument<T> implements ArgumentType<Holder.Reference<T>> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final HolderLookup<T> lookup;

    private ResourceArgument(CommandBuildContext context, ResourceKey<? extends Registry<T>> registryKey) {
        this.registryKey = registryKey;
        this.lookup = context.lookup(registryKey);
    }

    public static <T> ResourceArgument<T> m_247102_(CommandBuildContext context, ResourceKey<? extends Registry<T>> registryKey) {
        return new ResourceArgument<>(context, registryKey);
    }

    /** The entry parsed for {@code name}; it must come from the registry with that key. */
    @SuppressWarnings("unchecked")
    public static <T> Holder.Reference<T> m_246781_(CommandContext<CommandSourceStack> context, String name,
                                                   ResourceKey<Registry<T>> registryKey) throws CommandSyntaxException {
        Holder.Reference<T> reference = context.getArgument(name, Holder.Reference.class);
        ResourceKey<T> key = reference.m_205785_();
        if (!key.m_211136_().equals(registryKey.m_135782_())) {
            throw Errors.plain("Element " + key.m_135782_() + " is of the wrong type, expected " + registryKey.m_135782_().m_135815_());
        }
        return reference;
    }

    /**
     * Minecraft's ResourceArgument also suggests the registry's ids while typing and gives
     * examples; this stub overrides only parse, so no ids are suggested.
     */
    @Override
    public Holder.Reference<T> parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        ResourceLocation id = ResourceIds.read(reader);
        Optional<Holder.Reference<T>> found = lookup.m_254902_(ResourceKey.m_135785_(registryKey, id));
        if (found.isEmpty()) {
            reader.setCursor(start);
            throw Errors.at(reader, "Unknown " + registryKey.m_135782_().m_135815_().replace('_', ' ') + " '" + id + "'");
        }
        return found.get();
    }
}
