// Stand-in for Minecraft 1.20.1's MenuType (not available here): only the members this mod calls.
package net.minecraft.world.inventory;

/** The kind of a menu. Here only the plain chest layouts of 1 to 6 rows of 9 slots. */
public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> f_39957_ = new MenuType<>("generic_9x1", 1);
    public static final MenuType<ChestMenu> f_39958_ = new MenuType<>("generic_9x2", 2);
    public static final MenuType<ChestMenu> f_39959_ = new MenuType<>("generic_9x3", 3);
    public static final MenuType<ChestMenu> f_39960_ = new MenuType<>("generic_9x4", 4);
    public static final MenuType<ChestMenu> f_39961_ = new MenuType<>("generic_9x5", 5);
    public static final MenuType<ChestMenu> f_39962_ = new MenuType<>("generic_9x6", 6);

    private final String id;
    private final int rows;

    private MenuType(String id, int rows) {
        this.id = id;
        this.rows = rows;
    }

    /** Stand-in internal: rows of 9 slots this layout shows. */
    public int rows() {
        return rows;
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
