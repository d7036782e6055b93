// Stand-in for Minecraft 1.20.1's EntityAnchorArgument (not available here): only the members this mod calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Errors;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** {@code feet} or {@code eyes}: which point of an entity a look or a position refers to. */
public class EntityAnchorArgument implements ArgumentType<EntityAnchorArgument.Anchor> {
    public enum Anchor {
        FEET("feet"),
        EYES("eyes");

        private final String name;

        Anchor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /** That point of the entity: its position, or its eye position. */
        public Vec3 m_90377_(Entity entity) {
            return this == EYES ? entity.m_146892_() : entity.m_20182_();
        }

        public static Anchor byName(String name) {
            for (Anchor anchor : values()) if (anchor.name.equals(name)) return anchor;
            return null;
        }
    }

    public static EntityAnchorArgument anchor() {
        return new EntityAnchorArgument();
    }

    @Override
    public Anchor parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readUnquotedString();
        Anchor anchor = Anchor.byName(text);
        if (anchor == null) {
            reader.setCursor(start);
            throw Errors.at(reader, "Invalid entity anchor position '" + text + "'");
        }
        return anchor;
    }
}
