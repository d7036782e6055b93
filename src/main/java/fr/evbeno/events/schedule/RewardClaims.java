/*
 * Routes event rewards through shared folders so each player picks the server where the reward
 * commands run. grant writes one JSON file per player and event into the unclaimed folder. Every
 * POLL_TICKS ticks, tick scans that folder and, for each online player who passes the settle,
 * Raid.holdsSkills and menu checks, sends one chat prompt per file and opens the Choice menu. A
 * click calls claim, which moves the player's files into the chosen server's folder, and deliver
 * runs those commands on the server owning that folder. All state is static and start must run
 * before tick.
 */
package fr.evbeno.events.schedule;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.raid.Raid;
import fr.evbeno.events.text.ChatLine;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class RewardClaims {
    /**
     * 100 ticks, i.e. at 20 ticks per second a scan every 5 seconds.
     */
    private static final int POLL_TICKS = 5 * 20;
    private static final int SETTLE_TICKS = 3 * 20;

    /**
     * Set by start and cleared by stop; tick and deliver dereference it, so they need start to
     * have run.
     */
    private static MinecraftServer server;
    private static int ticks;

    /**
     * Shape written and read as JSON through EventNetwork; player is only used in the delivery
     * log, while commands are run as stored.
     */
    private static final class Reward {
        String player;
        String title;
        List<String> commands = new ArrayList<>();
    }

    private RewardClaims() {}

    /**
     * Clearing prompted makes a restarted server prompt again for every file still waiting.
     */
    static void start(MinecraftServer started) {
        server = started;
        ticks = 0;
        prompted.clear();
        closing.clear();
    }

    static void stop() {
        server = null;
    }

    /**
     * Prompt keys are file names that start with the player's UUID, so dropping them lets the
     * player be prompted again after rejoining.
     */
    static void onDisconnect(ServerPlayer player) {
        String id = player.m_20148_().toString();
        prompted.removeIf(name -> name.startsWith(id));
    }


    /**
     * Unchosen rewards live in rewards/unclaimed; chosen ones move to rewards/<server key>, see
     * serverDir.
     */
    private static Path unclaimedDir() {
        return EventNetwork.root().resolve("rewards").resolve("unclaimed");
    }

    private static Path serverDir(String key) {
        return EventNetwork.root().resolve("rewards").resolve(key);
    }

    /**
     * The path is "<uuid>_<eventId>.json", so a second grant for the same player and event reuses
     * the same file path.
     */
    static void grant(String eventId, String title, UUID player, String name,
            List<String> commands) {
        Reward reward = new Reward();
        reward.player = name;
        reward.title = title;
        reward.commands.addAll(commands);
        EventNetwork.write(unclaimedDir().resolve(player + "_" + eventId + ".json"), reward);
    }

    /**
     * Only ".json" names are returned, which hides ".taken" files; a missing folder or a listing
     * failure gives an empty list.
     */
    private static List<Path> files(Path folder) {
        if (!Files.isDirectory(folder)) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(folder)) {
            return files.filter(file -> file.getFileName().toString().endsWith(".json")).toList();
        } catch (IOException | RuntimeException e) {
            return List.of();
        }
    }

    /**
     * Matches files by the UUID prefix of their names, so this covers every event the player has
     * waiting.
     */
    private static List<Path> unclaimed(UUID player) {
        String id = player.toString();
        return files(unclaimedDir()).stream()
                .filter(file -> file.getFileName().toString().startsWith(id)).toList();
    }

    public static int waiting(UUID player) {
        return unclaimed(player).size();
    }


    /**
     * File names already prompted on this server; each file prompts at most once until disconnect
     * or start.
     */
    private static final Set<String> prompted = new HashSet<>();

    static void tick() {
        // Menus are closed one tick after the click that chose a server.
        for (ServerPlayer player : closing) {
            player.m_6915_();
        }
        closing.clear();

        // Pre-increment makes the first scan happen on tick 100 after start; the closing work
        // above still runs on every tick.
        if (++ticks % POLL_TICKS != 0) {
            return;
        }

        for (Path file : files(unclaimedDir())) {
            String name = file.getFileName().toString();
            // A UUID string has 36 characters, so shorter names are skipped; this also keeps
            // substring from throwing below.
            if (prompted.contains(name) || name.length() < 36) {
                continue;
            }

            // Reward files are named "<player uuid>_<event id>.json".
            UUID id;
            try {
                id = UUID.fromString(name.substring(0, 36));
            } catch (IllegalArgumentException e) {
                continue;
            }

            // The lookup returns null for players who are not on this server, so their files stay
            // for whichever server they are on.
            ServerPlayer player = server.m_6846_().m_11259_(id);
            if (player == null || player.f_19797_ < SETTLE_TICKS
                    || Raid.holdsSkills(player) || player.f_36096_ != player.f_36095_) {
                continue;
            }

            // The file is marked before the menu opens, so closing the menu without choosing gives
            // no new prompt; /raid reward reopens it through open.
            prompted.add(name);
            player.m_213846_(ChatLine.info()
                    .text("Ta récompense est prête, choisis ton serveur avec ")
                    .command("/raid reward", false, "Choisir mon serveur").text(".").build());
            player.m_6330_(SoundEvents.f_12496_, SoundSource.MASTER, 0.6f, 1.2f);
            openMenu(player);
        }

        // deliver runs on every poll, after the prompts.
        deliver();
    }

    private static void deliver() {
        // Nothing is delivered on the lobby; its rewards only wait there for a choice.
        if (EventNetwork.isLobby()) {
            return;
        }

        for (Path file : files(serverDir(EventNetwork.self()))) {
            String name = file.getFileName().toString();
            UUID id;
            try {
                // Here names shorter than 36 characters are caught as IndexOutOfBoundsException,
                // since no length check comes first.
                id = UUID.fromString(name.substring(0, 36));
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                continue;
            }

            ServerPlayer player = server.m_6846_().m_11259_(id);
            if (player == null || Raid.holdsSkills(player)) {
                continue;
            }

            // Renaming the file first keeps another pass from delivering it twice.
            Path taken = file.resolveSibling(name + ".taken");
            // The file is read before it is moved; if reading gives null the file stays put and is
            // retried on the next pass.
            Reward reward = EventNetwork.read(file, Reward.class);
            if (reward == null || !EventNetwork.move(file, taken)) {
                continue;
            }

            // Each stored command is run unchanged and in stored order.
            for (String command : reward.commands) {
                server.m_129892_().m_230957_(server.m_129893_().m_81324_(), command);
            }

            player.m_213846_(ChatLine.line("Ta ", "récompense " + reward.title, " est arrivée."));
            player.m_6330_(SoundEvents.f_12275_, SoundSource.MASTER, 0.8f, 1f);
            EvbenoEvents.LOGGER.info("[EvbenoEvents] Reward {} delivered to {}.", name, reward.player);

            try {
                // If deletion fails the ".taken" file stays, but files() ignores that suffix, so
                // it is never delivered again.
                Files.deleteIfExists(taken);
            } catch (IOException e) {
                EvbenoEvents.LOGGER.warn("[EvbenoEvents] {} could not be deleted.", taken);
            }
        }
    }


    /**
     * Returns a message explaining a refusal, or null once the menu has been opened.
     */
    public static Component open(ServerPlayer player) {
        if (Raid.holdsSkills(player)) {
            return ChatLine.line("Termine d'abord ton ", "event", " en cours.");
        }
        if (unclaimed(player.m_20148_()).isEmpty()) {
            return ChatLine.line("Tu n'as aucune ", "récompense", " en attente.");
        }

        openMenu(player);
        return null;
    }

    private static void openMenu(ServerPlayer player) {
        // The target list is read once, when the menu opens, and kept by the Choice instance.
        List<EventNetwork.Target> targets = EventNetwork.targets();
        player.m_5893_(new SimpleMenuProvider(
                (id, inventory, p) -> new Choice(id, inventory, player, targets),
                ChatLine.plain().key("Choisis ton serveur").build()));
    }

    public static Component claim(ServerPlayer player, EventNetwork.Target target) {
        // When the network is not shared the chosen target is ignored and every reward goes to
        // this server's own folder.
        String key = EventNetwork.shared() ? target.key() : EventNetwork.self();

        int moved = 0;
        // Moves all of the player's waiting rewards in one go, counting only the moves that
        // succeed.
        for (Path file : unclaimed(player.m_20148_())) {
            if (EventNetwork.move(file, serverDir(key).resolve(file.getFileName()))) {
                moved++;
            }
        }

        if (moved == 0) {
            return ChatLine.line("Tu n'as aucune ", "récompense", " en attente.");
        }

        if (key.equalsIgnoreCase(EventNetwork.self())) {
            // deliver scans the whole folder, so other online players with files already there are
            // served in the same call.
            deliver();
        } else {
            player.m_213846_(ChatLine.line("Ta récompense t'attend sur ", target.name(),
                    ", elle arrivera dès que tu y seras."));
        }
        return null;
    }

    /**
     * Replaces the stack's name and its single Lore line, applying the same style change to both,
     * and returns the same stack.
     */
    private static ItemStack icon(ItemStack stack, Component name, Component lore) {
        stack.m_41714_(name.m_6881_().m_130938_(style -> style.m_131155_(false)));
        ListTag lines = new ListTag();
        lines.add(StringTag.m_129297_(
                Component.Serializer.m_130703_(lore.m_6881_().m_130938_(style -> style.m_131155_(false)))));
        stack.m_41698_("display").m_128365_("Lore", lines);
        return stack;
    }

    /**
     * Three rows of 9, 27 slots: slot 4 holds the reward icon and the middle row, 9 to 17, holds
     * the servers.
     */
    private static final int ROWS = 3;

    private static final class Choice extends ChestMenu {
        private final ServerPlayer player;
        private final List<EventNetwork.Target> targets;
        private final int first;

        Choice(int id, Inventory inventory, ServerPlayer player, List<EventNetwork.Target> targets) {
            this(id, inventory, new SimpleContainer(ROWS * 9), player, targets);
        }

        private Choice(int id, Inventory inventory, SimpleContainer stock, ServerPlayer player,
                List<EventNetwork.Target> targets) {
            super(MenuType.f_39959_, id, inventory, stock, ROWS);
            this.player = player;
            // The list is capped at 9 because only the middle row holds server icons.
            this.targets = targets.size() > 9 ? targets.subList(0, 9) : targets;

            // Centres the server icons on the middle row.
            this.first = 9 + (9 - this.targets.size()) / 2;

            stock.m_6836_(4, icon(new ItemStack(Items.f_42686_), ChatLine.plain().key("Ta récompense").build(),
                    ChatLine.plain().text("Elle arrivera sur le serveur choisi").build()));

            for (int i = 0; i < this.targets.size(); i++) {
                EventNetwork.Target target = this.targets.get(i);
                boolean here = target.key().equalsIgnoreCase(EventNetwork.self());
                stock.m_6836_(first + i, icon(
                        new ItemStack(here ? Items.f_42508_ : Items.f_42503_),
                        ChatLine.plain().key(target.name()).build(),
                        ChatLine.plain().text(here ? "Tu es ici" : "Recevoir ma récompense ici").build()));
            }
        }

        @Override
        public void m_150399_(int slot, int button, ClickType type, Player clicker) {
            // Any click type other than PICKUP, or any slot outside the server icons, leaves the
            // claim untouched.
            int index = slot - first;
            if (type != ClickType.PICKUP || index < 0 || index >= targets.size()) {
                m_150429_();
                return;
            }

            // Claims for the player this menu was built for, not for the clicker argument.
            Component error = claim(player, targets.get(index));
            if (error != null) {
                player.m_213846_(error);
            }
            closing.add(player);
        }

        @Override
        public ItemStack m_7648_(Player clicker, int slot) {
            // Returning the empty stack means shift-click never moves an item out of the menu.
            return ItemStack.f_41583_;
        }
    }

    private static final List<ServerPlayer> closing = new ArrayList<>();
}
