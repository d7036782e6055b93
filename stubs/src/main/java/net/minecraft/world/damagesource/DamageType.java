// Stand-in for Minecraft 1.20.1's DamageType (not available here): only the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;

/** A kind of damage: its id and death message id. Tag membership is bound here for the vanilla kinds. */
public class DamageType {
    public static final DamageType GENERIC = new DamageType("generic", "generic");
    public static final DamageType GENERIC_KILL = new DamageType("generic_kill", "genericKill");
    public static final DamageType OUT_OF_WORLD = new DamageType("out_of_world", "outOfWorld");
    public static final DamageType PLAYER_ATTACK = new DamageType("player_attack", "player");
    public static final DamageType MOB_ATTACK = new DamageType("mob_attack", "mob");
    public static final DamageType ARROW = new DamageType("arrow", "arrow");
    public static final DamageType TRIDENT = new DamageType("trident", "trident");
    public static final DamageType MAGIC = new DamageType("magic", "magic");
    public static final DamageType INDIRECT_MAGIC = new DamageType("indirect_magic", "indirectMagic");
    public static final DamageType FALL = new DamageType("fall", "fall");
    public static final DamageType EXPLOSION = new DamageType("explosion", "explosion");
    public static final DamageType PLAYER_EXPLOSION = new DamageType("player_explosion", "explosion.player");
    public static final DamageType LIGHTNING_BOLT = new DamageType("lightning_bolt", "lightningBolt");
    public static final DamageType IN_FIRE = new DamageType("in_fire", "inFire");
    public static final DamageType FIREWORKS = new DamageType("fireworks", "fireworks");

    static {
        // Tag members are bound here in code when this class loads, and only for the types defined
        // above; vanilla fills these tags from data pack tag files.
        DamageTypeTags.f_268738_.bind(GENERIC_KILL.f_268379_, OUT_OF_WORLD.f_268379_);
        DamageTypeTags.f_268415_.bind(EXPLOSION.f_268379_, PLAYER_EXPLOSION.f_268379_, FIREWORKS.f_268379_);
        DamageTypeTags.f_268549_.bind(FALL.f_268379_);
    }

    /** Stand-in: the type's id (minecraft:...). */
    public final ResourceLocation f_268379_;
    private final String msgId;

    public DamageType(String path, String msgId) {
        this.f_268379_ = new ResourceLocation("minecraft", path);
        this.msgId = msgId;
    }

    public String f_268677_() {
        return msgId;
    }

    @Override
    public String toString() {
        return f_268379_.toString();
    }
}
