// Stand-in for the host that starts the mod (Minecraft 1.20.1 with Forge 47, not available here): the launcher.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import fr.evbeno.events.EvbenoEvents;

import io.netty.buffer.Unpooled;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ServerboundCustomPayloadPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.mixin.MixinClassLoader;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Does what Minecraft with Forge would do around the mod, and no more: constructs it, posts the
 * registration events, starts an in-memory server with its levels, logs in the op player Dev,
 * ticks 20 times a second and runs each line of standard input on the tick thread. {@link #main}
 * first enters {@link MixinClassLoader}, so the mod and the stand-ins run with the mod's mixins applied.
 *
 * <p>Lines are {@code /command ...} (run as the current player) or the host actions a person does
 * with mouse and keys: {@code !wait !join !as !op !hold !tp !use !attack !click !close !entities
 * !block !payload}, and the player's keys {@code !sneak !sprint !jump !look !drop !select !break
 * !quit}. With {@code --client} the client side runs in the same JVM for Dev.</p>
 */
public final class Main {

    private static final IEventBus BUS = MinecraftForge.EVENT_BUS;
    private static final ResourceLocation HANDSHAKE = new ResourceLocation(EvbenoEvents.MOD_ID, "handshake");

    private final boolean client;
    private final MinecraftServer server;
    private ServerPlayer dev;
    private Minecraft minecraft;
    private LocalPlayer localPlayer;
    /** What the server sent Dev during his login, before his client logged in. */
    private final List<Packet<?>> early = new ArrayList<>();
    /** The player whose lines run now: Dev, or the one named by {@code !as}. */
    private ServerPlayer current;

    /**
     * Minecraft's server Main reads launch options, the EULA and the server properties, then
     * starts a dedicated server that ticks on a thread of its own. This one relaunches itself
     * under MixinClassLoader, ticks an in-memory server on the calling thread, and runs the queued
     * input lines between ticks.
     */
    public static void main(String[] args) throws Throwable {
        if (!(Main.class.getClassLoader() instanceof MixinClassLoader)) {
            MixinClassLoader.run(Main.class.getName(), args, List.of(args).contains("--client"));
            return;
        }
        Main host = boot(List.of(args).contains("--client"));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        String end = new String("end of input");
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add(end);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                if (line == end) {
                    host.stop();
                    System.exit(0);
                }
                host.line(line);
            }
            host.tick();
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
        }
    }

    /** Constructs the mod, starts the server and logs Dev in. */
    public static Main boot(boolean client) {
        return new Main(client);
    }

    private Main(boolean client) {
        this.client = client;
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        ModLoader.construct(EvbenoEvents.class);
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        for (MappedRegistry<?> registry : BuiltInRegistries.all()) modBus.post(new net.minecraftforge.registries.RegisterEvent(registry));
        EntityAttributeCreationEvent attributes = new EntityAttributeCreationEvent();
        modBus.post(attributes);
        attributes.getAttributes().forEach(DefaultAttributes::standInPut);
        for (var tab : CreativeModeTabs.standInTabs()) modBus.post(new BuildCreativeModeTabContentsEvent(tab));
        if (client) {
            minecraft = new Minecraft();
            RegisterParticleProvidersEvent particles = new RegisterParticleProvidersEvent();
            modBus.post(particles);
            particles.getSpriteSets().forEach(this::registerParticle);
            EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
            modBus.post(renderers);
            renderers.getRenderers().forEach(this::registerRenderer);
        }

        server = new MinecraftServer(FMLPaths.GAMEDIR.get().resolve("world"));
        // The seed is fixed here. A dedicated server takes level-seed from its properties, or
        // picks one at random when that is empty.
        long seed = 20L;
        server.addLevel(new ServerLevel(server, Level.f_46428_, seed));
        for (ResourceLocation id : dimensions()) {
            server.addLevel(new ServerLevel(server, ResourceKey.m_135785_(Registries.f_256858_, id), seed));
        }
        ServerLifecycleHooks.setCurrentServer(server);
        BUS.post(new ServerStartingEvent(server));
        Commands commands = server.m_129892_();
        BUS.post(new RegisterCommandsEvent(commands.getDispatcher(), commands.selection(), commands.buildContext()));
        BUS.post(new ServerStartedEvent(server));

        dev = join("Dev");
        // Dev gets permission level 4 directly here, where Minecraft takes its operators from the
        // ops list it keeps in the server folder.
        dev.standInSetPermissionLevel(4);
        current = dev;
        if (client) logInClient();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void registerParticle(Object type, Object registration) {
        minecraft.f_91061_.register((net.minecraft.core.particles.ParticleType) type,
                (net.minecraft.client.particle.ParticleEngine.SpriteParticleRegistration) registration);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void registerRenderer(Object type, Object provider) {
        minecraft.m_91290_().register((net.minecraft.world.entity.EntityType) type,
                (net.minecraft.client.renderer.entity.EntityRendererProvider) provider);
    }

    /** The dimensions the mod ships, as data/<ns>/dimension/<name>.json on the class path. */
    private static List<ResourceLocation> dimensions() {
        List<ResourceLocation> ids = new ArrayList<>();
        try {
            Enumeration<URL> roots = Main.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URI uri = roots.nextElement().toURI();
                FileSystem jar = "jar".equals(uri.getScheme()) ? FileSystems.newFileSystem(uri, Map.of()) : null;
                Path data = jar != null ? jar.getPath("data") : Path.of(uri);
                try (Stream<Path> files = Files.walk(data, 3)) {
                    files.filter(f -> f.getNameCount() >= 3 && f.getParent().getFileName().toString().equals("dimension")
                                    && f.getFileName().toString().endsWith(".json"))
                            .sorted()
                            .forEach(f -> ids.add(new ResourceLocation(
                                    f.getParent().getParent().getFileName().toString(),
                                    f.getFileName().toString().replace(".json", ""))));
                }
                if (jar != null) jar.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot list the dimensions", e);
        }
        return ids;
    }

    private ServerPlayer join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), new GameProfile(id, name));
        // Every player who joins starts at 0.5, 64, 0.5 in the overworld. In Minecraft, a player
        // starts at the saved position, or near the world spawn the first time.
        player.m_6034_(0.5, 64, 0.5);
        // Dev's client is connected before the login event: what the server sends him then reaches
        // it after its LoggingIn.
        if (client && name.equals("Dev")) {
            player.f_8906_ = new ServerGamePacketListenerImpl(server, player);
            player.f_8906_.standInClient = early::add;
        }
        server.m_6846_().join(player);
        return player;
    }

    /** The local client logs out: its level is gone. */
    private void logOutClient() {
        BUS.post(new ClientPlayerNetworkEvent.LoggingOut(localPlayer));
        minecraft.clearLevel();
    }

    /** The local client for Dev: its level mirrors Dev's, and payloads sent to Dev reach it. */
    private void logInClient() {
        ClientPacketListener connection = new ClientPacketListener(packet -> {
            if (packet instanceof ServerboundCustomPayloadPacket payload) dev.f_8906_.m_7423_(payload);
        });
        ClientLevel level = new ClientLevel(dev.m_9236_().m_46472_(), dev.m_9236_());
        localPlayer = new LocalPlayer(minecraft, level, dev.m_36316_(), connection);
        localPlayer.follow(dev);
        minecraft.setUp(connection, localPlayer, level);
        dev.f_8906_.standInClient = packet -> {
            if (packet instanceof ClientboundCustomPayloadPacket payload) {
                minecraft.execute(() -> net.minecraftforge.network.NetworkRegistry.receiveOnClient(payload.m_132042_(), payload.m_132045_()));
            } else if (packet instanceof ClientboundLevelParticlesPacket particles) {
                minecraft.execute(() -> connection.handleParticles(particles));
            }
        };
        BUS.post(new ClientPlayerNetworkEvent.LoggingIn(localPlayer));
        early.forEach(dev.f_8906_.standInClient);
        early.clear();
    }

    /** One tick of the server, and with --client one client tick and one frame. */
    public void tick() {
        BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        server.tick();
        BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        if (!client) return;
        BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        minecraft.tickClient();
        BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        if (minecraft.f_91073_ == null) return;
        // Unlike the game's renderer, which takes each entity's own light and the frame's partial
        // tick, this one draws every other entity at partial tick 0 with the packed light
        // 0xF000F0, which is full brightness. It draws into MultiBufferSource.DISCARD.
        PoseStack pose = minecraft.renderFrame(0f);
        MultiBufferSource buffers = MultiBufferSource.DISCARD;
        for (Entity entity : minecraft.f_91073_.m_104735_()) {
            if (entity == localPlayer || entity == dev) continue;
            if (entity instanceof Player player && (Object) minecraft.m_91290_().m_114382_(player) instanceof PlayerRenderer renderer
                    && BUS.post(new RenderPlayerEvent.Pre(player, renderer, 0f, pose, buffers, 0xF000F0))) continue;
            minecraft.m_91290_().render(entity, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    entity.m_146908_(), 0f, pose, buffers, 0xF000F0);
            BUS.post(new RenderNameTagEvent(entity, entity.m_5446_()));
        }
        BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_WEATHER, pose, minecraft.f_91063_.mainCamera(), 0f));
        GuiGraphics hud = minecraft.beginHud();
        BUS.post(new RenderGuiEvent.Post(hud, 0f));
        hud.endFrame();
    }

    /** Runs one input line: a command, or a host action. */
    public void line(String line) {
        String text = line.strip();
        if (text.isEmpty() || text.startsWith("#")) return;
        if (!server.m_6846_().m_11314_().contains(current) && !text.matches("!(wait|join|as|quit|payload)\\b.*")) {
            System.out.println("[host] " + current.m_36316_().getName() + " is not logged in");
            return;
        }
        try {
            if (text.startsWith("/")) {
                server.m_129892_().m_230957_(new CommandSourceStack(current), text);
            } else if (text.startsWith("!")) {
                action(text.substring(1).split("\\s+"), text);
            } else {
                System.out.println("[host] unknown input: " + text);
            }
        } catch (RuntimeException e) {
            System.out.println("[host] " + text + " failed: " + e);
            e.printStackTrace(System.out);
        }
    }

    private void action(String[] a, String text) {
        ServerPlayer p = current;
        switch (a[0]) {
            case "wait" -> {
                for (int i = Integer.parseInt(a[1]); i > 0; i--) tick();
            }
            case "join" -> {
                if (server.m_6846_().m_11255_(a[1]) != null) return;
                ServerPlayer joined = join(a[1]);
                // Dev back: his client logs in again.
                if (joined.m_20148_().equals(dev.m_20148_())) {
                    if (current == dev) current = joined;
                    dev = joined;
                    if (client) logInClient();
                }
            }
            case "quit" -> {
                ServerPlayer gone = a.length > 1 ? online(a[1]) : p;
                if (gone == null) return;
                if (gone == dev && client) logOutClient();
                server.m_6846_().m_11286_(gone);
            }
            case "as" -> {
                ServerPlayer other = online(a[1]);
                if (other == null) return;
                current = other;
                try {
                    line(text.substring(text.indexOf(a[1]) + a[1].length()));
                } finally {
                    current = p;
                }
            }
            case "op" -> p.standInSetPermissionLevel(Integer.parseInt(a[1]));
            case "hold" -> {
                var item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(a[1]));
                p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item, a.length > 2 ? Integer.parseInt(a[2]) : 1));
            }
            case "tp" -> {
                ServerLevel level = a.length > 4
                        ? server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(a[4])))
                        : (ServerLevel) p.m_9236_();
                if (level == null) {
                    System.out.println("[host] no dimension " + a[4]);
                    return;
                }
                p.m_8999_(level, Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]), p.m_146908_(), p.m_146909_());
            }
            case "use" -> use(p, a);
            case "attack" -> {
                // A spectator hits nothing.
                Entity target = p.m_5833_() ? null : entity(p, a[1]);
                if (target != null && !BUS.post(new AttackEntityEvent(p, target))) {
                    // The hit is checked for a critical (not a vanilla one: the player stands still); one deals 1.5 times.
                    net.minecraftforge.event.entity.player.CriticalHitEvent crit =
                            new net.minecraftforge.event.entity.player.CriticalHitEvent(p, target, false);
                    BUS.post(crit);
                    float damage = (float) p.m_21133_(Attributes.f_22281_);
                    // The damage is the attack-damage attribute alone. Minecraft's attack also
                    // scales it by attack strength, adds enchantment damage, and applies knockback
                    // and sweeping. The critical factor is a fixed 1.5 rather than the modifier a
                    // listener may set on the CriticalHitEvent.
                    target.m_6469_(p.m_269291_().m_269075_(p), crit.getResult() == Event.Result.ALLOW ? damage * 1.5f : damage);
                }
            }
            case "click" -> p.f_36096_.m_150399_(Integer.parseInt(a[1]), 0, ClickType.PICKUP, p);
            case "close" -> p.m_6915_();
            case "entities" -> {
                double radius = a.length > 1 ? Double.parseDouble(a[1]) : 32;
                for (Entity e : p.m_9236_().standInEntities()) {
                    if (e != p && e.m_20182_().m_82554_(p.m_20182_()) <= radius) {
                        System.out.printf("[host] entity %d %s \"%s\" at %.1f %.1f %.1f%s%n", e.m_19879_(),
                                BuiltInRegistries.f_256780_.m_7981_(e.m_6095_()), e.m_7755_().getString(),
                                e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_19880_().isEmpty() ? "" : " tags " + e.m_19880_());
                    }
                }
            }
            case "block" -> {
                BlockPos pos = new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
                System.out.println("[host] block " + a[1] + " " + a[2] + " " + a[3] + " " + p.m_9236_().m_8055_(pos));
            }
            case "payload" -> {
                ServerPlayer sender = online(a[1]);
                if (sender == null) return;
                FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
                String[] parts = text.split("\\s+", 4);
                buf.m_130070_(parts.length > 3 ? parts[3] : "");
                sender.f_8906_.m_7423_(new ServerboundCustomPayloadPacket(new ResourceLocation(a[2]), buf));
            }
            case "sneak" -> {
                boolean on = "on".equals(a[1]);
                p.m_20260_(on);
                p.m_20124_(on ? Pose.CROUCHING : Pose.STANDING);
                p.m_6210_();
            }
            case "sprint" -> p.m_6858_("on".equals(a[1]));
            // This only awards the jump statistic. The player gets no upward motion and no
            // exhaustion, unlike a jump in Minecraft.
            case "jump" -> p.m_36220_(Stats.f_12926_);
            case "look" -> {
                p.m_146922_(Float.parseFloat(a[1]));
                p.m_146926_(Float.parseFloat(a[2]));
                p.m_5616_(p.m_146908_());
            }
            case "drop" -> {
                // The Q key: one item of the held stack, thrown by the player.
                ItemStack held = p.m_150109_().m_36056_();
                if (!held.m_41619_()) p.drop(held.m_41620_(1), false, true);
            }
            case "select" -> {
                int slot = Integer.parseInt(a[1]);
                if (slot >= 0 && slot < 9) p.m_150109_().f_35977_ = slot;
                else System.out.println("[host] the hotbar slots are 0 to 8");
            }
            case "break" -> breakBlock(p, new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])));
            default -> System.out.println("[host] unknown action: !" + a[0]);
        }
    }

    /**
     * A left click held on a block: Forge's BreakEvent is posted (already cancelled for a player
     * who may not break blocks: adventure or spectator mode) and the block goes unless cancelled.
     */
    private void breakBlock(ServerPlayer p, BlockPos pos) {
        Level level = p.m_9236_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) return;
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, state, p);
        event.setCanceled(p.m_5833_() || p.f_8941_.m_9290_() == GameType.ADVENTURE);
        // The block goes at once, with no mining time. The held tool is neither checked nor
        // damaged, and the drop flag is simply !p.m_7500_(). In Minecraft, breaking takes time and
        // the tool decides what drops.
        if (BUS.post(event)) System.out.println("[host] the block stays: " + state);
        else level.m_46961_(pos, !p.m_7500_());
    }

    /** The player of that name who is logged in, or null (said). */
    private ServerPlayer online(String name) {
        ServerPlayer player = server.m_6846_().m_11255_(name);
        if (player == null) System.out.println("[host] no player " + name);
        return player;
    }

    /** Right click: the air, a block, or an entity, with what the player holds. */
    private void use(ServerPlayer p, String[] a) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        ItemStack stack = p.m_21120_(hand);
        Level level = p.m_9236_();
        if (a.length == 1) {
            PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(p, hand);
            // The stack that m_7203_ hands back is not put into the hand, as Minecraft does. Item
            // cooldowns are not checked either.
            if (!BUS.post(event)) stack.m_41720_().m_7203_(level, p, hand);
        } else if ("entity".equals(a[1])) {
            Entity target = entity(p, a[2]);
            if (target == null) return;
            // No PlayerInteractEvent.EntityInteract is posted before the entity's own use, unlike
            // Forge.
            InteractionResult result = target.m_6096_(p, hand);
            if (!result.m_19077_() && target instanceof net.minecraft.world.entity.LivingEntity living) {
                stack.m_41720_().m_6880_(stack, p, living, hand);
            }
        } else {
            BlockPos pos = new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
            BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
            PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(p, hand, pos, hit);
            // Sneaking does not skip the block's own use here. In Minecraft, a sneaking player
            // holding an item goes straight to the item. The click always hits the top face at the
            // block's centre.
            if (!BUS.post(event) && !level.m_8055_(pos).m_60734_().standInUse(level.m_8055_(pos), level, pos, p).m_19077_()) {
                stack.m_41720_().m_6225_(new UseOnContext(p, hand, hit));
            }
        }
    }

    private Entity entity(ServerPlayer p, String id) {
        Entity target = p.m_9236_().m_6815_(Integer.parseInt(id));
        if (target == null) System.out.println("[host] no entity " + id);
        return target;
    }

    /** End of input: the server stops. */
    public void stop() {
        if (client && minecraft.f_91073_ != null) logOutClient();
        BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer player : new ArrayList<>(server.m_6846_().m_11314_())) server.m_6846_().m_11286_(player);
        server.stop();
        BUS.post(new ServerStoppedEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
    }

    public MinecraftServer server() {
        return server;
    }
}
