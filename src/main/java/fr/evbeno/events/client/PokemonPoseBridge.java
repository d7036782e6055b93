/*
 * Makes a Cobblemon PokemonEntity that stands in as a player's disguise take the pose and flying
 * state that follow the player's movement. A static initializer looks up by name the Cobblemon
 * classes, data accessors, pose constants and behaviour getters once. apply is the single entry
 * point: it returns early unless every lookup succeeded and the dummy is a PokemonEntity. It then
 * works out the pose from the player's motion and the dummy's abilities and writes it onto the
 * dummy.
 */
package fr.evbeno.events.client;

import fr.evbeno.events.EvbenoEvents;

import java.lang.reflect.Method;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Optional bridge: gives a Cobblemon disguise the pose and flight behaviour
 * matching the player's movement. Cobblemon is resolved by name and the
 * dummy checked with isInstance, so a missing or incompatible Cobblemon is a
 * no-op.
 */
final class PokemonPoseBridge {

    /**
     * Squared horizontal distance, in blocks, the player must have moved since
     * the last tick for the disguise to count as moving.
     */
    private static final double MOVING_EPSILON = 1e-6;

    /**
     * POKEMON_ENTITY acts as the on/off switch: it is non-null only when the whole static lookup
     * succeeded.
     */
    private static final Class<?> POKEMON_ENTITY;
    private static final EntityDataAccessor<Object> POSE_TYPE;
    private static final EntityDataAccessor<Boolean> MOVING;
    private static final Object FLYING_FLAG;
    private static final Method SET_BEHAVIOUR_FLAG;
    private static final Method GET_BEHAVIOUR;
    private static final Method GET_MOVING;
    private static final Method GET_FLY;
    private static final Method CAN_FLY;
    private static final Method GET_WALK;
    private static final Method CAN_WALK;
    /**
     * These hold Cobblemon's PoseType constants, read from static fields.
     */
    private static final Object STAND;
    private static final Object WALK;
    private static final Object SWIM;
    private static final Object FLOAT;
    private static final Object FLY;
    private static final Object HOVER;

    static {
        // These locals start out null, so a failed lookup leaves every constant that was not
        // reached as null.
        Class<?> pokemonEntity = null;
        EntityDataAccessor<Object> poseType = null;
        EntityDataAccessor<Boolean> moving = null;
        Object flyingFlag = null;
        Method setBehaviourFlag = null;
        Method getBehaviour = null;
        Method getMoving = null;
        Method getFly = null;
        Method canFly = null;
        Method getWalk = null;
        Method canWalk = null;
        Object stand = null;
        Object walk = null;
        Object swim = null;
        Object floating = null;
        Object fly = null;
        Object hover = null;
        try {
            Class<?> entity = Class.forName("com.cobblemon.mod.common.entity.pokemon.PokemonEntity");
            // invoke(null) only works because these getters are static; the casts are unchecked
            // since reflection returns Object.
            @SuppressWarnings("unchecked")
            EntityDataAccessor<Object> pose = (EntityDataAccessor<Object>)
                    entity.getMethod("getPOSE_TYPE").invoke(null);
            @SuppressWarnings("unchecked")
            EntityDataAccessor<Boolean> move = (EntityDataAccessor<Boolean>)
                    entity.getMethod("getMOVING").invoke(null);
            poseType = pose;
            moving = move;
            Class<?> poseTypes = Class.forName("com.cobblemon.mod.common.entity.PoseType");
            stand = poseTypes.getField("STAND").get(null);
            walk = poseTypes.getField("WALK").get(null);
            swim = poseTypes.getField("SWIM").get(null);
            floating = poseTypes.getField("FLOAT").get(null);
            fly = poseTypes.getField("FLY").get(null);
            hover = poseTypes.getField("HOVER").get(null);
            // FLYING is a PokemonBehaviourFlag constant, passed later to setBehaviourFlag.
            Class<?> behaviourFlags = Class.forName("com.cobblemon.mod.common.entity.pokemon.PokemonBehaviourFlag");
            flyingFlag = behaviourFlags.getField("FLYING").get(null);
            setBehaviourFlag = entity.getMethod("setBehaviourFlag", behaviourFlags, boolean.class);
            getBehaviour = entity.getMethod("getBehaviour");
            // Each getter is found on the return type of the one before it, following behaviour to
            // moving to fly or walk to the can-fly or can-walk flag.
            getMoving = getBehaviour.getReturnType().getMethod("getMoving");
            getFly = getMoving.getReturnType().getMethod("getFly");
            canFly = getFly.getReturnType().getMethod("getCanFly");
            getWalk = getMoving.getReturnType().getMethod("getWalk");
            canWalk = getWalk.getReturnType().getMethod("getCanWalk");
            // pokemonEntity is assigned last, so it is set only if every earlier lookup in the try
            // succeeded.
            pokemonEntity = entity;
            EvbenoEvents.LOGGER.info("[EvbenoEvents] Cobblemon found: Pokemon disguises will be posed.");
        } catch (ClassNotFoundException absent) {
            // A missing Cobblemon class is treated as Cobblemon not installed and is not logged.
            pokemonEntity = null;
        } catch (Throwable error) {
            // Any other failure means Cobblemon is present but a name did not match, so a warning
            // is logged and the bridge stays off.
            EvbenoEvents.LOGGER.warn("[EvbenoEvents] Cobblemon is installed but its poses moved, "
                    + "Pokemon disguises will not be posed: {}", error.toString());
            pokemonEntity = null;
        }
        POKEMON_ENTITY = pokemonEntity;
        POSE_TYPE = poseType;
        MOVING = moving;
        FLYING_FLAG = flyingFlag;
        SET_BEHAVIOUR_FLAG = setBehaviourFlag;
        GET_BEHAVIOUR = getBehaviour;
        GET_MOVING = getMoving;
        GET_FLY = getFly;
        CAN_FLY = canFly;
        GET_WALK = getWalk;
        CAN_WALK = canWalk;
        STAND = stand;
        WALK = walk;
        SWIM = swim;
        FLOAT = floating;
        FLY = fly;
        HOVER = hover;
    }

    private PokemonPoseBridge() {
    }

    /**
     * The player supplies the motion and the m_5842_ and m_20096_ checks, while the dummy supplies
     * the can-fly and can-walk abilities.
     */
    static void apply(Entity dummy, Player player) {
        if (POKEMON_ENTITY == null || !POKEMON_ENTITY.isInstance(dummy)) {
            return;
        }
        boolean moving = isMoving(player);
        boolean submerged = player.m_5842_();
        // Example: a dummy that can fly but not walk counts as flying even when m_20096_ is true.
        // A dummy that can do both only counts as flying when m_20096_ is false. A submerged
        // player never counts as flying.
        boolean flying = !submerged && canFly(dummy) && (!player.m_20096_() || !canWalk(dummy));
        Object pose;
        // The pose is chosen in this order: submerged gives SWIM or FLOAT, then flying gives FLY
        // or HOVER, and otherwise WALK or STAND, with moving picking the first of each pair.
        if (submerged) {
            pose = moving ? SWIM : FLOAT;
        } else if (flying) {
            pose = moving ? FLY : HOVER;
        } else {
            pose = moving ? WALK : STAND;
        }
        // If a step throws, the remaining steps are skipped and the error is swallowed, so the
        // dummy keeps whatever it already had.
        try {
            SET_BEHAVIOUR_FLAG.invoke(dummy, FLYING_FLAG, flying);
            // The moving flag goes through the MOVING accessor and the chosen pose through
            // POSE_TYPE into the dummy's entity data.
            dummy.m_20088_().m_135381_(MOVING, moving);
            dummy.m_20088_().m_135381_(POSE_TYPE, pose);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Only horizontal motion counts. Example: dx = 0.001 and dz = 0 give 1e-6, which is not above
     * the threshold, so the player is not moving. dx = 0.002 gives 4e-6, so the player is moving.
     */
    private static boolean isMoving(Player player) {
        double dx = player.m_20185_() - player.f_19790_;
        double dz = player.m_20189_() - player.f_19792_;
        return dx * dx + dz * dz > MOVING_EPSILON;
    }

    private static boolean canFly(Entity dummy) {
        return behaviourFlag(dummy, GET_FLY, CAN_FLY);
    }

    private static boolean canWalk(Entity dummy) {
        return behaviourFlag(dummy, GET_WALK, CAN_WALK);
    }

    /**
     * part selects fly or walk and flag reads its boolean.
     */
    private static boolean behaviourFlag(Entity dummy, Method part, Method flag) {
        try {
            Object behaviour = GET_BEHAVIOUR.invoke(dummy);
            Object moving = GET_MOVING.invoke(behaviour);
            return (boolean) flag.invoke(part.invoke(moving));
        } catch (Throwable error) {
            // Any reflective failure yields false, which makes a dummy that cannot be read never
            // fly and, if it can fly, count as unable to walk.
            return false;
        }
    }
}
