// Stand-in for Minecraft 1.20.1's Item (not available here): only the members this mod calls.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * A kind of item. Its id is its key in the item registry; its name is the translation of
 * {@code item.<namespace>.<path>}.
 */
public class Item implements ItemLike {
    /** Paths of items that wear out when nothing else says so (tools, weapons, armour). */
    private static final String[] WEARING = {"_sword", "_axe", "_pickaxe", "_shovel", "_hoe", "_helmet",
            "_chestplate", "_leggings", "_boots", "bow", "trident", "shield", "elytra", "fishing_rod", "shears",
            "flint_and_steel", "mace", "spear"};
    private static final int WORN_OUT_AFTER = 250;
    private static final Map<String, float[]> FOODS = Map.of("golden_apple", new float[] {4, 1.2f, 1},
            "enchanted_golden_apple", new float[] {4, 1.2f, 1}, "cooked_beef", new float[] {8, 0.8f, 0},
            "bread", new float[] {5, 0.6f, 0}, "cookie", new float[] {2, 0.1f, 0},
            "pumpkin_pie", new float[] {8, 0.3f, 0}, "sweet_berries", new float[] {2, 0.1f, 0},
            "golden_carrot", new float[] {6, 1.2f, 0});

    private final Properties properties;
    private Object renderProperties;

    public Item(Properties properties) {
        this.properties = properties;
        // Forge asks an item built on the client for its client extensions (custom renderer, ...).
        if (FMLEnvironment.dist == Dist.CLIENT) {
            initializeClient(extensions -> this.renderProperties = extensions);
        }
    }

    public Item m_5456_() {
        return this;
    }

    /** Largest stack of this item. */
    public int m_41459_() {
        // An item that wears out only by its id (no durability given) stacks by one.
        if (properties.maxDamage < 0 && m_41462_() > 0) {
            return 1;
        }
        return properties.maxStackSize;
    }

    /** Uses before it breaks; 0 for an item that does not wear out. */
    public int m_41462_() {
        if (properties.maxDamage >= 0) {
            return properties.maxDamage;
        }
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
        if (id != null) {
            for (String end : WEARING) {
                if (id.m_135815_().endsWith(end)) {
                    return WORN_OUT_AFTER;
                }
            }
        }
        return 0;
    }

    /** Whether the item wears out. */
    public boolean m_41465_() {
        return m_41462_() > 0;
    }

    /** {@code item.<namespace>.<path>} of its registry id. */
    public String m_5524_() {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
        return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    public String m_5671_(ItemStack stack) {
        return m_5524_();
    }

    /** The name of a stack of this item (translated from the description id). */
    public Component m_7626_(ItemStack stack) {
        return Component.m_237115_(m_5671_(stack));
    }

    /** Right click on a block with this item. */
    public InteractionResult m_6225_(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Right click on a living entity with this item. */
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /**
     * Right click in the air with this item: a food is eaten when the player can eat it (hungry,
     * in creative, or a food eaten even when full).
     */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        float[] food = standInFood();
        if (food == null || food[2] == 0 && !player.m_36324_().m_38721_() && !player.m_7500_()) {
            return InteractionResultHolder.m_19098_(player.m_21120_(hand));
        }
        player.standInStartEating(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    /**
     * Stand-in internal: for a vanilla food that the mod hands out, its nutrition, saturation
     * modifier and 1 when it is eaten even when full; null for an item that is not eaten.
     */
    public float[] standInFood() {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
        return id == null || !"minecraft".equals(id.m_135827_()) ? null : FOODS.get(id.m_135815_());
    }

    /** Adds this item's lines to a stack's tooltip. */
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    /** Forge: hands the client extensions of the item to {@code consumer} (none by default). */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
    }

    /** Forge: the client extensions given by {@link #initializeClient} (null if none or not on the client). */
    public Object getRenderPropertiesInternal() {
        return renderProperties;
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
        return id == null ? "unregistered item" : id.toString();
    }

    /** What an item is made with. */
    public static class Properties {
        int maxStackSize = 64;
        int maxDamage = -1;
        Rarity rarity = Rarity.COMMON;

        /** Largest stack. */
        public Properties m_41487_(int size) {
            this.maxStackSize = size;
            return this;
        }

        /** Wears out after that many uses (and then stacks by one). */
        public Properties m_41503_(int damage) {
            this.maxDamage = damage;
            this.maxStackSize = 1;
            return this;
        }

        public Properties m_41497_(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }
    }
}
