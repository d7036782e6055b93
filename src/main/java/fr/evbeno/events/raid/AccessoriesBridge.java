/*
 * Reaches Curios accessory slots only through reflection, so the raid runs with or without it.
 * resolve looks up the Curios classes and methods once and caches them in static fields; slots
 * asks Curios for the entity's handler map and flattens each stacks handler into Slot records,
 * regular stacks before cosmetic ones; equip walks those records and writes the stack into the
 * first one Curios accepts. Both slots and equip give an empty list or false instead of throwing.
 */
package fr.evbeno.events.raid;

import fr.evbeno.events.EvbenoEvents;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.world.Container;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.wrapper.RecipeWrapper;

/**
 * Reflective access to the Curios accessory slots for the raid, so that Curios stays an
 * optional dependency. Inactive when Curios is absent.
 */
final class AccessoriesBridge {
    /**
     * Set before the lookup is tried, so a failed lookup is never repeated; a non-null inventory
     * is what marks success.
     */
    private static boolean resolved;
    private static Method inventory;
    private static Method getCurios;
    private static Method getStacks;
    private static Method getCosmetics;
    private static Method isValid;
    private static Constructor<?> slotContext;

    /**
     * One position in a Curios stacks handler: name is the map key it came from and owner the
     * handler it was read from; get and set go through container, so they reach the wrapped
     * handler.
     */
    record Slot(String name, boolean cosmetic, int index, Container container, Object owner) {
        ItemStack get() {
            return container.m_8020_(index);
        }

        void set(ItemStack stack) {
            container.m_6836_(index, stack);
        }
    }

    private AccessoriesBridge() {
    }

    /**
     * Synchronized so concurrent first calls do one lookup. Any missing class or method lands in
     * the catch, which clears inventory even if it was already set, so a partial lookup counts as
     * failure.
     */
    private static synchronized boolean resolve() {
        if (!resolved) {
            resolved = true;
            try {
                Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
                Class<?> handler = Class.forName("top.theillusivec4.curios.api.type.capability.ICuriosItemHandler");
                Class<?> stacks = Class.forName("top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler");
                Class<?> context = Class.forName("top.theillusivec4.curios.api.SlotContext");
                inventory = api.getMethod("getCuriosInventory", LivingEntity.class);
                isValid = api.getMethod("isStackValid", context, ItemStack.class);
                slotContext = context.getConstructor(String.class, LivingEntity.class, int.class,
                        boolean.class, boolean.class);
                getCurios = handler.getMethod("getCurios");
                getStacks = stacks.getMethod("getStacks");
                getCosmetics = stacks.getMethod("getCosmeticStacks");
                EvbenoEvents.LOGGER.info("[EvbenoEvents] Curios found, the raid keeps accessory slots in the vault.");
            } catch (ReflectiveOperationException | LinkageError e) {
                inventory = null;
                EvbenoEvents.LOGGER.info("[EvbenoEvents] Curios not found, raid uses the vanilla inventory only.");
            }
        }
        return inventory != null;
    }

    private static Map<?, ?> curios(LivingEntity entity) throws ReflectiveOperationException {
        // getCuriosInventory is static, hence the null receiver; an unresolved optional gives an
        // empty map, so an entity without the capability has no slots.
        LazyOptional<?> optional = (LazyOptional<?>) inventory.invoke(null, entity);
        Object handler = optional.resolve().orElse(null);
        return handler == null ? Map.of() : (Map<?, ?>) getCurios.invoke(handler);
    }

    /** The entity accessory slots, empty when Curios is absent. */
    static List<Slot> slots(LivingEntity entity) {
        List<Slot> slots = new ArrayList<>();
        if (!resolve()) {
            return slots;
        }
        try {
            for (Map.Entry<?, ?> entry : curios(entity).entrySet()) {
                String name = String.valueOf(entry.getKey());
                Object owner = entry.getValue();
                add(slots, name, false, getStacks.invoke(owner), owner);
                add(slots, name, true, getCosmetics.invoke(owner), owner);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // A failure mid-loop keeps the slots collected so far, so callers may get a partial
            // list.
            EvbenoEvents.LOGGER.error("[EvbenoEvents] Accessory slots could not be read.", e);
        }
        return slots;
    }

    /**
     * Handlers that are not IItemHandlerModifiable add nothing; each one that is gets one Slot per
     * wrapper index, all sharing that wrapper.
     */
    private static void add(List<Slot> slots, String name, boolean cosmetic, Object handler, Object owner) {
        if (handler instanceof IItemHandlerModifiable items) {
            RecipeWrapper wrapper = new RecipeWrapper(items);
            for (int i = 0; i < wrapper.m_6643_(); i++) {
                slots.add(new Slot(name, cosmetic, i, wrapper, owner));
            }
        }
    }

    /**
     * Puts {@code stack} in the first empty non-cosmetic slot that accepts it.
     *
     * @return true when a slot was filled
     */
    static boolean equip(LivingEntity entity, ItemStack stack) {
        if (stack.m_41619_() || !resolve()) {
            return false;
        }
        try {
            for (Slot slot : slots(entity)) {
                if (!slot.cosmetic() && slot.get().m_41619_()) {
                    // The context names this exact slot, so Curios judges the stack for that slot
                    // type and index; the first accepted slot takes the stack and the loop stops.
                    Object context = slotContext.newInstance(slot.name(), entity, slot.index(), false, true);
                    if ((Boolean) isValid.invoke(null, context, stack)) {
                        slot.set(stack);
                        return true;
                    }
                }
            }
            return false;
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Reflective and runtime failures, including a non-Boolean answer from isStackValid,
            // are logged and reported as not equipped.
            EvbenoEvents.LOGGER.error("[EvbenoEvents] Accessory could not be equipped.", e);
            return false;
        }
    }

}
