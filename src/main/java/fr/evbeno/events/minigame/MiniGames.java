package fr.evbeno.events.minigame;

import com.mojang.brigadier.context.CommandContext;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.minigame.jacques.JacquesConfig;
import fr.evbeno.events.minigame.jacques.JacquesGame;
import fr.evbeno.events.platform.CommandRegistrationCallback;
import fr.evbeno.events.platform.ServerEntityWorldChangeEvents;
import fr.evbeno.events.platform.ServerLifecycleEvents;
import fr.evbeno.events.platform.ServerLivingEntityEvents;
import fr.evbeno.events.platform.ServerPlayConnectionEvents;
import fr.evbeno.events.platform.ServerTickEvents;
import fr.evbeno.events.raid.Raid;
import fr.evbeno.events.raid.RaidConfig;
import fr.evbeno.events.raid.Vaults;
import fr.evbeno.events.schedule.EventNetwork;
import fr.evbeno.events.schedule.EventPanel;
import fr.evbeno.events.schedule.EventType;
import fr.evbeno.events.schedule.PlanningCommands;
import fr.evbeno.events.text.ChatLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;

/**
 * Runs, in the event dimension, a competitive mini-game.
 * Many players can be in at the same time.
 *
 * <h3>The game brings nothing with it</h3>
 * <p>Joining puts the player's belongings in the vault, everything comes back
 * when they leave or when the game closes. On arrival health and hunger are
 * topped up, and a few ticks later the player's attributes are suspended.</p>
 *
 * <h3>This class keeps small on purpose</h3>
 * <p>It orchestrates and nothing more. Per-game code lives in {@link MiniGame}
 * implementations, not here.</p>
 *
 * <h3>State machine</h3>
 * <pre>CLOSED --open--> LOBBY --countdown--> RUNNING --over--> ENDED --> CLOSED</pre>
 */
public final class MiniGames {

    /**
     * Compared with == below, which holds because resource keys are interned.
     */
    public static final ResourceKey<Level> DIMENSION =
            ResourceKey.m_135785_(Registries.f_256858_, EvbenoEvents.rl("event"));

    /** Commands a participant may use. */
    private static final Set<String> ALLOWED = Set.of(
            "event", "msg", "tell", "w", "r", "m", "me");

    /**
     * Null outside started..stopping. Tick, online and level all bail out or return nothing while
     * it is.
     */
    private static MinecraftServer server;

    enum State { CLOSED, LOBBY, RUNNING, ENDED }

    private static State state = State.CLOSED;
    private static MiniGame game;
    private static EventType type;

    /** Participants, uuid to name. */
    private static final Map<UUID, String> players = new LinkedHashMap<>();
    /** Everyone who joined, uuid to name, kept for the rewards. */
    private static final Map<UUID, String> names = new LinkedHashMap<>();
    /** Ticks left before a player's attributes are suspended. */
    private static final Map<UUID, Integer> suspend = new HashMap<>();

    private static int lobbyTicks;
    private static int endTicks;
    /**
     * Set only when the game reports over. A staff stop, a server stop or too few players close
     * without rewards.
     */
    private static boolean payout;
    /** Server ticks counted, only to pace the sweep below. */
    private static int ticks;

    private static RaidConfig.Rewards rewards = new RaidConfig.Rewards();
    private static Raid.RewardSink sink;

    private MiniGames() {
    }

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(s -> {
            server = s;
            state = State.CLOSED;
            players.clear();
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> {
            // Close runs while the server is still set, because giving back and the game's cleanup
            // both look players and the level up through it.
            if (state != State.CLOSED) close("server stopping");
            server = null;
        });
        ServerTickEvents.END_SERVER_TICK.register(s -> tick());
        ServerPlayConnectionEvents.DISCONNECT.register((handler, s) ->
                onDisconnect(handler.f_9743_));
        // A participant leaving the event dimension other than by a vault move
        // leaves the game.
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register((player, from, to) -> {
            // Vault moves are excluded, so a player being given back is not handled twice.
            if (from.m_46472_() == DIMENSION && !Vaults.moving() && players.containsKey(player.m_20148_())) {
                remove(player);
            }
        });
        // Travel that the game forbids is cancelled, as the raid does.
        MinecraftForge.EVENT_BUS.addListener((EntityTravelToDimensionEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                ServerLevel destination = player.f_8924_.m_129880_(event.getDimension());
                if (destination != null && !allowsTravel(player, destination)) {
                    event.setCanceled(true);
                }
            }
        });
        // No player takes damage in the event dimension, participant or not, even when no game is
        // open.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register(
                (entity, source, amount) -> !(entity instanceof Player)
                        || entity.m_9236_().m_46472_() != DIMENSION);

        CommandRegistrationCallback.EVENT.register((d, registry, environment) -> d.register(
                Commands.m_82127_("event")
                        .then(Commands.m_82127_("join").executes(c -> player(c, true)))
                        .then(Commands.m_82127_("leave").executes(c -> player(c, false)))
                        .then(Commands.m_82127_("status").requires(s -> s.m_6761_(2)).executes(MiniGames::status))
                        .then(Commands.m_82127_("stop").requires(s -> s.m_6761_(2)).executes(c -> {
                            if (!stop()) {
                                c.getSource().m_81352_(ChatLine.line("Aucun ", "mini-jeu", " n'est ouvert."));
                                return 0;
                            }
                            c.getSource().m_288197_(() -> ChatLine.line(
                                    "Mini-jeu ", "arrêté", ", chacun a récupéré ses affaires."), true);
                            return 1;
                        }))
                        .then(Commands.m_82127_("adminpanel").requires(s -> s.m_6761_(2)).executes(EventPanel::open))
                        .then(PlanningCommands.command())
                        .executes(EventPanel::calendar)));
    }

    /**
     * Stops the running mini-game and gives back every player.
     *
     * @return false when there is nothing to stop
     */
    public static boolean stop() {
        if (state == State.CLOSED) return false;
        close("stopped by the staff");
        return true;
    }

    public static boolean closed() {
        return state == State.CLOSED;
    }

    /** True while the game is running or ending. */
    public static boolean fighting() {
        return state == State.RUNNING || state == State.ENDED;
    }

    public static boolean holds(ServerPlayer player) {
        return state != State.CLOSED && players.containsKey(player.m_20148_());
    }

    /** The open mini-game, null when none is. */
    public static MiniGame current() {
        return game;
    }

    public static ServerLevel level(MinecraftServer server) {
        return server == null ? null : server.m_129880_(DIMENSION);
    }

    /**
     * Whether a player may travel to another level.
     *
     * Vault moves always pass. A participant may not travel at all, and anyone
     * else may enter the event dimension only with permission level 2.
     */
    public static boolean allowsTravel(ServerPlayer player, ServerLevel to) {
        // A move to the level the player is already in is never refused.
        if (Vaults.moving() || to == player.m_9236_()) return true;
        boolean allowed = holds(player)
                ? false
                : to.m_46472_() != DIMENSION || player.m_20310_(2);
        if (!allowed) {
            player.m_6330_(SoundEvents.f_12507_, SoundSource.PLAYERS, 0.6f, 1f);
        }
        return allowed;
    }

    /**
     * A participant without permission level 2 may only use the commands in
     * {@link #ALLOWED}, a namespace prefix being ignored.
     */
    public static boolean allowsCommand(CommandSourceStack source, String command) {
        // Only players are filtered. The console and other entities always pass.
        if (!(source.m_81373_() instanceof ServerPlayer player)) return true;
        if (!holds(player) || source.m_6761_(2)) return true;
        String word = command.startsWith("/") ? command.substring(1) : command;
        int space = word.indexOf(' ');
        word = (space < 0 ? word : word.substring(0, space)).toLowerCase(java.util.Locale.ROOT);
        // Only the first word is checked, with any namespace dropped: "/minecraft:tell Bob hi"
        // gives "tell". With no colon, indexOf is -1 and the whole word stays.
        word = word.substring(word.indexOf(':') + 1);
        if (ALLOWED.contains(word)) return true;
        player.m_6330_(SoundEvents.f_12507_, SoundSource.PLAYERS, 0.6f, 1f);
        return false;
    }

    /**
     * Opens an event.
     *
     * @param seconds how long the lobby counts down before the game starts
     * @return null when it opens, otherwise the reason for the refusal
     */
    public static String open(EventType event, int seconds, RaidConfig.Rewards given,
                              Raid.RewardSink rewardSink) {
        // Every refusal is checked before any field changes, so a refused open leaves the current
        // state untouched.
        if (server == null) return "The server is not running.";
        if (state != State.CLOSED) return "A mini-game is already open.";
        if (level(server) == null) return "The event dimension is missing.";
        MiniGame created = create(event);
        if (created == null) return event.id() + " is not a mini-game.";

        game = created;
        type = event;
        rewards = given == null ? new RaidConfig.Rewards() : given;
        sink = rewardSink;
        players.clear();
        names.clear();
        suspend.clear();
        // A countdown of zero or less still lasts one second. For example, 30 becomes 600 ticks.
        lobbyTicks = Math.max(1, seconds) * 20;
        state = State.LOBBY;
        payout = false;
        // The result is ignored here. The lobby keeps calling build every tick until it returns
        // true.
        game.build(level(server));
        EvbenoEvents.LOGGER.info("[EvbenoEvents] {} lobby open for {}s.", event.id(), seconds);
        return null;
    }

    /** The implemented events, and only those. */
    private static MiniGame create(EventType event) {
        return switch (event) {
            // The config is read again on every open.
            case JACQUES -> new JacquesGame(JacquesConfig.load());
            default -> null;
        };
    }

    // ------------------------------------------------------------------- joining

    private static int player(CommandContext<CommandSourceStack> context, boolean join) {
        if (!(context.getSource().m_81373_() instanceof ServerPlayer player)) {
            context.getSource().m_81352_(Component.m_237113_("Players only."));
            return 0;
        }
        Component error;
        if (join) {
            // Another server is only suggested when nothing is open here.
            error = state == State.CLOSED && EventNetwork.gameHostedElsewhere()
                    // The game is hosted on another server, go there rather than
                    // complaining that nothing is open here.
                    ? EventNetwork.travel(player)
                    : join(player);
        } else {
            error = leave(player);
        }
        if (error != null) {
            player.m_213846_(error);
            return 0;
        }
        return 1;
    }

    /**
     * Takes a player from the lounge into the dimension, with everything saved.
     *
     * @return null when they joined, otherwise the reason for the refusal
     */
    public static Component join(ServerPlayer player) {
        if (state == State.CLOSED || game == null) {
            return ChatLine.line("Aucun ", "mini-jeu", " n'est ouvert pour le moment.");
        }
        // Checked before the state, so a participant is told they are already in rather than that
        // the game started.
        if (players.containsKey(player.m_20148_())) {
            return ChatLine.line("Tu es déjà dans ", type.the, ".");
        }
        if (state != State.LOBBY) {
            return ChatLine.line("La partie ", type.of.replaceFirst("^d[ue]s? ", ""),
                    " a déjà commencé, rendez-vous à la prochaine.");
        }
        // All refusals come before the vault is filled, so a refused join takes nothing.
        if (Raid.holdsSkills(player)) {
            return ChatLine.line("Termine d'abord ton ", "raid", " en cours.");
        }
        Component refused = Raid.cannotTravel(player, false);
        if (refused != null) return refused;

        ServerLevel level = level(server);
        if (level == null) return ChatLine.line("La dimension ", "event", " est introuvable, préviens le staff.");

        // Off any mount, out of bed and out of any open menu before the move.
        player.m_8127_();
        if (player.m_5803_()) {
            player.m_6145_(true, true);
        }
        player.m_6915_();
        if (!Vaults.take(player)) return ChatLine.line("Tes affaires n'ont pas pu être ", "gardées", ", préviens le staff.");
        players.put(player.m_20148_(), player.m_36316_().getName());
        names.put(player.m_20148_(), player.m_36316_().getName());
        // Counted down once per tick: 3, 2, 1, then attributes are suspended on the third tick
        // after joining.
        suspend.put(player.m_20148_(), 3);
        player.m_143403_(GameType.ADVENTURE);
        player.m_21153_(player.m_21233_());
        player.m_36324_().m_38705_(20);

        Vec3 stand = game.stand();
        Vaults.move(player, level, stand.f_82479_, stand.f_82480_, stand.f_82481_, game.standYaw(), 0f);
        player.m_213846_(ChatLine.info().text("Tu as rejoint ").key(type.the)
                .text(". Tes affaires sont gardées et te seront rendues à la fin. ")
                .command("/event leave", false, "Quitter").text(" pour partir.").build());

        // The count includes the newcomer, who is not sent this line.
        for (UUID id : players.keySet()) {
            ServerPlayer other = server.m_6846_().m_11259_(id);
            if (other != null && other != player) {
                other.m_213846_(ChatLine.line("", player.m_36316_().getName(),
                        " rejoint la partie (", String.valueOf(players.size()), " joueurs)."));
            }
        }
        return null;
    }

    public static Component leave(ServerPlayer player) {
        if (!holds(player)) return ChatLine.line("Tu n'es dans aucun ", "mini-jeu", ".");
        remove(player);
        player.m_213846_(ChatLine.line("Tu as quitté ", type.the, ", tes affaires te sont rendues."));
        return null;
    }

    private static void remove(ServerPlayer player) {
        UUID id = player.m_20148_();
        // The player is dropped from the map before being given back. A world change triggered by
        // the give-back then finds no participant, and a second call does nothing.
        if (players.remove(id) == null) return;
        suspend.remove(id);
        // The game only hears of departures while running, not in the lobby or while ending.
        if (state == State.RUNNING && game != null) game.left(id);
        giveBack(player);
    }

    private static void giveBack(ServerPlayer player) {
        if (game != null) game.hideFrom(player);
        Vaults.restore(player);
        player.m_20137_(MiniGame.TAG);
        EventNetwork.onGiveBack(player);
    }

    /** A player who disconnects is dropped from the game, without their vault being restored here. */
    private static void onDisconnect(ServerPlayer player) {
        UUID id = player.m_20148_();
        // The vault stays stored. The intruder sweep restores it if the player is later found in
        // the dimension.
        if (state == State.CLOSED || players.remove(id) == null) return;
        suspend.remove(id);
        if (game != null) {
            game.hideFrom(player);
            if (state == State.RUNNING) game.left(id);
        }
    }

    // ----------------------------------------------------------------------- tick

    private static void tick() {
        if (server == null) return;
        ticks++;
        ServerLevel level = level(server);
        if (level == null) return;

        // Intruders are sent back every second, even with no game open.
        if (ticks % 20 == 0) sendIntrudersHome(level);

        if (state == State.CLOSED) return;

        tickSuspend();
        // Applies in lobby, running and ending alike, and only to participants who are online.
        for (UUID id : players.keySet()) {
            ServerPlayer player = server.m_6846_().m_11259_(id);
            if (player == null) continue;
            player.m_36324_().m_38705_(20);
            player.m_36324_().m_38717_(5f);
            player.m_20095_();
        }

        switch (state) {
            case LOBBY -> tickLobby(level);
            case RUNNING -> {
                game.tick(level);
                if (game.over()) {
                    payout = true;
                    state = State.ENDED;
                    // Ticking goes on during the ending phase. With the default 8 seconds, that is
                    // 160 ticks before closing. A null reason means a normal end is not logged.
                    endTicks = game.endSeconds() * 20;
                }
            }
            case ENDED -> {
                game.tick(level);
                if (--endTicks <= 0) close(null);
            }
            default -> {
            }
        }
    }

    private static void tickLobby(ServerLevel level) {
        boolean built = game.build(level);
        // The counter is decremented before the bar is shown, so 0 never shows. A 600-tick lobby
        // shows "29 s" first, at tick 580.
        if (lobbyTicks > 0) lobbyTicks--;

        if (lobbyTicks % 20 == 0 && lobbyTicks > 0) {
            int seconds = lobbyTicks / 20;
            Component bar = ChatLine.plain().text(type.title + " commence dans ").key(seconds + " s")
                    .text("  " + players.size() + (players.size() > 1 ? " joueurs" : " joueur")).build();
            for (ServerPlayer player : online()) player.m_5661_(bar, true);
        }

        // A finished countdown waits for the arena to be built, so the lobby can outlast its
        // countdown.
        if (lobbyTicks <= 0 && built) {
            // Only online participants count toward the minimum and are handed to start.
            List<ServerPlayer> playing = online();
            if (playing.size() < game.minPlayers()) {
                for (ServerPlayer player : playing) {
                    player.m_213846_(ChatLine.line("Pas assez de joueurs pour ", type.the,
                            ", la partie est annulée."));
                }
                close("not enough players");
                return;
            }
            state = State.RUNNING;
            EvbenoEvents.LOGGER.info("[EvbenoEvents] {} starts with {} players.",
                    type.id(), playing.size());
            game.start(level, playing);
        }
    }

    private static void tickSuspend() {
        if (suspend.isEmpty()) return;
        // The entries are copied so the map can be modified while looping over them. The copied
        // entries are still the map's own, so setValue writes through.
        for (Map.Entry<UUID, Integer> entry : new ArrayList<>(suspend.entrySet())) {
            if (entry.getValue() > 1) {
                entry.setValue(entry.getValue() - 1);
            } else {
                suspend.remove(entry.getKey());
                ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                // Only a player still in the game is suspended.
                if (player != null && players.containsKey(entry.getKey())) {
                    Vaults.suspendAttributes(player);
                }
            }
        }
    }

    /**
     * Anyone in the dimension who is neither a participant nor of permission
     * level 2 gets their vault back when one is waiting, otherwise is sent to
     * the overworld spawn in survival.
     */
    private static void sendIntrudersHome(ServerLevel level) {
        // Copied because moving a player out changes the level's player list during the loop.
        for (ServerPlayer player : new ArrayList<>(level.m_6907_())) {
            if (players.containsKey(player.m_20148_())) continue;
            if (player.m_20310_(2)) continue;
            if (Vaults.exists(player)) {
                // A vault still waiting to be given back.
                Vaults.restore(player);
                continue;
            }
            ServerLevel overworld = server.m_129783_();
            BlockPos spawn = overworld.m_220360_();
            player.m_143403_(GameType.SURVIVAL);
            Vaults.move(player, overworld, spawn.m_123341_() + 0.5, spawn.m_123342_(),
                    spawn.m_123343_() + 0.5, 0f, 0f);
        }
    }

    public static List<ServerPlayer> online() {
        List<ServerPlayer> list = new ArrayList<>();
        if (server == null) return list;
        for (UUID id : players.keySet()) {
            ServerPlayer player = server.m_6846_().m_11259_(id);
            if (player != null) list.add(player);
        }
        return list;
    }

    // --------------------------------------------------------------------- close

    /** Gives everybody back, pays out a finished game and closes; a null reason logs nothing. */
    private static void close(String why) {
        if (why != null) {
            EvbenoEvents.LOGGER.info("[EvbenoEvents] {} closed: {}.",
                    type == null ? "mini-game" : type.id(), why);
        }

        // Only online players are given back here. An offline participant's vault waits for the
        // intruder sweep.
        for (ServerPlayer player : online()) giveBack(player);
        // Paid before the maps are cleared. Names survive the close and are only reset by the next
        // open.
        if (payout && game != null) reward();
        payout = false;
        players.clear();
        suspend.clear();

        ServerLevel level = level(server);
        if (game != null && level != null) game.close(level);
        // The type is kept after close. Status only reads it while a game is open.
        game = null;
        state = State.CLOSED;
    }

    /**
     * Hands out the rewards: participation for everybody ranked, the win for
     * the winners, the podium for the first three when anybody won.
     */
    private static void reward() {
        List<UUID> ranking = game.ranking();
        int winners = game.winners();
        for (int i = 0; i < ranking.size(); i++) {
            UUID id = ranking.get(i);
            // Skips ranked ids that never joined this open. Anyone who joined and later left or
            // disconnected is still paid.
            String name = names.get(id);
            if (name == null) continue;
            int rank = i + 1;

            List<String> lines = new ArrayList<>(resolve(rewards.participation, name, rank));
            // With 5 ranked and 1 winner, the first gets participation, win and podium, the next
            // two get participation and podium, and the rest get participation only. With no
            // winner, everyone gets participation only.
            if (i < winners) lines.addAll(resolve(rewards.win, name, rank));
            if (winners > 0 && i < 3) lines.addAll(resolve(rewards.top, name, rank));
            if (lines.isEmpty()) continue;

            if (sink != null) {
                sink.grant(id, name, lines);
            } else {
                for (String line : lines) {
                    // Without a sink, each line runs as a server console command.
                    server.m_129892_().m_230957_(server.m_129893_().m_81324_(), line);
                }
            }
        }
    }

    private static List<String> resolve(List<String> commands, String name, int rank) {
        List<String> lines = new ArrayList<>();
        if (commands == null) return lines;
        for (String command : commands) {
            // Placeholders are filled first, then one leading slash is removed.
            String line = command.replace("{player}", name).replace("{rank}", String.valueOf(rank));
            lines.add(line.startsWith("/") ? line.substring(1) : line);
        }
        return lines;
    }

    // ------------------------------------------------------------------ commands

    private static int status(CommandContext<CommandSourceStack> context) {
        String line = state == State.CLOSED
                ? "No mini-game is open."
                : String.format(Locale.ROOT, "%s %s, %d players, %s",
                type.id(), state.name().toLowerCase(Locale.ROOT), players.size(),
                game == null ? "" : game.status());
        context.getSource().m_288197_(() -> Component.m_237113_(line), false);
        return 1;
    }
}
