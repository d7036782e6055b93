// Stand-in for Minecraft 1.20.1's EquipmentSlot (not available here): only the members this mod calls.
package net.minecraft.world.entity;

/** The hands and the four armor slots. */
public enum EquipmentSlot {
    MAINHAND(Type.HAND, 0, "mainhand"),
    OFFHAND(Type.HAND, 1, "offhand"),
    FEET(Type.ARMOR, 0, "feet"),
    LEGS(Type.ARMOR, 1, "legs"),
    CHEST(Type.ARMOR, 2, "chest"),
    HEAD(Type.ARMOR, 3, "head");

    public enum Type {
        HAND, ARMOR
    }

    private final Type type;
    private final int index;
    private final String name;

    EquipmentSlot(Type type, int index, String name) {
        this.type = type;
        this.index = index;
        this.name = name;
    }

    public Type m_20743_() {
        return type;
    }

    /** Index within its type (armor: feet 0 .. head 3). */
    public int m_20749_() {
        return index;
    }

    public String m_20751_() {
        return name;
    }

    public static EquipmentSlot m_20747_(String name) {
        for (EquipmentSlot slot : values()) {
            if (slot.name.equals(name)) {
                return slot;
            }
        }
        throw new IllegalArgumentException("Invalid slot '" + name + "'");
    }
}
