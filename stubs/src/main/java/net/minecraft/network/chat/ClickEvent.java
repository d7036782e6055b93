// Stand-in for Minecraft 1.20.1's ClickEvent (not available here): only the members this mod calls.
package net.minecraft.network.chat;

public class ClickEvent {
    /**
     * Only run_command and suggest_command exist here, whereas Minecraft's Action also has
     * open_url, open_file, change_page and copy_to_clipboard.
     */
    public enum Action {
        RUN_COMMAND("run_command"),
        SUGGEST_COMMAND("suggest_command");

        private final String name;

        Action(String name) { this.name = name; }

        public String m_130645_() { return name; }

        static Action byName(String name) {
            for (Action a : values()) if (a.name.equals(name)) return a;
            return null;
        }
    }

    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    public Action m_130622_() { return action; }

    public String m_130623_() { return value; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ClickEvent c && c.action == action && java.util.Objects.equals(c.value, value);
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(action, value); }

    @Override
    public String toString() { return "ClickEvent{" + action + ", " + value + "}"; }
}
