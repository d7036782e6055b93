// Stand-in helper (not in Minecraft): reads a resource id for the argument types here.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Errors;

import net.minecraft.resources.ResourceLocation;

/** Reads {@code namespace:path} (namespace {@code minecraft} when left out). */
public final class ResourceIds {
    private ResourceIds() {}

    public static ResourceLocation read(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && isIdChar(reader.peek())) reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        ResourceLocation id = text.isEmpty() ? null : ResourceLocation.m_135820_(text);
        if (id == null) {
            reader.setCursor(start);
            throw Errors.at(reader, text.isEmpty() ? "Expected an id" : "Invalid id '" + text + "'");
        }
        return id;
    }

    /** The characters of a resource id: lowercase letters, digits and {@code _ - . / :}. */
    public static boolean isIdChar(char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == ':' || c == '/' || c == '.' || c == '-';
    }
}
