/*
 * After Camera.setup runs, lets several client effects rewrite the camera in a fixed order in
 * which each later step overrides the earlier ones: the generic Cinematic pose, the arena
 * cinematic pose, the dungeon cinematic pose, and last the screen shake, which is added on top of
 * whatever is current. Orientation goes through m_90572_ as yaw and pitch, and position goes
 * through m_90581_. Each cinematic pose also sets f_90560_ to true, though the generic one does so
 * only when its sixth value is positive.
 */
package fr.evbeno.events.mixin;

import fr.evbeno.events.arena.client.ArenaCinematicPlayer;
import fr.evbeno.events.client.fx.Cinematic;
import fr.evbeno.events.client.fx.ScreenFx;
import fr.evbeno.events.dungeon.client.DungeonCinematicPlayer;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraMixin {

    @Shadow public abstract Vec3 m_90583_();
    @Shadow public abstract float m_90590_();
    @Shadow public abstract float m_90589_();
    @Shadow protected abstract void m_90581_(Vec3 pos);
    @Shadow protected abstract void m_90572_(float yaw, float pitch);

    @Shadow private boolean f_90560_;

    @Inject(method = "setup", at = @At("TAIL"))
    private void recraftevents$cinematic(BlockGetter level, Entity entity, boolean thirdPerson,
                                        boolean mirrored, float partialTick, CallbackInfo ci) {
        // Cinematic.pose receives the current values of the three shadowed getters, and null means
        // no generic cinematic. Otherwise indices 0 to 2 are the position, 3 and 4 are yaw and
        // pitch, and 5 is the flag checked below.
        double[] pose = Cinematic.pose(m_90583_(), m_90590_(), m_90589_(), partialTick);
        if (pose != null) {
            m_90572_((float) pose[3], (float) pose[4]);
            m_90581_(new Vec3(pose[0], pose[1], pose[2]));
            // Only a positive sixth element sets f_90560_, and zero or negative leaves it as setup
            // left it.
            if (pose[5] > 0.0) {
                f_90560_ = true;
            }
        }
        ArenaCinematicPlayer.Pose arena = ArenaCinematicPlayer.pose(partialTick);
        if (arena != null) {
            f_90560_ = true;
            m_90572_(arena.yaw(), arena.pitch());
            m_90581_(arena.pos());
        }
        // The entity is null-checked because cameraPose takes it. Whenever controlsCamera() is
        // true, the array returned must hold at least five elements, since indices 0 to 4 are read
        // without a null or length check.
        if (entity != null && DungeonCinematicPlayer.controlsCamera()) {
            double[] d = DungeonCinematicPlayer.cameraPose(entity, partialTick);
            m_90572_((float) d[3], (float) d[4]);
            m_90581_(new Vec3(d[0], d[1], d[2]));
            f_90560_ = true;
        }
        // Shake runs last, so its offsets land on top of any cinematic pose. shake[0] and shake[1]
        // are added to the current yaw and pitch, and shake[2] to shake[4] go to m_82520_ on the
        // current position, while null means no shake.
        float[] shake = ScreenFx.shake(partialTick);
        if (shake != null) {
            m_90572_(m_90590_() + shake[0], m_90589_() + shake[1]);
            m_90581_(m_90583_().m_82520_(shake[2], shake[3], shake[4]));
        }
    }
}
