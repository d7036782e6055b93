/*
 * A GeckoLib-animated held item that sets or clears a DisguiseManager disguise for the server-side
 * player. Its three use entry points (on a block, on a living entity, and in the air) do nothing
 * on the client and send crouching players to unmorph. Otherwise, when takes allows the target
 * kind, they build a Disguise through DisguiseFactory and hand it to wear. wear, unmorph and
 * refuse all finish the same way: they trigger a named animation on the stack, send an effect
 * packet and a sound unless discreet, and show a message on the action bar through tell. Air use
 * picks its target with sight.
 */
package fr.evbeno.events.item;

import fr.evbeno.events.client.MorpherRenderer;
import fr.evbeno.events.disguise.Disguise;
import fr.evbeno.events.disguise.DisguiseFactory;
import fr.evbeno.events.disguise.DisguiseManager;
import fr.evbeno.events.disguise.Disguises;
import fr.evbeno.events.network.MorphFxS2C;
import fr.evbeno.events.network.Net;
import fr.evbeno.events.text.ChatLine;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.SingletonGeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Disguises the holder as a block or a creature.
 *
 * <p>Right click a block or a creature to wear it, or right click the air to wear what is in sight within
 * {@link #RANGE} blocks. Crouch and right click to drop the disguise. What a morpher accepts is set by its
 * {@link Takes}, and a {@link #discreet} morpher sends no effects and plays no sounds.
 */
public class MorpherItem extends Item implements GeoItem {
    /** Reach of the sight ray, in blocks. */
    public static final double RANGE = 100.0d;

    /**
     * Name shared by registerControllers and play; triggerAnim finds the controller by this
     * string.
     */
    public static final String CONTROLLER = "morpher";

    /** What a morpher can be used on. */
    public enum Takes {
        /**
         * Each mode carries two RGB colours that effect puts into the MorphFxS2C packet.
         */
        BLOCKS(0xFF9A2E, 0xFFE2A8),
        CREATURES(0x3DFF7A, 0xC8FFD8),
        ANYTHING(0xB05CFF, 0xFFC94A);

        /** Colours sent along with the morph effect. */
        public final int primary;

        public final int secondary;

        Takes(int primary, int secondary) {
            this.primary = primary;
            this.secondary = secondary;
        }

        /**
         * ANYTHING passes both checks, BLOCKS passes only this one and CREATURES passes only
         * creatures().
         */
        boolean blocks() {
            return this != CREATURES;
        }

        boolean creatures() {
            return this != BLOCKS;
        }
    }

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.morpher.idle");
    private static final RawAnimation FIRE = RawAnimation.begin().thenPlay("animation.morpher.fire");
    private static final RawAnimation UNMORPH = RawAnimation.begin().thenPlay("animation.morpher.unmorph");
    private static final RawAnimation DENY = RawAnimation.begin().thenPlay("animation.morpher.deny");

    /** Transition length of the animation controller, in ticks. */
    private static final int BLEND_TICKS = 2;

    /**
     * One cache per item instance, shared by every stack of that item; play tells stacks apart by
     * the id from GeoItem.getOrAssignId.
     */
    private final AnimatableInstanceCache animations = GeckoLibUtil.createInstanceCache(this);

    private final Takes takes;

    /** Admin morphers: no effect packets and no sounds, only the animation and the action bar message. */
    private final boolean discreet;

    public MorpherItem(Item.Properties properties, Takes takes) {
        this(properties, takes, false);
    }

    public MorpherItem(Item.Properties properties, Takes takes, boolean discreet) {
        super(properties);
        this.takes = takes;
        this.discreet = discreet;
        // Registers the item as a synced singleton animatable so that the server-side triggerAnim
        // calls in play are sent to clients.
        SingletonGeoAnimatable.registerSyncedAnimatable(this);
    }

    public Takes takes() {
        return takes;
    }

    /**
     * Use on a block. The client side returns SUCCESS and does nothing more, because the server
     * does the work. Crouching unmorphs even with a CREATURES morpher. A morpher that does not
     * take blocks returns PASS so that other handling can run.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        if (player == null)
            return InteractionResult.PASS;
        if (context.m_43725_().f_46443_)
            return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer server) {
            if (player.m_6144_())
                return unmorph(server, context.m_43722_());
            if (!takes.blocks())
                return InteractionResult.PASS;
            BlockPos pos = context.m_8083_();
            return wearBlock(server, context.m_43722_(), context.m_43725_().m_8055_(pos), context.m_43720_());
        }
        return InteractionResult.PASS;
    }

    /**
     * Use on a living entity, in the same order as block use: the client returns early, crouching
     * unmorphs first, then takes.creatures() decides. Players get past this gate and are refused
     * later in wearCreature.
     */
    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (player.m_9236_().f_46443_)
            return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer server) {
            if (player.m_6144_())
                return unmorph(server, stack);
            if (!takes.creatures())
                return InteractionResult.PASS;
            return wearCreature(server, stack, target);
        }
        return InteractionResult.PASS;
    }

    /**
     * Use in the air: with no clicked target, it aims with sight. The hit's kind and the morpher's
     * mode must both match. A CREATURES morpher looking at a block, or a BLOCKS morpher looking at
     * a creature, falls through to the refusal.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        if (level.f_46443_)
            return InteractionResultHolder.m_19090_(held);
        if (player instanceof ServerPlayer server) {
            if (player.m_6144_()) {
                unmorph(server, held);
                return InteractionResultHolder.m_19096_(held);
            }
            HitResult sighted = sight(server);
            if (sighted instanceof EntityHitResult onCreature && takes.creatures()) {
                wearCreature(server, held, onCreature.m_82443_());
            } else if (sighted instanceof BlockHitResult onBlock && takes.blocks()
                    && sighted.m_6662_() != HitResult.Type.MISS) {
                wearBlock(server, held, level.m_8055_(onBlock.m_82425_()), onBlock.m_82450_());
            } else {
                refuse(server, held, ChatLine.line("", "Nothing", " in sight to wear."));
            }
            return InteractionResultHolder.m_19096_(held);
        }
        return InteractionResultHolder.m_19098_(held);
    }

    /**
     * What the player looks at within {@link #RANGE}: the first living, non-spectator entity in front of the
     * first block hit, otherwise that block hit.
     */
    private HitResult sight(ServerPlayer player) {
        Vec3 eye = player.m_20299_(1.0f);
        Vec3 look = player.m_20252_(1.0f);
        // The ray ends RANGE blocks along the look direction, 100 blocks ahead of the eye.
        Vec3 end = eye.m_82549_(look.m_82490_(RANGE));
        BlockHitResult blocks = player.m_9236_()
                .m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // Entities count only up to the block hit, compared as a squared distance. A wall 10
        // blocks away gives 100, so a creature behind it is ignored. With no block hit, the full
        // 100 × 100 = 10000 applies.
        double reachSquared = blocks.m_6662_() == HitResult.Type.MISS ? RANGE * RANGE : blocks.m_82450_().m_82557_(eye);
        // The search box is the player's box stretched along the whole ray and grown by one block
        // on every side. ProjectileUtil then keeps only candidates that the ray segment actually
        // meets.
        AABB swept = player.m_20191_().m_82369_(look.m_82490_(RANGE)).m_82400_(1.0d);
        EntityHitResult creatures = ProjectileUtil.m_37287_(player, eye, end, swept, candidate -> candidate instanceof LivingEntity && !candidate.m_5833_(), reachSquared);
        // An entity wins whenever one is found, since the search already stopped at the block hit.
        return creatures != null ? creatures : blocks;
    }

    private InteractionResult wearBlock(ServerPlayer player, ItemStack stack, BlockState state, Vec3 hit) {
        // Blocks that DisguiseFactory cannot draw are refused before any disguise is built.
        if (!DisguiseFactory.isDrawable(state))
            return refuse(player, stack, ChatLine.line("", "That block", " has no model to wear."));
        return wear(player, stack, DisguiseFactory.ofBlock(state, true, true, true, true),
                state.m_60734_().m_49954_().getString(), hit);
    }

    private InteractionResult wearCreature(ServerPlayer player, ItemStack stack, Entity target) {
        // Players are refused even by an ANYTHING morpher.
        if (target instanceof Player)
            return refuse(player, stack, ChatLine.line("", "A player", " cannot be worn."));
        // The effect aims at the centre of the target's box, since an entity use gives no clicked
        // point.
        Vec3 hit = target.m_20191_().m_82399_();
        return wear(player, stack, DisguiseFactory.copyOf(target, true, true, true, false),
                target.m_7755_().getString(), hit);
    }

    private InteractionResult wear(ServerPlayer player, ItemStack stack, Disguise disguise, String what, Vec3 hit) {
        // Only disguises that match the hitbox need room, and Disguises.fits judges that for the
        // player. A refusal here leaves any current disguise untouched, because refuse never calls
        // DisguiseManager.
        if (disguise.matchHitbox() && !Disguises.fits(player, disguise))
            return refuse(player, stack, ChatLine.line("Not enough ", "room", " here to be that."));
        // Animation, effect and message follow only once the disguise is set. Every failure above
        // goes through refuse instead.
        DisguiseManager.set(player, disguise);
        play(player, stack, "fire");
        effect(player, MorphFxS2C.Kind.MORPH, hit, SoundEvents.f_12049_, 1.35f);
        return tell(player, ChatLine.line("You are now ", what, "."));
    }

    private InteractionResult unmorph(ServerPlayer player, ItemStack stack) {
        // clear reports whether a disguise was removed. With none to remove, the player gets the
        // deny animation, effect and a message instead.
        boolean had = DisguiseManager.clear(player);
        play(player, stack, had ? "unmorph" : "deny");
        if (had)
            effect(player, MorphFxS2C.Kind.UNMORPH, player.m_20182_(), SoundEvents.f_12052_, 0.9f);
        else
            effect(player, MorphFxS2C.Kind.DENY, player.m_20182_(), SoundEvents.f_11797_, 1.6f);
        return tell(player, had ? ChatLine.line("You are ", "yourself", " again.") : ChatLine.line("You already were ", "yourself", "."));
    }

    private InteractionResult refuse(ServerPlayer player, ItemStack stack, Component why) {
        play(player, stack, "deny");
        effect(player, MorphFxS2C.Kind.DENY, player.m_20182_(), SoundEvents.f_11797_, 1.6f);
        return tell(player, why);
    }

    /**
     * The message goes to the action bar (true). CONSUME is returned for every handled server-side
     * use, whether it succeeded or was refused.
     */
    private static InteractionResult tell(ServerPlayer player, Component message) {
        player.m_5661_(message, true);
        return InteractionResult.CONSUME;
    }

    private void play(ServerPlayer player, ItemStack stack, String animation) {
        // Triggers only on a server level. getOrAssignId gives the stack its animation id,
        // assigning one the first time.
        if (player.m_9236_() instanceof ServerLevel level)
            triggerAnim(player, GeoItem.getOrAssignId(stack, level), CONTROLLER, animation);
    }

    /**
     * Sends the morph effect to the player and everyone tracking them, and plays the sound at the player.
     * A {@link #discreet} morpher does neither.
     */
    private void effect(ServerPlayer player, MorphFxS2C.Kind kind, Vec3 target, SoundEvent sound, float pitch) {
        if (discreet)
            return;
        // The packet carries the user's entity id, the target point and the mode's two colours.
        // Passing a null player to the sound call lets everyone nearby hear it, the user included.
        Net.toTrackingAndSelf(player, new MorphFxS2C(kind, player.m_19879_(), target, takes.primary, takes.secondary));
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), sound, SoundSource.PLAYERS, 0.8f, pitch);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Loops IDLE by default with a BLEND_TICKS transition. The three triggerable names must
        // match the strings passed to play, or nothing plays.
        controllers.add(new AnimationController<>(this, CONTROLLER, BLEND_TICKS, state -> state.setAndContinue(IDLE))
                .triggerableAnim("fire", FIRE)
                .triggerableAnim("unmorph", UNMORPH)
                .triggerableAnim("deny", DENY));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animations;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private MorpherRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Built lazily on the first request and reused afterwards. For example, the id
                // admin_block_morpher yields block_morpher for the renderer.
                if (renderer == null) {
                    // Admin variants use the model of their plain counterpart.
                    String name = BuiltInRegistries.f_257033_.m_7981_(MorpherItem.this).m_135815_().replace("admin_", "");
                    renderer = new MorpherRenderer(name);
                }
                return renderer;
            }
        });
    }

    /** The name is shown in the key colour. */
    @Override
    public Component m_7626_(ItemStack stack) {
        // Styles a copy of the default name, so the component returned by super is left as it was.
        return super.m_7626_(stack).m_6881_().m_130940_(ChatLine.KEY);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The switch covers all three modes, so each morpher gets exactly one usage line.
        tooltip.add(switch (takes) {
            case BLOCKS -> ChatLine.plain().text("Right click ").key("a block").text(" to wear it.").build();
            case CREATURES -> ChatLine.plain().text("Right click ").key("a creature").text(" to wear it.").build();
            case ANYTHING -> ChatLine.plain().text("Right click ").key("a block").text(" or ").key("a creature").text(" to wear it.").build();
        });
        // Only admin morphers carry this extra line.
        if (discreet)
            tooltip.add(ChatLine.plain().key("Admin").text(", no beam, no sparks, no sound.").build());
        // This text is fixed and does not read RANGE, so the two must be kept in step by hand.
        tooltip.add(ChatLine.plain().text("Reaches ").key("100 blocks").text(".").build());
        tooltip.add(ChatLine.plain().key("Crouch and right click").text(" to be yourself again.").build());
    }
}
