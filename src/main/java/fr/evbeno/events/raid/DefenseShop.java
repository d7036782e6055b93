package fr.evbeno.events.raid;

import fr.evbeno.events.item.BrokenModels;
import fr.evbeno.events.text.ChatLine;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.eventbus.api.Event;

/**
 * The village market of the defense mode: a kit item that opens a chest screen where defenders spend the coins they
 * earn on stat upgrades and wares.
 *
 * <p>Coins are {@link Raid.Participant#coins}; upgrade levels are {@link Raid.Participant#bought}.
 */
final class DefenseShop {

    /** Marks the kit item that opens the market. */
    private static final String OPENER_TAG = "recraftevents_market";
    /** A prefix of every market modifier name — exactly what {@link #clear} keys on. */
    private static final String MODIFIER_NAME = "recraftevents market ";
    /**
     * One title serves both the opener's name and the menu header, so the two always match.
     */
    private static final Component TITLE = Component.m_237113_("March\u00e9 du village")                .m_130948_(Style.f_131099_.m_131148_(ChatLine.TEXT));

    private DefenseShop() {}

    private static DefenseConfig.Shop shop() {
        return Defense.config().shop;
    }

    // -- funding --------------------------------------------------------------------------------- //

    /** The starting stake, granted exactly once per participant. */
    static void fund(Raid.Participant participant) {
        // The flag is set before the coins land, so a repeated call never pays twice; a negative
        // startCoins pays nothing.
        if (participant.funded) {
            return;
        }
        participant.funded = true;
        participant.coins += Math.max(0, shop().startCoins);
    }

    /** The bounty for an attacker's death — a mini-boss is worth its own amount. */
    static void onKill(Raid.Participant participant, boolean miniBoss) {
        // Negative configured bounties are floored to zero, so a kill never takes coins away.
        participant.coins += Math.max(0, miniBoss ? shop().coinsPerMiniBoss : shop().coinsPerKill);
    }

    /** The holding bounty, paid to every participant on every cleared wave. */
    static void onWaveCleared() {
        // Every participant is paid, downed or not.
        for (Raid.Participant participant : Raid.participants()) {
            participant.coins += Math.max(0, shop().coinsPerWave);
        }
    }

    // -- the kit item ---------------------------------------------------------------------------- //

    /** The item that opens the market, marked as kit. */
    static ItemStack opener() {
        ItemStack stack = new ItemStack(Items.f_42616_);
        named(stack, TITLE, List.of(ChatLine.plain().text("Clic droit pour ouvrir le ").key("march\u00e9").text(".").build()));
        // This tag is the only thing isOpener checks; the kit mark comes from PlayerVault.
        stack.m_41784_().m_128379_(OPENER_TAG, true);
        return PlayerVault.markKit(stack);
    }

    static boolean isOpener(ItemStack stack) {
        // The has-tag check comes first so untagged stacks are rejected without reading a missing
        // tag.
        return stack.m_41782_() && stack.m_41783_().m_128471_(OPENER_TAG);
    }

    // -- the menu -------------------------------------------------------------------------------- //

    /** Opens the market and returns {@code null}, or returns the message saying why it stays shut. */
    static Component open(ServerPlayer player) {
        Raid.Participant participant = Raid.participant(player);
        // Not being in the defense mode is reported before a temporary closure, so outsiders get
        // the first message.
        if (participant == null || Raid.mode() != Raid.Mode.DEFENSE) {
            return ChatLine.line("Le ", "march\u00e9", " n'ouvre que pendant la d\u00e9fense du village.");
        }
        if (participant.settleIn > 0 || participant.downed || Raid.state() == Raid.State.ENDED) {
            return ChatLine.line("Le ", "march\u00e9", " est ferm\u00e9 pour le moment.");
        }
        // Rows are worked out on each open, so a changed config shapes the next menu.
        int rows = rows();
        player.m_5893_(new SimpleMenuProvider((id, inventory, other) -> new Market(id, inventory, rows, player), TITLE));
        RaidFx.sound(player, SoundEvents.f_12508_, 0.8F, 1.0F);
        return null;
    }

    /** Rows for the stats, the wares and the purse row, capped at a large chest. */
    private static int rows() {
        DefenseConfig.Shop cfg = shop();
        // Stats and wares each start on a fresh row, plus one purse row. For example, 10 stats and
        // 3 wares give 18 + 9 + 9 = 36 slots, which is 4 rows.
        int needed = ceilRows(cfg.stats.size()) * 9 + ceilRows(cfg.wares.size()) * 9 + 9;
        // Capped at six rows. Stats or wares past the last slot are then never shown by fill. No
        // stats and no wares still give one row.
        return Math.max(1, Math.min(6, needed / 9));
    }

    private static int ceilRows(int cells) {
        // Rounds up to whole rows: 0 gives 0, 1 to 9 give 1, and 10 gives 2.
        return (cells + 8) / 9;
    }

    // -- combat hooks ---------------------------------------------------------------------------- //

    /** Rolls the bought crit chance on hits that are not already vanilla crits, and forces the crit on success. */
    static void onCritical(CriticalHitEvent event) {
        // Only hits that are not already crits are rolled, so the bought chance never stacks on a
        // vanilla crit.
        if (event.isVanillaCritical() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        double chance = critChance(player);
        // A summed chance of 1 or more always crits; a zero chance skips the roll.
        if (chance > 0.0 && player.m_217043_().m_188500_() < chance) {
            event.setResult(Event.Result.ALLOW);
        }
    }

    /** A player's crit chance from the bought stats. */
    static double critChance(ServerPlayer player) {
        Raid.Participant participant = Raid.participant(player);
        if (participant == null || participant.bought.isEmpty()) {
            return 0.0;
        }
        double chance = 0.0;
        for (DefenseConfig.Stat stat : shop().stats) {
            // Unbought stats count as level 0. For example, crit 0.05 at level 3 adds 0.15.
            chance += stat.crit * participant.bought.getOrDefault(stat.id, 0);
        }
        return chance;
    }

    // -- the tree -------------------------------------------------------------------------------- //

    /** The slot a stat sits in, or {@code -1}. */
    static int statSlot(String id) {
        List<DefenseConfig.Stat> stats = shop().stats;
        for (int i = 0; i < stats.size(); i++) {
            // The slot equals the list index because fill lays the stats out from slot 0.
            if (id.equals(stats.get(i).id)) {
                return i;
            }
        }
        return -1;
    }

    /** The shelf slot of the first ware whose item nbt contains the given text, or {@code -1}. */
    static int wareSlot(String needle) {
        List<DefenseConfig.Ware> wares = shop().wares;
        for (int i = 0; i < wares.size(); i++) {
            DefenseConfig.Ware ware = wares.get(i);
            // The needle is matched against the raw nbt text. With 10 stats the shelf starts at
            // 18, so the third ware (index 2) is slot 20.
            if (ware.item != null && ware.item.nbt != null && ware.item.nbt.contains(needle)) {
                return ceilRows(shop().stats.size()) * 9 + i;
            }
        }
        return -1;
    }

    // -- the tree's effects ---------------------------------------------------------------------- //

    /** Reasserts the bought modifiers and, unless the player is downed, applies the bought healing. */
    static void tick(ServerPlayer player, Raid.Participant participant, int ticksThisStep) {
        // With nothing bought there is nothing to reassert and no healing.
        if (participant.bought.isEmpty()) {
            return;
        }
        // Modifiers are reasserted even while downed; only the healing waits.
        apply(player, participant);
        if (participant.downed) {
            return;
        }
        double heal = 0.0;
        for (DefenseConfig.Stat stat : shop().stats) {
            heal += stat.heal * participant.bought.getOrDefault(stat.id, 0);
        }
        // Healing is skipped at full health.
        if (heal > 0.0 && player.m_21223_() < player.m_21233_()) {
            player.m_5634_((float) heal);
        }
    }

    /** Reasserts every bought attribute modifier at its current level. */
    private static void apply(ServerPlayer player, Raid.Participant participant) {
        for (DefenseConfig.Stat stat : shop().stats) {
            int level = participant.bought.getOrDefault(stat.id, 0);
            if (level <= 0 || stat.attributes == null) {
                continue;
            }
            for (String name : stat.attributes) {
                AttributeInstance inst = instance(player, name);
                if (inst == null) {
                    continue;
                }
                // The id is derived from the stat and attribute, so each pair always reuses one
                // modifier slot instead of stacking new ones.
                UUID id = modifierId(stat.id, name);
                double amount = stat.amount * level;
                AttributeModifier current = inst.m_22111_(id);
                // Exact equality holds because the amount is computed the same way every time.
                // Skipping here avoids churning the modifier and re-granting health.
                if (current != null && current.m_22218_() == amount) {
                    continue; // already holding this level's value
                }
                // Max health is read before removal so the gain measures only the level change.
                float healthBefore = player.m_21233_();
                // The old modifier is removed first so re-adding under the same id replaces it
                // rather than colliding.
                inst.m_22120_(id);
                inst.m_22118_(new AttributeModifier(id, MODIFIER_NAME + stat.id, amount, operation(stat.operation)));
                // A max-health raise is granted as health too; a decrease takes nothing.
                float gained = player.m_21233_() - healthBefore;
                // For example, amount 2 going from level 2 (4) to level 3 (6) raises max health by
                // 2 and heals 2.
                if (gained > 0.0F) {
                    player.m_5634_(gained);
                }
            }
        }
    }

    /** Strips every market modifier from a player, and clamps health to the new maximum. */
    static void clear(ServerPlayer player) {
        // This scans the whole registry and keys on the name prefix, so modifiers from stats no
        // longer in the config are stripped too.
        for (Attribute attribute : BuiltInRegistries.f_256951_) {
            AttributeInstance inst = player.m_21051_(attribute);
            if (inst == null) {
                continue;
            }
            // A copy is iterated because modifiers are removed from the live collection inside the
            // loop.
            for (AttributeModifier modifier : new ArrayList<>(inst.m_22122_())) {
                if (modifier.m_22214_().startsWith(MODIFIER_NAME)) {
                    inst.m_22120_(modifier.m_22209_());
                }
            }
        }
        // Dropping max health can leave current health above it, so health is clamped afterwards.
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    private static UUID modifierId(String stat, String attribute) {
        // A name-based UUID: the same stat and attribute strings always give the same id, across
        // calls and restarts.
        return UUID.nameUUIDFromBytes(("recraftevents:market/" + stat + "/" + attribute).getBytes(StandardCharsets.UTF_8));
    }

    private static AttributeInstance instance(ServerPlayer player, String name) {
        // An unparsable or unregistered name yields null, and callers skip it.
        ResourceLocation key = ResourceLocation.m_135820_(name);
        Attribute attribute = key == null ? null : BuiltInRegistries.f_256951_.m_7745_(key);
        return attribute == null ? null : player.m_21051_(attribute);
    }

    private static AttributeModifier.Operation operation(String name) {
        // The match is case-insensitive. Null or any other name falls back to addition.
        if ("multiply_base".equalsIgnoreCase(name)) {
            return AttributeModifier.Operation.MULTIPLY_BASE;
        }
        if ("multiply_total".equalsIgnoreCase(name)) {
            return AttributeModifier.Operation.MULTIPLY_TOTAL;
        }
        return AttributeModifier.Operation.ADDITION;
    }

    // -- buying ---------------------------------------------------------------------------------- //

    /** Whether a stat has any effect on this server: healing or crit, or at least one attribute the player has. */
    private static boolean available(ServerPlayer player, DefenseConfig.Stat stat) {
        // Heal and crit are applied by this class itself, so they work on any server.
        if (stat.heal > 0.0 || stat.crit > 0.0) {
            return true; // not an attribute at all
        }
        if (stat.attributes != null) {
            for (String name : stat.attributes) {
                if (instance(player, name) != null) {
                    return true; // one attribute that lands is enough
                }
            }
        }
        return false;
    }

    /** The price of the next level after {@code bought} levels. */
    private static int price(DefenseConfig.Stat stat, int bought) {
        // Floored at zero. For example, cost 10 and step 5 after 2 levels gives 20; a negative
        // step can drive the price down to 0.
        return Math.max(0, stat.cost + stat.costStep * bought);
    }

    /** Buys the clicked slot — a stat, a ware, or nothing. */
    static boolean buy(ServerPlayer player, int slot) {
        Raid.Participant participant = Raid.participant(player);
        // Downed players cannot buy.
        if (participant == null || participant.downed) {
            return false;
        }
        List<DefenseConfig.Stat> stats = shop().stats;
        List<DefenseConfig.Ware> wares = shop().wares;
        // The ware shelf starts on the first row after the stats, matching fill and wareSlot.
        int shelf = ceilRows(stats.size()) * 9;
        if (slot < stats.size()) {
            DefenseConfig.Stat stat = stats.get(slot);
            int level = participant.bought.getOrDefault(stat.id, 0);
            int price = price(stat, level);
            // Every check runs before any coins move: the level cap, the purse, and whether the
            // stat can have any effect.
            if (level >= stat.max || participant.coins < price || !available(player, stat)) {
                return refuse(player);
            }
            // Coins are deducted and the level raised before apply, so the new level takes hold at
            // once.
            participant.coins -= price;
            participant.bought.put(stat.id, level + 1);
            apply(player, participant);
            // Rising pitch per level.
            RaidFx.sound(player, SoundEvents.f_12275_, 0.5F, 1.4F + 0.05F * level);
            return true;
        }
        int index = slot - shelf;
        if (index >= 0 && index < wares.size()) {
            DefenseConfig.Ware ware = wares.get(index);
            // A fresh stack is created for each purchase, so the config's ware is never handed out
            // itself.
            ItemStack item = ware.item == null ? ItemStack.f_41583_ : ware.item.create();
            // A negative free-slot index means the inventory is full, so the buy is refused rather
            // than dropping the item.
            if (item.m_41619_() || participant.coins < ware.cost || player.m_150109_().m_36062_() < 0) {
                return refuse(player);
            }
            // A negative ware cost takes nothing.
            participant.coins -= Math.max(0, ware.cost);
            player.m_150109_().m_36054_(PlayerVault.markKit(item));
            // Resyncs the player's own inventory menu so the new item shows while the market is
            // still open.
            player.f_36095_.m_38946_();
            RaidFx.sound(player, SoundEvents.f_12509_, 0.7F, 1.1F);
            RaidFx.sound(player, SoundEvents.f_11871_, 0.5F, 1.3F);
            return true;
        }
        return false; // an empty slot or the purse
    }

    private static boolean refuse(ServerPlayer player) {
        RaidFx.sound(player, SoundEvents.f_12507_, 0.7F, 1.0F);
        return false;
    }

    // -- the screen ------------------------------------------------------------------------------ //

    private static void fill(Container stock, ServerPlayer player) {
        // The container is cleared first so icons from the previous layout never linger.
        stock.m_6211_();
        Raid.Participant participant = Raid.participant(player);
        if (participant == null) {
            return;
        }
        List<DefenseConfig.Stat> stats = shop().stats;
        // Both loops stop at the container size, so entries beyond the six-row cap are left out.
        for (int i = 0; i < stats.size() && i < stock.m_6643_(); i++) {
            stock.m_6836_(i, statIcon(player, participant, stats.get(i)));
        }
        // The wares start on the first row after the stats.
        int shelf = ceilRows(stats.size()) * 9;
        List<DefenseConfig.Ware> wares = shop().wares;
        for (int i = 0; i < wares.size() && shelf + i < stock.m_6643_(); i++) {
            stock.m_6836_(shelf + i, wareIcon(participant, wares.get(i)));
        }

        // The purse on the bottom row, split into hundreds, tens and units.
        int coins = Math.max(0, participant.coins);
        // The purse uses slots counted back from the end, on the bottom row. For example, 347
        // coins show 3, 4 and 7.
        int bottom = stock.m_6643_();
        purse(stock, bottom - 6, Items.f_41912_, coins / 100, coins, 100);
        purse(stock, bottom - 5, Items.f_42417_, (coins / 10) % 10, coins, 10);
        // At zero coins the units slot gets -1, so one coin icon still appears. Otherwise a zero
        // digit leaves its slot empty; 250 coins show no units pile.
        purse(stock, bottom - 4, Items.f_42587_, coins == 0 ? -1 : coins % 10, coins, 1);
    }

    /** One purse slot: {@code count} coins of the given unit, named after the whole purse. A zero count shows nothing;
     *  a negative one shows a single item without the count line. */
    private static void purse(Container stock, int slot, Item coin, int count, int coins, int unit) {
        // A zero count leaves the slot empty.
        if (count == 0) {
            return;
        }
        // The count is raised to at least 1 so the -1 marker still makes a visible item.
        ItemStack pile = new ItemStack(coin, Math.max(1, count));
        List<Component> lore = new ArrayList<>();
        if (count > 0) {
            // Only units above 1 take the plural, so "1 × 1 pièce" reads correctly.
            lore.add(ChatLine.plain().text(count + " \u00d7 " + unit + (unit > 1 ? " pi\u00e8ces" : " pi\u00e8ce")).build());
        }
        lore.add(ChatLine.plain().text("Gagn\u00e9es en tuant des assaillants et en tenant les vagues.").build());
        named(pile,
                Component.m_237113_(coins + (coins > 1 ? " pi\u00e8ces" : " pi\u00e8ce"))
                        .m_130948_(Style.f_131099_.m_131140_(ChatLine.KEY).m_131155_(false)),
                lore);
        stock.m_6836_(slot, pile);
    }

    private static ItemStack statIcon(ServerPlayer player, Raid.Participant participant, DefenseConfig.Stat stat) {
        ItemStack item = item(stat.icon);
        int bought = participant.bought.getOrDefault(stat.id, 0);
        List<Component> lore = new ArrayList<>();
        if (stat.description != null && !stat.description.isBlank()) {
            lore.add(ChatLine.plain().text(stat.description).build());
        }
        lore.add(ChatLine.plain().text("Niveau ").key(bought + " sur " + stat.max).build());
        if (!available(player, stat)) {
            lore.add(Component.m_237113_("Sans effet sur ce serveur")
                .m_130948_(Style.f_131099_.m_131140_(ChatFormatting.GRAY).m_131155_(false)));
        } else if (bought >= stat.max) {
            lore.add(Component.m_237113_("Niveau maximum atteint")
                .m_130948_(Style.f_131099_.m_131140_(ChatFormatting.GREEN).m_131155_(false)));
        } else {
            lore.add(cost(price(stat, bought), participant.coins));
        }
        named(item, Component.m_237113_(stat.name == null ? stat.id : stat.name)
            .m_130948_(Style.f_131099_.m_131148_(ChatLine.TEXT).m_131155_(false)), lore);
        if (bought > 0) {
            item.m_41764_(Math.min(64, bought)); // the stack size shows the level
        }
        return item;
    }

    /** A ware as sold: the item itself, with its price as lore. */
    private static ItemStack wareIcon(Raid.Participant participant, DefenseConfig.Ware ware) {
        // A missing or empty ware leaves its slot blank.
        ItemStack item = ware.item == null ? ItemStack.f_41583_ : ware.item.create();
        if (item.m_41619_()) {
            return item;
        }
        named(item, null, List.of(cost(ware.cost, participant.coins)));
        return item;
    }

    private static Component cost(int price, int coins) {
        // The price turns red when the purse is short. Only prices above 1 take the plural.
        return Component.m_237113_(price + (price > 1 ? " pi\u00e8ces" : " pi\u00e8ce"))
            .m_130948_(Style.f_131099_.m_131140_(coins >= price ? ChatLine.KEY : ChatFormatting.RED).m_131155_(false));
    }

    private static ItemStack item(String name) {
        ResourceLocation key = name == null ? null : ResourceLocation.m_135820_(BrokenModels.swap(name));
        Item found = key == null ? Items.f_42516_ : BuiltInRegistries.f_257033_.m_7745_(key);
        // Unknown or missing icons fall back to a placeholder item.
        return new ItemStack(found == Items.f_41852_ ? Items.f_42516_ : found);
    }

    /** Sets an optional display name and the lore lines, and hides the vanilla tooltip parts. */
    private static void named(ItemStack item, Component name, List<Component> lore) {
        if (name != null) {
            item.m_41714_(name);
        }
        // Any lore the stack already had is replaced, not appended to.
        CompoundTag display = item.m_41698_("display");
        ListTag loreTag = new ListTag();
        for (Component line : lore) {
            loreTag.add(StringTag.m_129297_(Component.Serializer.m_130703_(line)));
        }
        display.m_128365_("Lore", loreTag);
        item.m_41784_().m_128405_("HideFlags", 127);
    }

    /** A chest menu whose contents are this class's to change: clicks are absorbed, only the buy slots answer. */
    private static final class Market extends ChestMenu {
        private final ServerPlayer player;
        private final Container stock;

        Market(int id, Inventory inventory, int rows, ServerPlayer player) {
            // The container is built here and passed on, so the same instance the chest shows is
            // kept as stock.
            this(id, inventory, new SimpleContainer(rows * 9), rows, player);
        }

        private Market(int id, Inventory inventory, SimpleContainer stock, int rows, ServerPlayer player) {
            super(type(rows), id, inventory, stock, rows);
            this.player = player;
            this.stock = stock;
            DefenseShop.fill(stock, player);
        }

        private static MenuType<?> type(int rows) {
            // rows() only yields 1 to 6; anything else falls back to six rows.
            return switch (rows) {
                case 1 -> MenuType.f_39957_;
                case 2 -> MenuType.f_39958_;
                case 3 -> MenuType.f_39959_;
                case 4 -> MenuType.f_39960_;
                case 5 -> MenuType.f_39961_;
                default -> MenuType.f_39962_;
            };
        }

        @Override
        public void m_150399_(int slot, int button, ClickType type, Player clicker) {
            // Only a plain click on a market slot does anything — throws, drags, swaps and out-of-range slots are
            // no-ops rather than exceptions.
            if (type == ClickType.PICKUP && slot >= 0 && slot < stock.m_6643_() && buy(player, slot)) {
                fill(stock, player); // the purse and the bought levels have changed
            }
            // Always resync, so the client drops whatever it predicted for the click.
            m_150429_();
        }

        @Override
        public ItemStack m_7648_(Player clicker, int index) {
            return ItemStack.f_41583_; // nothing can be shift-moved
        }

        @Override
        public boolean m_6875_(Player clicker) {
            // Validity follows the market's owner: the menu shuts once they leave the raid or are
            // removed.
            return Raid.participant(player) != null && !player.m_213877_();
        }
    }
}
