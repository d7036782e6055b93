package fr.evbeno.events.mixin;

import fr.evbeno.events.dungeon.DungeonEvents;
import fr.evbeno.events.raid.Raid;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Explosions in a raid level or the dungeon don't break blocks: the
 * list of affected blocks is cleared before the explosion is finalized,
 * so the blast still damages and pushes entities but leaves the terrain
 * intact.
 */
@Mixin(Explosion.class)
public abstract class RaidExplosionMixin {

    @Shadow
    @Final
    private Level f_46012_;

    @Shadow
    public abstract List<BlockPos> m_46081_();

    /**
     * Runs at HEAD, so the list is emptied before finalizeExplosion reads it and no block is
     * broken.
     */
    @Inject(method = "finalizeExplosion", at = @At("HEAD"))
    private void recraftevents$keepRaidFloor(boolean spawnParticles, CallbackInfo ci) {
        // The dungeon is matched by identity with DungeonEvents.DUNGEON. Either condition alone is
        // enough.
        if (Raid.isRaidLevel(f_46012_) || f_46012_.m_46472_() == DungeonEvents.DUNGEON) {
            m_46081_().clear();
        }
    }
}
