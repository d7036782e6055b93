// Stand-in for Minecraft 1.20.1's PlayerRenderer (not available here): only the members this mod calls.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/** Draws players: the local one and the server's players the client level shows. */
public class PlayerRenderer extends LivingEntityRenderer<Player, PlayerModel<Player>> {

    private static final ResourceLocation DEFAULT_SKIN = new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");

    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel<>(context.m_174023_(
                new ModelLayerLocation(new ResourceLocation("minecraft", slim ? "player_slim" : "player"), "main")), slim), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(Player player) {
        return DEFAULT_SKIN;
    }
}
