/*
 * Creates the mod's item singletons and registers them. There are six morphers, one plain and one
 * discreet for each MorpherItem.Takes mode, plus a star shard. register puts each item in the item
 * registry under the mod's namespace. It then adds listeners through ItemGroupEvents that place
 * the morphers in one creative tab and the shard in another.
 */
package fr.evbeno.events.item;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.platform.ItemGroupEvents;
import fr.evbeno.events.platform.Reg;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public final class EvbenoItems {
    /**
     * Every morpher stacks to one. The one that takes anything is EPIC, and the single-kind ones
     * are RARE.
     */
    public static final MorpherItem ULTIMATE_MORPHER =
            new MorpherItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC), MorpherItem.Takes.ANYTHING);

    public static final MorpherItem BLOCK_MORPHER =
            new MorpherItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE), MorpherItem.Takes.BLOCKS);

    public static final MorpherItem ENTITY_MORPHER =
            new MorpherItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE), MorpherItem.Takes.CREATURES);

    /** Discreet variants: no beam, no particles and no sound. */
    public static final MorpherItem ADMIN_ULTIMATE_MORPHER =
            new MorpherItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC), MorpherItem.Takes.ANYTHING, true);

    public static final MorpherItem ADMIN_BLOCK_MORPHER =
            new MorpherItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE), MorpherItem.Takes.BLOCKS, true);

    public static final MorpherItem ADMIN_ENTITY_MORPHER =
            new MorpherItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE), MorpherItem.Takes.CREATURES, true);

    /**
     * A plain item with no behaviour of its own, stackable to 64.
     */
    public static final Item STAR_SHARD = new Item(new Item.Properties().m_41487_(64).m_41497_(Rarity.RARE));

    private EvbenoItems() {}

    public static void register() {
        // Admin ids must stay the plain id with admin_ in front, because MorpherItem removes that
        // prefix to pick a renderer model.
        Reg.register(BuiltInRegistries.f_257033_, EvbenoEvents.rl("ultimate_morpher"), ULTIMATE_MORPHER);
        Reg.register(BuiltInRegistries.f_257033_, EvbenoEvents.rl("block_morpher"), BLOCK_MORPHER);
        Reg.register(BuiltInRegistries.f_257033_, EvbenoEvents.rl("entity_morpher"), ENTITY_MORPHER);
        Reg.register(BuiltInRegistries.f_257033_, EvbenoEvents.rl("admin_ultimate_morpher"), ADMIN_ULTIMATE_MORPHER);
        Reg.register(BuiltInRegistries.f_257033_, EvbenoEvents.rl("admin_block_morpher"), ADMIN_BLOCK_MORPHER);
        Reg.register(BuiltInRegistries.f_257033_, EvbenoEvents.rl("admin_entity_morpher"), ADMIN_ENTITY_MORPHER);
        Reg.register(BuiltInRegistries.f_257033_, EvbenoEvents.rl("star_shard"), STAR_SHARD);

        // All six morphers go into this tab, in the order listed.
        ItemGroupEvents.modifyEntriesEvent(CreativeModeTabs.f_256869_).register(entries -> {
            entries.accept(ULTIMATE_MORPHER);
            entries.accept(BLOCK_MORPHER);
            entries.accept(ENTITY_MORPHER);
            entries.accept(ADMIN_ULTIMATE_MORPHER);
            entries.accept(ADMIN_BLOCK_MORPHER);
            entries.accept(ADMIN_ENTITY_MORPHER);
        });

        // The shard is kept apart from the morphers in its own tab.
        ItemGroupEvents.modifyEntriesEvent(CreativeModeTabs.f_256968_).register(entries -> {
            entries.accept(STAR_SHARD);
        });
    }
}
