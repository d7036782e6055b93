package fr.evbeno.events.arena;

import fr.evbeno.events.arena.config.ArenaConfig;
import fr.evbeno.events.item.BrokenModels;
import fr.evbeno.events.platform.FabricLoader;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Rewards for a clear: loot rolled from the level's band and an optional money command.
 * Everything reads the configuration.
 */
public final class Rewards {

    private Rewards() {}

    /**
     * Gives the loot of the band for the reached level, then the money reward, which grows by
     * a configured step per level up to a cap.
     */
    public static void give(ServerPlayer player, ArenaConfig.Theme theme, int reachedLevel) {
        ArenaConfig cfg = ArenaConfig.get();
        ArenaConfig.Band band = theme.band(reachedLevel);
        RandomSource rnd = player.m_217043_();

        // One bonus roll per ten levels, capped by the configuration.
        int rolls = band.lootRolls + Math.min(reachedLevel / 10, cfg.maxBonusLootRolls);
        java.util.List<ItemStack> drops = new java.util.ArrayList<>();
        for (int i = 0; i < rolls; i++) {
            ItemStack stack = roll(band.loot, rnd);
            // Empty rolls are skipped, so fewer items than rolls can be given.
            if (!stack.m_41619_()) drops.add(stack);
        }

        // Items that do not fit in the inventory are dropped at the player's feet.
        player.m_213846_(Msg.info("reward.header"));
        for (ItemStack drop : drops) {
            player.m_213846_(Msg.plain(" + ")
                    .m_7220_(Msg.key(drop.m_41613_() + "x "))
                    .m_7220_(Msg.key(drop.m_41786_())));
            if (!player.m_150109_().m_36054_(drop)) player.m_36176_(drop, false);
        }

        // Example: base 100, 10 per level, level 20 and cap 250 give min(250, 300) = 250.
        // Fractions are rounded, so 12.5 becomes 13.
        double money = Math.min(theme.moneyCap,
                theme.moneyBase + theme.moneyPerLevel * reachedLevel);
        long whole = Math.round(money);

        // The money command only runs when the configured mod is loaded, or when none is set.
        boolean moneyModPresent = cfg.moneyMod == null || cfg.moneyMod.isBlank()
                || FabricLoader.getInstance().isModLoaded(cfg.moneyMod);
        // A zero or negative amount runs no command and sends no message.
        if (whole > 0 && moneyModPresent
                && cfg.moneyCommand != null && !cfg.moneyCommand.isBlank()) {
            // Every occurrence of each placeholder is replaced literally.
            String command = cfg.moneyCommand
                    .replace("%player%", player.m_36316_().getName())
                    .replace("%amount%", Long.toString(whole));
            try {
                // Runs with the server's command source. A result above 0 counts as success.
                // Failures are only logged, and the loot already handed out stays given.
                int result = player.f_8924_.m_129892_().m_230957_(
                        player.f_8924_.m_129893_().m_81324_(), command);
                if (result > 0) {
                    player.m_213846_(Msg.text("reward.money", Long.toString(whole)));
                } else {
                    ArenaEvents.LOGGER.warn("Money reward command did not succeed: {}", command);
                }
            } catch (Exception e) {
                ArenaEvents.LOGGER.error("Money reward failed: {}", command, e);
            }
        }
    }

    /** Picks one entry of a loot table by weight and sizes it. Invalid entries are ignored. */
    private static ItemStack roll(List<ArenaConfig.Loot> loot, RandomSource rnd) {
        List<ArenaConfig.Loot> valid = new ArrayList<>();
        int total = 0;
        for (ArenaConfig.Loot entry : loot) {
            // Entries with zero or negative weight, or an item that does not resolve, count toward
            // neither the pick nor the total.
            if (entry.weight <= 0 || item(entry.item) == Items.f_41852_) continue;
            valid.add(entry);
            total += entry.weight;
        }
        if (total == 0) return ItemStack.f_41583_;

        // Example: weights 3 and 1 give a total of 4. A pick of 0 to 2 selects the first entry and
        // 3 selects the second.
        int pick = rnd.m_188503_(total);
        for (ArenaConfig.Loot entry : valid) {
            pick -= entry.weight;
            if (pick >= 0) continue;
            // The count falls in [min, max] inclusive. When max is not above min, the count is
            // min. It is raised to at least 1.
            int count = entry.min + (entry.max > entry.min
                    ? rnd.m_188503_(entry.max - entry.min + 1) : 0);
            return new ItemStack(item(entry.item), Math.max(1, count));
        }
        // Not reached when total is above 0: pick starts below total, which is the sum of the
        // valid weights.
        return ItemStack.f_41583_;
    }

    private static Item item(String id) {
        // The id may be substituted by BrokenModels before lookup.
        ResourceLocation rl = ResourceLocation.m_135820_(id == null ? "" : BrokenModels.swap(id));
        return rl == null ? Items.f_41852_ : BuiltInRegistries.f_257033_.m_6612_(rl).orElse(Items.f_41852_);
    }
}
