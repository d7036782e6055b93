package fr.evbeno.events.platform;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;

/**
 * Fabric API {@code FabricDefaultAttributeRegistry.register}.
 *
 * <p>Forge sets a mob's attribute suppliers on the mod bus through
 * {@link EntityAttributeCreationEvent}. Calls therefore only record the mapping here, and
 * {@link #onCreate} builds and applies each recorded builder.</p>
 */
public final class FabricDefaultAttributeRegistry {

    // Insertion order doubles as application order.
    private static final Map<EntityType<? extends LivingEntity>, Supplier<AttributeSupplier.Builder>>
        PENDING = new LinkedHashMap<>();

    private FabricDefaultAttributeRegistry() {}

    public static void register(EntityType<? extends LivingEntity> type, Supplier<AttributeSupplier.Builder> builder) {
        // Registering a type again replaces its builder supplier but keeps the type's original
        // position.
        PENDING.put(type, builder);
    }

    static void onCreate(EntityAttributeCreationEvent event) {
        // Suppliers are called at event time, not at registration; anything registered after the
        // event is lost.
        PENDING.forEach((type, builder) -> event.put(type, builder.get().m_22265_()));
    }
}
