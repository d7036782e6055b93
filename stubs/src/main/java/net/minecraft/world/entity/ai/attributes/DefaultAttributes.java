// Stand-in for Minecraft 1.20.1's DefaultAttributes (not available here): only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;

/**
 * The attribute suppliers per entity type. Mod types get theirs from Forge's
 * EntityAttributeCreationEvent (through standInPut); other types get plain defaults (player or mob).
 */
public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new ConcurrentHashMap<>();

    /** The supplier of a living entity type. */
    public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier != null) {
            return supplier;
        }
        return type == EntityType.f_20532_ ? Player.m_36340_().m_22265_() : vanillaMob(type);
    }

    /** True for types given a supplier, and for vanilla types (which have plain defaults). */
    public static boolean m_22301_(EntityType<?> type) {
        if (SUPPLIERS.containsKey(type)) {
            return true;
        }
        net.minecraft.resources.ResourceLocation key = EntityType.m_20613_(type);
        return key != null && "minecraft".equals(key.m_135827_());
    }

    /** Stand-in internal: records the supplier given for a type (Forge's EntityAttributeCreationEvent.put). */
    public static void standInPut(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    private static AttributeSupplier vanillaMob(EntityType<?> type) {
        AttributeSupplier.Builder builder = Mob.m_21552_();
        if (type != null && type.m_20674_() == MobCategory.MONSTER) {
            builder.m_22268_(Attributes.f_22281_, 3.0).m_22268_(Attributes.f_22279_, 0.23).m_22268_(Attributes.f_22277_, 35.0);
        } else {
            builder.m_22268_(Attributes.f_22279_, 0.25).m_22268_(Attributes.f_22281_, 2.0);
        }
        return builder.m_22265_();
    }
}
