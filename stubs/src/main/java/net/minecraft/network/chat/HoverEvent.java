// Stand-in for Minecraft 1.20.1's HoverEvent (not available here): only the members this mod calls.
package net.minecraft.network.chat;

public class HoverEvent {
    /** The kind of hover; the mod only shows text. */
    public static final class Action<T> {
        /** Show a text component. */
        public static final Action<Component> f_130831_ = new Action<>("show_text");

        private final String name;

        private Action(String name) { this.name = name; }

        @Override
        public String toString() { return name; }
    }

    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    /** The value when the action matches, else null. */
    @SuppressWarnings("unchecked")
    public <T> T m_130823_(Action<T> action) { return this.action == action ? (T) value : null; }

    @Override
    public boolean equals(Object o) {
        return o instanceof HoverEvent h && h.action == action && java.util.Objects.equals(h.value, value);
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(action, value); }
}
