package fr.evbeno.events.raid;

import fr.evbeno.events.EvbenoEvents;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

/**
 * NBT snapshot of a player's inventory, accessories, backpack, effects, vitals, game mode and
 * position, stored in its own file under the world folder.
 */
final class PlayerVault {

    /** Marks an item handed out as raid gear. */
    static final String KIT_TAG = "recraftevents_raid_kit";

    private final UUID owner;
    private CompoundTag data;

    private PlayerVault(UUID owner, CompoundTag data) {
        this.owner = owner;
        this.data = data;
    }

    /**
     * Vaults live under the world root in recraftevents/vault, one file per player named by UUID.
     */
    private static Path folder(MinecraftServer server) {
        return server.m_129843_(LevelResource.f_78182_).resolve("recraftevents").resolve("vault");
    }

    private static Path file(MinecraftServer server, UUID owner) {
        return folder(server).resolve(owner + ".dat");
    }

    static boolean exists(MinecraftServer server, UUID owner) {
        return Files.exists(file(server, owner));
    }

    /**
     * Returns null both when no file exists and when it cannot be read; the failure is only
     * logged.
     */
    static PlayerVault read(MinecraftServer server, UUID owner) {
        Path path = file(server, owner);
        if (!Files.exists(path)) {
            return null;
        }
        try {
            return new PlayerVault(owner, NbtIo.m_128937_(path.toFile()));
        } catch (IOException e) {
            EvbenoEvents.LOGGER.error("[EvbenoEvents] Vault of {} could not be read.", owner, e);
            return null;
        }
    }

    /**
     * Writes to a sibling .tmp file and then moves it over the real file, so an interrupted write
     * never leaves a half-written vault. Errors are logged, not thrown.
     *
     * @return false when the vault could not be written
     */
    boolean save(MinecraftServer server) {
        Path path = file(server, owner);
        Path temp = path.resolveSibling(owner + ".tmp");
        try {
            Files.createDirectories(path.getParent());
            NbtIo.m_128944_(data, temp.toFile());
            try {
                Files.move(temp, path,
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING, java.nio.file.StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicRefused) {
                Files.move(temp, path, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            EvbenoEvents.LOGGER.error("[EvbenoEvents] Vault of {} could not be written.", owner, e);
            return false;
        }
        return true;
    }

    /**
     * Moving the file out of the vault folder makes exists() false, so the same vault is not
     * restored twice. The millisecond suffix keeps earlier archives of the same player.
     */
    private void archive(MinecraftServer server) {
        Path path = file(server, owner);
        try {
            Path restored = folder(server).resolve("restored");
            Files.createDirectories(restored);
            Files.move(path, restored.resolve(owner + "-" + System.currentTimeMillis() + ".dat"),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            EvbenoEvents.LOGGER.error("[EvbenoEvents] Vault of {} could not be archived.", owner, e);
        }
    }

    /**
     * Serialise the online player into a new vault, save it, then strip the player's
     * inventory, accessories, backpack, effects and fire and refill their air.
     *
     * @return null, with nothing stripped, when the vault could not be saved
     */
    static PlayerVault take(ServerPlayer player) {
        CompoundTag tag = new CompoundTag();

        Inventory inventory = player.m_150109_();
        tag.m_128365_("Inventory", inventory.m_36026_(new ListTag()));
        tag.m_128405_("Selected", inventory.f_35977_);

        ListTag accessories = new ListTag();
        for (AccessoriesBridge.Slot slot : AccessoriesBridge.slots(player)) {
            ItemStack stack = slot.get();
            // Only occupied slots are recorded, each with its name, cosmetic flag and index so
            // restore can find the same slot.
            if (stack.m_41619_()) {
                continue;
            }
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("Slot", slot.name());
            entry.m_128379_("Cosmetic", slot.cosmetic());
            entry.m_128405_("Index", slot.index());
            entry.m_128365_("Item", stack.m_41739_(new CompoundTag()));
            accessories.add(entry);
        }
        tag.m_128365_("Accessories", accessories);

        ItemStack backpack = BackpackBridge.worn(player);
        if (!backpack.m_41619_()) {
            tag.m_128365_("Backpack", backpack.m_41739_(new CompoundTag()));
        }

        ListTag effects = new ListTag();
        for (MobEffectInstance effect : player.m_21220_()) {
            effects.add(effect.m_19555_(new CompoundTag()));
        }
        tag.m_128365_("Effects", effects);

        tag.m_128350_("Health", player.m_21223_());
        tag.m_128405_("Food", player.m_36324_().m_38702_());
        tag.m_128350_("Saturation", player.m_36324_().m_38722_());
        tag.m_128405_("Air", player.m_20146_());
        tag.m_128405_("Fire", player.m_20094_());

        tag.m_128359_("GameMode", player.f_8941_.m_9290_().m_46405_());
        tag.m_128359_("Dimension", player.m_9236_().m_46472_().m_135782_().toString());
        tag.m_128347_("X", player.m_20185_());
        tag.m_128347_("Y", player.m_20186_());
        tag.m_128347_("Z", player.m_20189_());
        tag.m_128350_("Yaw", player.m_146908_());
        tag.m_128350_("Pitch", player.m_146909_());

        // Stacks stored later through keep() and given back on restore.
        tag.m_128365_("Extra", new ListTag());

        // The snapshot is saved before anything is stripped, so the player's items are on disk
        // before they leave the player.
        PlayerVault vault = new PlayerVault(player.m_20148_(), tag);
        if (!vault.save(player.f_8924_)) {
            return null;
        }

        inventory.m_6211_();
        for (AccessoriesBridge.Slot slot : AccessoriesBridge.slots(player)) {
            if (!slot.get().m_41619_()) {
                slot.set(ItemStack.f_41583_);
            }
        }
        if (!backpack.m_41619_()) {
            BackpackBridge.remove(player);
        }

        player.m_21219_();
        player.m_20095_();
        // Air is refilled to the player's maximum, not to the recorded value.
        player.m_20301_(player.m_6062_());
        player.f_36095_.m_38946_();
        return vault;
    }

    /**
     * Remove every attribute modifier from the player and reset each attribute to the
     * player's default base value. The original base values and the removed modifiers,
     * together with whether each was permanent, are recorded in the vault and saved.
     * Health, food and saturation are then refilled.
     */
    void suspendAttributes(ServerPlayer player) {
        AttributeSupplier defaults = DefaultAttributes.m_22297_(EntityType.f_20532_);
        ListTag bases = new ListTag();
        ListTag removed = new ListTag();
        // Read before any modifier is removed, since the saved attribute map no longer lists a
        // modifier once it is gone.
        Set<UUID> permanent = permanentModifiers(player);

        for (Attribute attribute : BuiltInRegistries.f_256951_) {
            AttributeInstance instance = player.m_21051_(attribute);
            if (instance == null) {
                continue;
            }
            ResourceLocation key = BuiltInRegistries.f_256951_.m_7981_(attribute);
            if (key == null) {
                continue;
            }

            CompoundTag base = new CompoundTag();
            base.m_128359_("Name", key.toString());
            base.m_128347_("Base", instance.m_22115_());
            bases.add(base);

            // Iterates a copy because removing a modifier changes the live collection.
            for (AttributeModifier modifier : new ArrayList<>(instance.m_22122_())) {
                CompoundTag entry = new CompoundTag();
                entry.m_128359_("Name", key.toString());
                entry.m_128379_("Permanent", permanent.contains(modifier.m_22209_()));
                entry.m_128365_("Modifier", modifier.m_22219_());
                removed.add(entry);
                instance.m_22120_(modifier.m_22209_());
            }

            // An attribute with no player default keeps its current base value; only its modifiers
            // are removed.
            if (defaults.m_22258_(attribute)) {
                instance.m_22100_(defaults.m_22253_(attribute));
            }
        }

        data.m_128365_("Bases", bases);
        data.m_128365_("Suspended", removed);
        // Saved before the refill below, so the vault holds the pre-reset bases and modifiers.
        save(player.f_8924_);

        // Max health is read after the reset, so this fills to the default maximum.
        player.m_21153_(player.m_21233_());
        player.m_36324_().m_38705_(20);
        player.m_36324_().m_38717_(5.0F);
    }

    /**
     * Ids of the modifiers that appear in the saved attribute map, i.e. the permanent ones;
     * transient modifiers are not saved.
     */
    private static Set<UUID> permanentModifiers(ServerPlayer player) {
        Set<UUID> ids = new HashSet<>();
        for (net.minecraft.nbt.Tag attribute : player.m_21204_().m_22180_()) {
            // Type 10 is the NBT compound type; entries of any other type are not returned.
            ListTag modifiers = ((CompoundTag) attribute).m_128437_("Modifiers", 10);
            for (net.minecraft.nbt.Tag modifier : modifiers) {
                CompoundTag modifierTag = (CompoundTag) modifier;
                if (modifierTag.m_128403_("UUID")) {
                    ids.add(modifierTag.m_128342_("UUID"));
                }
            }
        }
        return ids;
    }

    /** Collects the id and, when not blank, the name of every stored modifier. */
    void suspendedKeys(Set<UUID> ids, Set<String> names) {
        // Entries whose modifier cannot be parsed are skipped.
        for (net.minecraft.nbt.Tag tag : data.m_128437_("Suspended", 10)) {
            AttributeModifier modifier = AttributeModifier.m_22212_(((CompoundTag) tag).m_128469_("Modifier"));
            if (modifier != null) {
                ids.add(modifier.m_22209_());
                if (!modifier.m_22214_().isBlank()) {
                    names.add(modifier.m_22214_());
                }
            }
        }
    }

    /** True when this vault holds attribute modifiers taken out of the player. */
    boolean attributesSuspended() {
        return data.m_128441_("Suspended");
    }

    /** Store a stack in the vault so it is given back on restore. */
    void keep(ItemStack stack) {
        // When "Extra" is missing this list is a new detached one, so it is written back after
        // adding.
        ListTag extra = data.m_128437_("Extra", 10);
        extra.add(stack.m_41739_(new CompoundTag()));
        data.m_128365_("Extra", extra);
    }

    /**
     * Rebuild the player as the vault recorded them. Non-kit items the player currently
     * holds are given back on top; whatever does not fit is dropped. The vault file is
     * archived afterwards.
     */
    void restore(ServerPlayer player) {
        MinecraftServer server = player.f_8924_;

        // Everything the player carries is set aside first and the slots emptied, so the
        // vault goes back into empty slots.
        List<ItemStack> extra = new ArrayList<>();
        Inventory inventory = player.m_150109_();
        if (player.f_36096_ != player.f_36095_) {
            // Closing the screen hands back anything sitting in it, so it is closed before the
            // inventory is copied.
            player.m_6915_();
        }
        // Kit items are not copied; loading the stored inventory below replaces the slots, so kit
        // items are discarded.
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && !isKit(stack)) {
                extra.add(stack.m_41777_());
            }
        }
        for (AccessoriesBridge.Slot slot : AccessoriesBridge.slots(player)) {
            ItemStack stack = slot.get();
            if (!stack.m_41619_()) {
                if (!isKit(stack)) {
                    extra.add(stack.m_41777_());
                }
                slot.set(ItemStack.f_41583_);
            }
        }
        // After closing, the open menu is the inventory menu again, so the cursor stack is read
        // from that.
        ItemStack carried = player.f_36096_.m_142621_();
        if (!carried.m_41619_() && !isKit(carried)) {
            extra.add(carried.m_41777_());
        }
        player.f_36096_.m_142503_(ItemStack.f_41583_);

        inventory.m_36035_(data.m_128437_("Inventory", 10));
        // Clamped to the hotbar range 0 to 8; a missing value reads as 0.
        inventory.f_35977_ = Math.max(0, Math.min(8, data.m_128451_("Selected")));

        // Stored accessories go back into the matching live slot when it is empty.
        List<AccessoriesBridge.Slot> slots = AccessoriesBridge.slots(player);
        for (net.minecraft.nbt.Tag tag : data.m_128437_("Accessories", 10)) {
            CompoundTag entry = (CompoundTag) tag;
            ItemStack stack = ItemStack.m_41712_(entry.m_128469_("Item"));
            if (stack.m_41619_()) {
                continue;
            }
            AccessoriesBridge.Slot target = null;
            for (AccessoriesBridge.Slot slot : slots) {
                if (slot.name().equals(entry.m_128461_("Slot"))
                        && slot.cosmetic() == entry.m_128471_("Cosmetic")
                        && slot.index() == entry.m_128451_("Index")) {
                    target = slot;
                    break;
                }
            }
            // A stored accessory whose slot no longer exists or is already filled joins the
            // give-back list instead.
            if (target == null || !target.get().m_41619_()) {
                extra.add(stack);
            } else {
                target.set(stack);
            }
        }

        for (net.minecraft.nbt.Tag tag : data.m_128437_("Extra", 10)) {
            ItemStack stack = ItemStack.m_41712_((CompoundTag) tag);
            if (!stack.m_41619_()) {
                extra.add(stack);
            }
        }
        // Adding shrinks the stack to what did not fit, so a false result with a non-empty stack
        // leaves exactly the remainder.
        for (ItemStack stack : extra) {
            if (!inventory.m_36054_(stack) && !stack.m_41619_()) {
                pending.add(stack);
            }
        }

        // Bases and modifiers go back before effects, which are cleared and re-applied next.
        restoreAttributes(player);

        player.m_21219_();
        for (net.minecraft.nbt.Tag tag : data.m_128437_("Effects", 10)) {
            MobEffectInstance effect = MobEffectInstance.m_19560_((CompoundTag) tag);
            if (effect != null) {
                player.m_7292_(effect);
            }
        }

        player.m_36324_().m_38705_(data.m_128451_("Food"));
        player.m_36324_().m_38717_(data.m_128457_("Saturation"));
        player.m_20301_(data.m_128451_("Air"));
        player.m_7311_(data.m_128451_("Fire"));

        // An unknown or missing game mode name falls back to survival.
        player.m_143403_(GameType.m_46402_(data.m_128461_("GameMode"), GameType.SURVIVAL));

        // Back to the recorded position, or the overworld spawn if that level is gone or
        // belongs to the event.
        ServerLevel level = server.m_129880_(
                ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(data.m_128461_("Dimension"))));
        // Levels in the recraftevents namespace are never returned to, even if they still exist.
        if (level != null && !"recraftevents".equals(level.m_46472_().m_135782_().m_135827_())) {
            Raid.move(player, level, data.m_128459_("X"), data.m_128459_("Y"), data.m_128459_("Z"),
                    data.m_128457_("Yaw"), data.m_128457_("Pitch"));
        } else {
            level = server.m_129880_(Level.f_46428_);
            BlockPos spawn = level.m_220360_();
            // Adding 0.5 to X and Z puts the player in the centre of the spawn block.
            Raid.move(player, level, spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0.0F, 0.0F);
        }
        // Cleared after the move so the teleport does not turn into fall damage.
        player.f_19789_ = 0.0F;

        // The backpack is worn again if possible, otherwise put in the inventory or dropped.
        ItemStack backpack = ItemStack.m_41712_(data.m_128469_("Backpack"));
        if (!backpack.m_41619_() && !BackpackBridge.wear(player, backpack)) {
            if (!inventory.m_36054_(backpack)) {
                pending.add(backpack);
            }
        }
        // Leftovers are dropped only after the move, so they land where the player ends up.
        for (ItemStack stack : pending) {
            player.m_36176_(stack, false);
        }
        pending.clear();

        player.f_36095_.m_38946_();
        // Archived even when parts could not be placed; those parts were dropped or given back
        // above.
        archive(server);
    }

    /**
     * Holds stacks that fit nowhere during restore; it is emptied at the end of each restore.
     */
    private final List<ItemStack> pending = new ArrayList<>();

    /**
     * Put back the recorded base values and the stored modifiers. A modifier whose id the
     * attribute already has again is left alone.
     */
    private void restoreAttributes(ServerPlayer player) {
        // Bases go back first so the modifiers are applied on the recorded base values.
        for (net.minecraft.nbt.Tag tag : data.m_128437_("Bases", 10)) {
            CompoundTag base = (CompoundTag) tag;
            AttributeInstance instance = instance(player, base.m_128461_("Name"));
            if (instance != null) {
                instance.m_22100_(base.m_128459_("Base"));
            }
        }
        for (net.minecraft.nbt.Tag tag : data.m_128437_("Suspended", 10)) {
            CompoundTag entry = (CompoundTag) tag;
            AttributeInstance instance = instance(player, entry.m_128461_("Name"));
            AttributeModifier modifier = AttributeModifier.m_22212_(entry.m_128469_("Modifier"));
            if (instance == null || modifier == null) {
                continue;
            }
            // An id the attribute already carries again is skipped, so the same id is never added
            // twice.
            if (instance.m_22111_(modifier.m_22209_()) != null) {
                continue;
            }
            // The recorded permanence decides whether the modifier is saved with the player again.
            if (entry.m_128471_("Permanent")) {
                instance.m_22125_(modifier);
            } else {
                instance.m_22118_(modifier);
            }
        }
    }

    private static AttributeInstance instance(ServerPlayer player, String name) {
        // Returns null for a name that does not parse or names no registered attribute.
        ResourceLocation key = ResourceLocation.m_135820_(name);
        if (key == null) {
            return null;
        }
        Attribute attribute = BuiltInRegistries.f_256951_.m_7745_(key);
        return attribute == null ? null : player.m_21051_(attribute);
    }

    float health() {
        return data.m_128457_("Health");
    }

    /**
     * A stack without a tag is never a kit item.
     */
    static boolean isKit(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_().m_128471_(KIT_TAG);
    }

    /**
     * Changes and returns the same stack, creating its tag if needed.
     */
    static ItemStack markKit(ItemStack stack) {
        stack.m_41784_().m_128379_(KIT_TAG, true);
        return stack;
    }
}
