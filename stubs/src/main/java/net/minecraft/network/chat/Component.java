// Stand-in for Minecraft 1.20.1's Component (not available here): only the members this mod calls.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.List;

/** A chat text: its own contents (literal or translatable), a style and sibling parts. */
public interface Component extends Message {

    /** Plain text of this component and its siblings (translations resolved, no style). */
    @Override
    String getString();

    /** The style of this component. */
    Style m_7383_();

    /** The sibling parts appended after this component's own contents. */
    List<Component> m_7360_();

    /** A copy of this component's own contents only: no style, no siblings. */
    MutableComponent m_6879_();

    /** A deep copy: contents, style and (copied) siblings. */
    MutableComponent m_6881_();

    /** A literal text component. */
    static MutableComponent m_237113_(String text) { return MutableComponent.literal(text); }

    /** A translatable component, resolved against the mod's lang file (the key itself when missing). */
    static MutableComponent m_237115_(String key) { return MutableComponent.translatable(key, new Object[0]); }

    /** A translatable component with %s arguments. */
    static MutableComponent m_237110_(String key, Object... args) { return MutableComponent.translatable(key, args); }

    /** An empty literal component. */
    static MutableComponent m_237119_() { return MutableComponent.literal(""); }

    /** JSON form of components (as stored in item display names and lore). */
    class Serializer {
        private Serializer() {}

        /** The component as a JSON string. */
        public static String m_130703_(Component component) { return ComponentJson.toJson(component); }

        /** Reads a JSON string back into a component; null when it is not valid JSON text. */
        public static MutableComponent m_130701_(String json) { return ComponentJson.fromJson(json); }
    }
}
