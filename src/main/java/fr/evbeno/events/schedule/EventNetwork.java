package fr.evbeno.events.schedule;

import com.google.gson.Gson;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.auto.JsonFile;
import fr.evbeno.events.platform.FabricLoader;
import fr.evbeno.events.platform.ServerPlayNetworking;
import fr.evbeno.events.text.ChatLine;

import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Ce qui relie les serveurs du reseau: le dossier partage, les annonces d'event, les joueurs en
 * ligne et les envois d'un serveur a l'autre par le proxy.
 *
 * <p>Sans dossier partage, chaque serveur est seul: tout reste dans un dossier local sous la
 * config, et ce serveur mene ses propres events.</p>
 */
public final class EventNetwork {

    /** An event as every server of the network sees it. */
    public static final class Announce {
        public String id;
        /** The EventType enum name. */
        public String type;
        /** LOBBY, RUNNING, DONE or CANCELLED. */
        public String state;
        /** Epoch millis of the start. */
        public long startsAt;
        /** The self() of the server that opened it. */
        public String host;

        public EventType type() {
            return EventType.parse(type);
        }
    }

    /** A server a reward can be sent to: its folder key and its display name. */
    public record Target(String key, String name) {
    }

    /** Players online on one server, as it last wrote them. */
    private static final class Online {
        int count;
    }

    /** Where a player came from before the proxy sent him to another server. */
    private static final class Visit {
        String home;
        String away;
    }

    private static final Gson GSON = new Gson();
    /** The proxy's plugin channel, and its transfer message. */
    private static final ResourceLocation PROXY = new ResourceLocation("bungeecord", "main");
    /**
     * Each server rewrites its announce every 400 ticks and its online count every 100, so files
     * untouched for a minute belong to a server that is gone.
     */
    private static final long FRESH_MS = 60_000L;

    private static MinecraftServer server;
    private static ScheduleConfig config = ScheduleConfig.defaults();
    private static Announce live;
    private static int othersOnline;
    /** Reminders already sent, as "date time minutes". */
    private static final Set<String> reminded = new HashSet<>();
    private static int ticks;

    private EventNetwork() {
    }

    // --- lifecycle -------------------------------------------------------------

    public static void start(MinecraftServer started, ScheduleConfig loaded) {
        server = started;
        configure(loaded);
        ticks = 0;
        reminded.clear();
        refresh();
        EvbenoEvents.LOGGER.info("[EvbenoEvents] Network: {} (host {}), {} folder {}.",
                self(), config.hostServer, shared() ? "shared" : "local", root());
    }

    public static void configure(ScheduleConfig loaded) {
        config = loaded;
        // A reload may point at another folder: read it now rather than on the next pass.
        if (server != null) {
            refresh();
        }
    }

    public static void stop() {
        // Nobody is online here any more.
        if (server != null) {
            write(root().resolve("online").resolve(self() + ".json"), new Online());
        }
        server = null;
        live = null;
        othersOnline = 0;
    }

    /** Reads what the other servers published, and sends the reminders. */
    public static void tick() {
        if (server == null || ++ticks % 100 != 0) {
            return;
        }
        Online online = new Online();
        online.count = server.m_6846_().m_11314_().size();
        write(root().resolve("online").resolve(self() + ".json"), online);
        refresh();
        remind();
    }

    /** Tells a joining player about the event open on the network. */
    public static void onJoin(ServerPlayer player) {
        Announce announce = live();
        EventType type = announce == null ? null : announce.type();
        if (type == null || !"LOBBY".equals(announce.state)) {
            return;
        }
        long left = Math.max(0, announce.startsAt - System.currentTimeMillis());
        player.m_213846_(ChatLine.info().key(EventPanel.cap(type.title)).text(" est ouvert, départ dans ")
                .key(EventPanel.minutes(left)).text(". ")
                .click("[Rejoindre]", type.joinCommand(), "Rejoindre " + type.the).build());
    }

    // --- roles -----------------------------------------------------------------

    /** This server's id: thisServer, or the host's when left blank (a lone server). */
    public static String self() {
        return config.thisServer == null || config.thisServer.isBlank() ? config.hostServer : config.thisServer;
    }

    public static boolean isHost() {
        return self().equalsIgnoreCase(config.hostServer);
    }

    /** Opens events: the host, or any server alone without a shared folder. */
    public static boolean drives() {
        return isHost() || !shared();
    }

    /**
     * On the network, a server that is not among the reward servers never delivers rewards. A lone
     * server delivers its own: every claim goes to its folder.
     */
    public static boolean isLobby() {
        return shared() && targets().stream().noneMatch(t -> t.key().equalsIgnoreCase(self()));
    }

    public static List<Target> targets() {
        List<Target> targets = new ArrayList<>();
        if (config.servers != null) {
            for (ScheduleConfig.Server s : config.servers) {
                if (s != null && s.id != null) {
                    targets.add(new Target(s.id, s.display == null ? s.id : s.display));
                }
            }
        }
        return targets;
    }

    // --- the shared folder -----------------------------------------------------

    public static boolean shared() {
        return config.sharedDir != null && !config.sharedDir.isBlank() && Files.isDirectory(Path.of(config.sharedDir));
    }

    /** The shared folder when in use, else a local one under the config folder. */
    public static Path root() {
        return shared() ? Path.of(config.sharedDir)
                : FabricLoader.getInstance().getConfigDir().resolve("recraftevents").resolve("network");
    }

    /** The JSON object in the file, or null when it is missing or unreadable. */
    public static <T> T read(Path file, Class<T> type) {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static void write(Path file, Object value) {
        JsonFile.save(file, value);
    }

    /** Claims the file by moving it; false when another server took it first. */
    public static boolean move(Path from, Path to) {
        try {
            Files.createDirectories(to.getParent());
            // A rename is atomic: of two servers moving the same file, only one finds it.
            Files.move(from, to, StandardCopyOption.ATOMIC_MOVE);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // --- announcements ---------------------------------------------------------

    public static void publish(Announce announce) {
        write(root().resolve("announces").resolve(announce.host + ".json"), announce);
        refresh();
    }

    /** The event open or running somewhere on the network, or null. */
    public static Announce live() {
        return live;
    }

    /** Players online here and on the other servers. */
    public static int online() {
        return (server == null ? 0 : server.m_6846_().m_11314_().size()) + othersOnline;
    }

    private static void refresh() {
        Announce found = null;
        for (Path file : fresh(root().resolve("announces"))) {
            Announce a = read(file, Announce.class);
            if (a != null && a.type() != null && ("LOBBY".equals(a.state) || "RUNNING".equals(a.state))
                    && (found == null || a.startsAt > found.startsAt)) {
                found = a;
            }
        }
        Announce was = live;
        live = found;
        // A new event: the players here get the line of those who join later.
        if (found != null && (was == null || !found.id.equals(was.id))) {
            server.m_6846_().m_11314_().forEach(EventNetwork::onJoin);
        }
        int others = 0;
        for (Path file : fresh(root().resolve("online"))) {
            Online o = read(file, Online.class);
            if (o != null && !file.getFileName().toString().equalsIgnoreCase(self() + ".json")) {
                others += o.count;
            }
        }
        othersOnline = others;
    }

    private static List<Path> fresh(Path dir) {
        long now = System.currentTimeMillis();
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(f -> f.toString().endsWith(".json")).filter(f -> {
                try {
                    return now - Files.getLastModifiedTime(f).toMillis() < FRESH_MS;
                } catch (IOException e) {
                    return false;
                }
            }).toList();
        } catch (IOException e) {
            return List.of();
        }
    }

    /** Tells this server's players, reminders minutes ahead, of each coming event. */
    private static void remind() {
        if (config.reminders == null) {
            return;
        }
        // Today and tomorrow, so a reminder may fall on the day before its event.
        for (EventSchedule.Upcoming u : EventSchedule.upcoming(2)) {
            LocalTime time = Planning.parseTime(u.time());
            if (u.type() == null || time == null) {
                continue;
            }
            long minutes = Math.round(Duration.between(ZonedDateTime.now(EventSchedule.zone()).toLocalDateTime(),
                    LocalDateTime.of(u.date(), time)).toSeconds() / 60.0);
            for (Integer r : config.reminders) {
                if (r != null && minutes == r && reminded.add(u.date() + " " + u.time() + " " + r)) {
                    // The article ends with its space: "Une défense".
                    Component line = ChatLine.info().key(EventPanel.cap(u.type().article + u.type().title))
                            .text(" commence dans ").key(EventPanel.minutes(r * 60_000L)).text(".").build();
                    for (ServerPlayer player : server.m_6846_().m_11314_()) {
                        player.m_213846_(line);
                    }
                }
            }
        }
    }

    // --- moving players --------------------------------------------------------

    /** A raid (or a defense) open on another server. */
    public static boolean hostedElsewhere(boolean defense) {
        EventType type = live == null ? null : live.type();
        return type != null && !type.game && type.defense == defense && !self().equalsIgnoreCase(live.host);
    }

    public static boolean gameHostedElsewhere() {
        EventType type = live == null ? null : live.type();
        return type != null && type.game && !self().equalsIgnoreCase(live.host);
    }

    /** Sends the player to the server hosting the live event; null once sent, else why not. */
    public static Component travel(ServerPlayer player) {
        if (live == null || self().equalsIgnoreCase(live.host)) {
            return ChatLine.line("Aucun ", "event", " ouvert sur un autre serveur.");
        }
        Visit visit = new Visit();
        visit.home = self();
        visit.away = live.host;
        write(root().resolve("visitors").resolve(player.m_20148_() + ".json"), visit);
        player.m_213846_(ChatLine.line("Direction ", name(live.host), ", où se tient l'event."));
        connect(player, live.host);
        return null;
    }

    /** A visitor whose belongings were handed back goes home. */
    public static void onGiveBack(ServerPlayer player) {
        Path file = root().resolve("visitors").resolve(player.m_20148_() + ".json");
        Visit visit = read(file, Visit.class);
        if (visit == null) {
            return;
        }
        try {
            Files.deleteIfExists(file);
        } catch (IOException e) {
            EvbenoEvents.LOGGER.warn("[EvbenoEvents] {} could not be deleted.", file);
        }
        // Only from the server he was sent to: elsewhere the visit is an old one, and he stays.
        if (visit.home != null && self().equalsIgnoreCase(visit.away)) {
            player.m_213846_(ChatLine.line("Retour sur ", name(visit.home), "."));
            connect(player, visit.home);
        }
    }

    /** A server's display name from servers, else its id. */
    private static String name(String id) {
        return targets().stream().filter(t -> t.key().equalsIgnoreCase(id)).map(Target::name).findFirst().orElse(id);
    }

    /** The proxy's transfer message: "Connect" then the server name, each as a Java UTF string. */
    private static void connect(ServerPlayer player, String target) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeUTF("Connect");
            out.writeUTF(target);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ServerPlayNetworking.send(player, PROXY, new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes.toByteArray())));
    }
}
