// Stand-in for Minecraft 1.20.1's Minecraft (not available here): only the members this mod calls.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The client. The host makes one ({@code new Minecraft()}), sets it up with {@link #setUp} when
 * the player joins, and each tick calls {@link #tickClient}; each frame {@link #renderFrame}, then
 * draws the HUD on {@link #beginHud()}.
 */
public class Minecraft {

    /** Scaled GUI size (a 1280x720 window at scale 3). */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;

    private static volatile Minecraft instance;

    /** level */
    public ClientLevel f_91073_;
    /** player */
    public LocalPlayer f_91074_;
    /** font */
    public final Font f_91062_ = new Font();
    /** options */
    public final Options f_91066_ = new Options();
    /** gameRenderer */
    public final GameRenderer f_91063_ = new GameRenderer();
    /** particleEngine */
    public final ParticleEngine f_91061_ = new ParticleEngine();
    /** mouseHandler */
    public final MouseHandler f_91067_ = new MouseHandler();

    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager(soundManager);
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final BlockColors blockColors = new BlockColors();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile Thread tickThread;
    private ClientPacketListener connection;
    private Entity cameraEntity;
    private boolean paused;

    /** Makes the client; it becomes the instance, and the current thread its tick thread. */
    public Minecraft() {
        this.tickThread = Thread.currentThread();
        instance = this;
    }

    /** getInstance (null before the client is made) */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** Joins: the connection, the local player and the level it is in. */
    public void setUp(ClientPacketListener connection, LocalPlayer player, ClientLevel level) {
        this.connection = connection;
        this.f_91074_ = player;
        this.cameraEntity = player;
        setLevel(level);
    }

    /** Moves the client to another level (the player changed dimension). */
    public void setLevel(ClientLevel level) {
        this.f_91073_ = level;
        if (connection != null) connection.setLevel(level);
        f_91061_.setLevel(level);
    }

    /** Leaves: no connection, player or level any more. */
    public void clearLevel() {
        this.connection = null;
        this.f_91074_ = null;
        this.cameraEntity = null;
        this.f_91073_ = null;
        f_91061_.setLevel(null);
        soundManager.stopAll();
    }

    /** Runs the task on the tick thread: now when called there, else at the next tick. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == tickThread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** Runs the queued tasks (on the calling thread, which becomes the tick thread). */
    public void runTasks() {
        tickThread = Thread.currentThread();
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /**
     * One client tick (between the client tick events): queued tasks, mouse turning, key input
     * and particles.
     */
    public void tickClient() {
        runTasks();
        followServerPlayer();
        if (paused) return;
        f_91067_.turnPlayer();
        if (f_91074_ != null) f_91074_.f_108618_.tick(f_91074_.m_6144_(), 0.3F);
        if (f_91073_ != null) f_91061_.tick();
    }

    /**
     * The local player follows the server's player: a dimension change moves the client to a
     * level showing the new server level.
     */
    private void followServerPlayer() {
        LocalPlayer player = f_91074_;
        if (player == null || player.serverPlayer() == null) return;
        Level actual = player.serverPlayer().m_9236_();
        if (actual != null && (f_91073_ == null || f_91073_.shown() != actual)) {
            setLevel(new ClientLevel(actual.m_46472_(), actual));
            player.standInSetLevel(f_91073_);
        }
        player.syncFromServer();
    }

    /**
     * One frame of the world: the camera is placed, the fog colour set up and the sky's colour
     * taken, then each entity's renderer, each particle and the hands with their items run (drawing
     * nothing). Returns the pose stack the level events get.
     */
    public PoseStack renderFrame(float partialTick) {
        PoseStack pose = new PoseStack();
        Camera camera = f_91063_.mainCamera();
        Entity viewer = m_91288_();
        if (f_91073_ == null || viewer == null) return pose;
        CameraType view = f_91066_.m_92176_();
        camera.setup(f_91073_, viewer, !view.m_90612_(), view.isMirrored(), partialTick);
        Vec3 cam = camera.m_90583_();
        FogRenderer.setupColor(camera, partialTick, f_91073_, 12, 0f); // render distance 12, nothing darkens the view
        f_91073_.getSkyColor(cam, partialTick);
        for (Entity entity : f_91073_.m_104735_()) {
            // In first person the viewer is not drawn, nor the server's player it follows.
            if ((entity == viewer || viewer instanceof LocalPlayer local && entity == local.serverPlayer()) && !camera.isDetached()) continue;
            Vec3 at = entity.m_20318_(partialTick);
            entityRenderDispatcher.render(entity, at.m_7096_() - cam.m_7096_(), at.m_7098_() - cam.m_7098_(),
                    at.m_7094_() - cam.m_7094_(), entity.m_5675_(partialTick), partialTick, pose,
                    MultiBufferSource.DISCARD, 0xF000F0);
        }
        f_91061_.render(camera, partialTick);
        f_91063_.renderItemInHand(pose, camera, partialTick);
        return pose;
    }

    /** A HUD frame to draw on; end it with {@link GuiGraphics#endFrame()}. */
    public GuiGraphics beginHud() {
        return new GuiGraphics(GUI_WIDTH, GUI_HEIGHT);
    }

    /** isPaused */
    public boolean m_91104_() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** getSoundManager */
    public SoundManager m_91106_() {
        return soundManager;
    }

    /** getMusicManager */
    public MusicManager m_91397_() {
        return musicManager;
    }

    /** getCameraEntity */
    public Entity m_91288_() {
        return cameraEntity != null ? cameraEntity : f_91074_;
    }

    /** setCameraEntity */
    public void setCameraEntity(Entity entity) {
        this.cameraEntity = entity;
    }

    /** getBlockRenderer */
    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    /** getBlockColors */
    public BlockColors m_91298_() {
        return blockColors;
    }

    /** getEntityRenderDispatcher */
    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    /** getConnection (null outside a world) */
    public ClientPacketListener m_91403_() {
        return connection;
    }
}
