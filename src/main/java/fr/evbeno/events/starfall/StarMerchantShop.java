/*
 * Runs a chest-style shop where each offer costs star shards and is paid out by running server
 * commands as the server. Offers come from a static Config that starts as built-in defaults and is
 * replaced when reload() reads the JSON file. open() builds a Shop menu whose constructor fills a
 * 27-slot container with up to nine offer icons on the middle row and a shard purse in the bottom
 * centre. A plain click on an icon maps the slot back to an offer index and calls trade(), which
 * checks funds, removes shards, runs the commands through pay() and refunds when none ran. The
 * menu is refilled after a successful trade.
 */
package fr.evbeno.events.starfall;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.auto.JsonFile;
import fr.evbeno.events.item.BrokenModels;
import fr.evbeno.events.item.EvbenoItems;
import fr.evbeno.events.text.ChatLine;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The Star Merchant's shop: a chest menu where each offer trades star shards
 * for server commands. Offers are loaded from {@code starmerchant.json}.
 */
public final class StarMerchantShop {
    private static final String FILE = "starmerchant.json";
    private static final int ROWS = 3;
    /**
     * Bottom-row centre of the 3×9 grid (slots 18 to 26), just below the offer row.
     */
    private static final int PURSE_SLOT = 22;

    /**
     * One shop line.
     * {@code commands} run server-side when traded; {@code {player}} is replaced by the buyer's name.
     */
    public static final class Offer {
        public String name;
        public String icon = "minecraft:chest";
        public String description = "";
        /** Star shards charged per purchase. */
        public int shards = 20;
        public List<String> commands = new ArrayList<>();

        public Offer() {
        }

        Offer(String name, String icon, String description, int shards, String command) {
            this.name = name;
            this.icon = icon;
            this.description = description;
            this.shards = shards;
            // Copied into a new mutable list so the offer's commands can be changed later.
            this.commands = new ArrayList<>(List.of(command));
        }
    }

    /** The whole config file; defaults to four shulker-box offers. */
    public static final class Config {
        public List<Offer> offers = new ArrayList<>();

        static Config defaults() {
            Config config = new Config();
            config.offers.add(new Offer("Rebox Tier 1", "minecraft:lime_shulker_box",
                    "Une Rebox Tier 1.", 20, "rebox give {player} tier1"));
            config.offers.add(new Offer("Shinyrandom box", "minecraft:magenta_shulker_box",
                    "Un Pok\u00e9mon shiny au hasard.", 24, "rebox give {player} shinyrandom"));
            config.offers.add(new Offer("Rebox Tier 2", "minecraft:blue_shulker_box",
                    "Une Rebox Tier 2.", 40, "rebox give {player} tier2"));
            config.offers.add(new Offer("Rebox Tier 3", "minecraft:orange_shulker_box",
                    "Une Rebox Tier 3.", 72, "rebox give {player} tier3"));
            return config;
        }
    }

    /**
     * Starts as the built-in defaults, so the shop works even if reload() never runs; reload()
     * swaps the whole object.
     */
    private static Config config = Config.defaults();

    private StarMerchantShop() {
    }

    public static void reload() {
        // JsonFile gets Config::defaults as its fallback supplier, so the shop always has a Config
        // to read after a reload.
        config = JsonFile.load(FILE, Config.class, Config::defaults);
    }

    public static List<Offer> offers() {
        // Hands out the live list, not a copy; callers see changes made after a reload.
        return config.offers;
    }

    static void open(ServerPlayer player, StarMerchant merchant) {
        player.m_5893_(new SimpleMenuProvider((id, inventory, p) ->
                new Shop(id, inventory, player, merchant), StarMerchant.NAME));
        sound(player, SoundEvents.f_12538_, 0.8F, 1.2F);
    }

    /** Stock slot of the {@code index}-th offer, centred on the middle row. */
    private static int slot(int index, int count) {
        int shown = Math.min(9, count);
        // Centres up to nine offers on the middle row (slots 9 to 17): with 4 offers, first = 9 +
        // 5 / 2 = 11, so slots 11 to 14.
        int first = 9 + (9 - shown) / 2;
        return first + index;
    }

    private static int offerAt(int slot) {
        int count = Math.min(9, offers().size());
        for (int i = 0; i < count; i++) {
            // Reverse of slot(): only the first nine offers have slots, so any offer beyond the
            // ninth can never be clicked.
            if (slot(i, count) == slot) return i;
        }
        return -1;
    }

    public static int shards(Player player) {
        return player.m_150109_().m_18947_(EvbenoItems.STAR_SHARD);
    }

    /** Charges the shards and runs the offer's commands; returns whether the trade went through. */
    public static boolean trade(ServerPlayer player, int index) {
        if (index < 0 || index >= offers().size()) return false;
        Offer offer = offers().get(index);
        // The funds check and the empty or null command check both run before anything is removed,
        // so a refused trade costs nothing.
        int price = Math.max(1, offer.shards);
        if (shards(player) < price || offer.commands == null || offer.commands.isEmpty()) {
            sound(player, SoundEvents.f_12588_, 0.8F, 1.0F);
            return false;
        }
        // Removes exactly price shards from the player's inventory; the count checked just above
        // guarantees enough are held.
        player.m_150109_().m_36022_(
                stack -> stack.m_150930_(EvbenoItems.STAR_SHARD), price, player.f_36095_.m_39730_());
        int given = pay(player.f_8924_, offer.commands, player);
        // Only a result of 0 (no command succeeded) refunds; when some commands ran before one
        // failed, the shards stay charged and the player still gets the failure message.
        if (given == 0) {
            // Nothing was given, so the shards are refunded.
            ItemStack back = new ItemStack(EvbenoItems.STAR_SHARD, price);
            if (!player.m_150109_().m_36054_(back)) {
                player.m_36176_(back, false);
            }
        }
        // Syncs the player's inventory menu so the charge or refund shows on the client at once.
        player.f_36095_.m_38946_();
        // Any result of 0 or more means a command failed; only -1 counts as a completed trade.
        if (given >= 0) {
            sound(player, SoundEvents.f_12588_, 0.8F, 1.0F);
            player.m_213846_(ChatLine.line("Le ", "marchand", " ne peut pas te donner \u00e7a pour le moment."));
            return false;
        }
        sound(player, SoundEvents.f_12539_, 0.8F, 1.0F);
        sound(player, SoundEvents.f_144243_, 1.0F, 1.4F);
        ((ServerLevel) player.m_9236_()).m_8767_(ParticleTypes.f_123810_,
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                24, 0.4, 0.6, 0.4, 0.05);
        EvbenoEvents.LOGGER.info("[EvbenoEvents] {} traded {} star shards for {}.",
                player.m_36316_().getName(), price, offer.name);
        return true;
    }

    /** Runs the offer commands; returns {@code -1} when all succeeded, otherwise how many ran before the first failure. */
    private static int pay(MinecraftServer server, List<String> commands, ServerPlayer player) {
        // Counts commands that succeeded; blank or null entries are skipped and not counted, so a
        // list of only blank entries returns -1.
        int given = 0;
        for (String command : commands) {
            if (command == null || command.isBlank()) continue;
            String line = command.replace("{player}", player.m_36316_().getName());
            // Commands run through the dispatcher without a leading slash, so one is stripped to
            // let the file use either form.
            if (line.startsWith("/")) line = line.substring(1);
            // Runs with the server's own command source, so commands do not depend on the buyer's
            // permissions; a result of 0 or less counts as failure.
            int result = server.m_129892_().m_230957_(server.m_129893_().m_81324_(), line);
            if (result <= 0) {
                EvbenoEvents.LOGGER.error("[EvbenoEvents] Star merchant command failed: /{}", line);
                return given;
            }
            given++;
        }
        return -1;
    }

    private static void sound(ServerPlayer player, SoundEvent sound, float volume, float pitch) {
        player.m_6330_(sound, SoundSource.NEUTRAL, volume, pitch);
    }

    private static void fill(Container container, ServerPlayer player) {
        // Clears first so a refill after a trade leaves no stale icons or purse.
        container.m_6211_();
        int have = shards(player);
        List<Offer> offers = offers();
        int count = Math.min(9, offers.size());
        for (int i = 0; i < count; i++) {
            container.m_6836_(slot(i, count), icon(offers.get(i), have));
        }
        // The purse's stack size is clamped to 1–64 for display: 0 shards shows 1, and 150 shows
        // 64, while the name gives the real count.
        ItemStack purse = new ItemStack(EvbenoItems.STAR_SHARD, Math.max(1, Math.min(64, have)));
        // Plural only when there is more than one shard, so 0 and 1 both use the singular.
        named(purse, Component.m_237113_(have + (have > 1 ? " \u00e9clats d'\u00e9toile" : " \u00e9clat d'\u00e9toile"))
                        .m_130948_(Style.f_131099_.m_131140_(ChatLine.KEY).m_131155_(false)),
                List.of(ChatLine.plain().text("Ramass\u00e9s sur les ").key("\u00e9toiles tomb\u00e9es").text(".").build()));
        container.m_6836_(PURSE_SLOT, purse);
    }

    private static ItemStack icon(Offer offer, int have) {
        ResourceLocation key = offer.icon == null ? null
                : ResourceLocation.m_135820_(BrokenModels.swap(offer.icon));
        Item item = key == null ? Items.f_42009_ : BuiltInRegistries.f_257033_.m_7745_(key);
        // An unknown id comes back from the registry as the empty item, which also falls back, so
        // the icon is never empty.
        ItemStack icon = new ItemStack(item == Items.f_41852_ ? Items.f_42009_ : item);
        List<Component> lore = new ArrayList<>();
        if (offer.description != null && !offer.description.isBlank()) {
            lore.add(ChatLine.plain().text(offer.description).build());
        }
        int price = Math.max(1, offer.shards);
        lore.add(Component.m_237113_(price + (price > 1 ? " \u00e9clats d'\u00e9toile" : " \u00e9clat d'\u00e9toile"))
                .m_130948_(Style.f_131099_.m_131140_(have >= price ? ChatLine.KEY : ChatFormatting.RED).m_131155_(false)));
        named(icon, Component.m_237113_(offer.name == null ? "?" : offer.name)
                .m_130948_(Style.f_131099_.m_131148_(ChatLine.TEXT).m_131155_(false)), lore);
        return icon;
    }

    private static void named(ItemStack stack, Component name, List<Component> lore) {
        stack.m_41714_(name);
        CompoundTag display = stack.m_41698_("display");
        ListTag lines = new ListTag();
        for (Component line : lore) {
            // Lore is stored as JSON text strings in the display tag, one string tag per line.
            lines.add(StringTag.m_129297_(Component.Serializer.m_130703_(line)));
        }
        display.m_128365_("Lore", lines);
        // 63 | 64 = 127 sets the seven low HideFlags bits, hiding the extra tooltip sections so
        // only the name and lore show.
        stack.m_41784_().m_128405_("HideFlags", 63 | 64);
    }

    /** The shop window: clicking an offer buys it; no item can be moved. */
    private static final class Shop extends ChestMenu {
        private final ServerPlayer player;
        private final StarMerchant merchant;
        private final Container stock;

        Shop(int id, Inventory inventory, ServerPlayer player, StarMerchant merchant) {
            this(id, inventory, new SimpleContainer(ROWS * 9), player, merchant);
        }

        private Shop(int id, Inventory inventory, SimpleContainer stock, ServerPlayer player, StarMerchant merchant) {
            // Uses the stock 9×3 chest menu type with the custom stock container, so clients draw
            // it as a normal chest.
            super(MenuType.f_39959_, id, inventory, stock, ROWS);
            this.player = player;
            this.merchant = merchant;
            this.stock = stock;
            // Filled on the server when the menu is built, before the client first receives its
            // contents.
            StarMerchantShop.fill(stock, player);
        }

        public void m_150399_(int slot, int button, ClickType type, Player clicker) {
            // Only plain pickup clicks inside the stock container count; clicks in the player's
            // own inventory fall through to the resync.
            if (type == ClickType.PICKUP && slot >= 0 && slot < this.stock.m_6643_()) {
                int index = StarMerchantShop.offerAt(slot);
                if (index >= 0 && StarMerchantShop.trade(player, index)) {
                    StarMerchantShop.fill(stock, player);
                }
            }
            // The base click handling is never called, so nothing moves; sending the full menu
            // state back undoes any move the client predicted.
            this.m_150429_();
        }

        public ItemStack m_7648_(Player clicker, int index) {
            // Shift-clicking always returns the empty stack, so quick-move cannot pull icons out
            // of the shop.
            return ItemStack.f_41583_;
        }

        public boolean m_6875_(Player clicker) {
            // The menu closes once the merchant is removed or the player is 8 blocks away (64 is a
            // squared distance).
            return !merchant.m_213877_() && merchant.m_20280_(clicker) < 64.0;
        }
    }
}
