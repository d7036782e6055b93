// Stand-in for Minecraft 1.20.1's BooleanProperty (not available here): only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public class BooleanProperty extends Property<Boolean> {
    protected BooleanProperty(String name) {
        super(name, Boolean.class);
    }

    public static BooleanProperty m_61465_(String name) {
        return new BooleanProperty(name);
    }

    @Override
    public List<Boolean> m_6908_() {
        return List.of(true, false);
    }
}
