// Stand-in for Minecraft 1.20.1's EntityType (not available here): only the members this mod calls.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.level.Level;

/** A kind of entity: how to build one, its size and category. Registered in BuiltInRegistries.f_256780_. */
public class EntityType<T extends Entity> {

    /** Builds an entity of a type in a level. */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    /** Vanilla monsters (made as plain hostile mobs) and undead among them. */
    private static final Set<String> HOSTILE = Set.of("zombie", "husk", "drowned", "skeleton", "stray", "wither_skeleton",
            "creeper", "spider", "cave_spider", "enderman", "witch", "slime", "magma_cube", "blaze", "ghast", "phantom",
            "pillager", "vindicator", "evoker", "ravager", "illusioner", "vex", "guardian", "elder_guardian", "shulker",
            "silverfish", "endermite", "piglin_brute", "hoglin", "zoglin", "zombified_piglin", "warden", "wither",
            "ender_dragon", "zombie_villager");
    static final Set<String> UNDEAD = Set.of("zombie", "husk", "drowned", "skeleton", "stray", "wither_skeleton",
            "phantom", "zoglin", "zombified_piglin", "wither", "zombie_villager", "skeleton_horse", "zombie_horse");

    static {
        BuiltInRegistries.f_256780_.setVanillaFactory(EntityType::standInPlain);
    }

    public static final EntityType<LightningBolt> f_20465_ = vanilla("lightning_bolt");
    public static final EntityType<Player> f_20532_ = vanilla("player");
    public static final EntityType<ItemEntity> f_20461_ = vanilla("item");
    public static final EntityType<FallingBlockEntity> f_20450_ = vanilla("falling_block");
    public static final EntityType<IronGolem> f_20460_ = vanilla("iron_golem");
    public static final EntityType<ExperienceOrb> f_20570_ = vanilla("experience_orb");
    public static final EntityType<FireworkRocketEntity> f_20451_ = vanilla("firework_rocket");
    public static final EntityType<ThrownTrident> f_20544_ = vanilla("trident");

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final int trackingRange;
    private final int updateInterval;
    private final String name;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune,
            int trackingRange, int updateInterval, String name) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.trackingRange = trackingRange;
        this.updateInterval = updateInterval;
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Entity> EntityType<T> vanilla(String path) {
        return (EntityType<T>) BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation("minecraft", path));
    }

    /**
     * Stand-in internal: the plain entry made for a {@code minecraft:} id that was asked for. Known
     * kinds get their class; other ids become a plain mob (hostile for vanilla monsters).
     */
    public static EntityType<?> standInPlain(ResourceLocation id) {
        String path = id.m_135815_();
        switch (path) {
            case "player":
                // Every case here makes fixed dimensions with m_20398_, while in Minecraft
                // EntityType.Builder.sized makes scalable ones for these types, so m_20388_
                // returns the same box here where Minecraft would scale it.
                return new EntityType<Player>(null, MobCategory.MISC, EntityDimensions.m_20398_(0.6f, 1.8f), false, 32, 2, path);
            case "lightning_bolt":
                // Minecraft gives lightning an update interval of Integer.MAX_VALUE, not the 20
                // used in this stub.
                return new EntityType<LightningBolt>(LightningBolt::new, MobCategory.MISC, EntityDimensions.m_20398_(0f, 0f), false, 16, 20, path);
            case "item":
                return new EntityType<ItemEntity>(ItemEntity::new, MobCategory.MISC, EntityDimensions.m_20398_(0.25f, 0.25f), false, 6, 20, path);
            case "falling_block":
                return new EntityType<FallingBlockEntity>(FallingBlockEntity::new, MobCategory.MISC, EntityDimensions.m_20398_(0.98f, 0.98f), false, 10, 20, path);
            case "iron_golem":
                return new EntityType<IronGolem>(IronGolem::new, MobCategory.MISC, EntityDimensions.m_20398_(1.4f, 2.7f), false, 10, 3, path);
            case "experience_orb":
                return new EntityType<ExperienceOrb>(ExperienceOrb::new, MobCategory.MISC, EntityDimensions.m_20398_(0.5f, 0.5f), false, 6, 20, path);
            case "firework_rocket":
                return new EntityType<FireworkRocketEntity>(FireworkRocketEntity::new, MobCategory.MISC, EntityDimensions.m_20398_(0.25f, 0.25f), false, 4, 10, path);
            case "trident":
                return new EntityType<ThrownTrident>(ThrownTrident::new, MobCategory.MISC, EntityDimensions.m_20398_(0.5f, 0.5f), false, 4, 20, path);
            default:
                // Any other vanilla id gets the same scalable 0.6 by 1.95 box, fire immunity off,
                // tracking range 8 and interval 3, with only MONSTER or CREATURE as its category.
                // In Minecraft each type has its own size, category and settings, and some, such
                // as the blaze, are fire-immune.
                if (HOSTILE.contains(path)) {
                    return new EntityType<PlainMob.Hostile>(PlainMob.Hostile::new, MobCategory.MONSTER,
                            EntityDimensions.m_20395_(0.6f, 1.95f), false, 8, 3, path);
                }
                return new EntityType<PlainMob>(PlainMob::new, MobCategory.CREATURE, EntityDimensions.m_20395_(0.6f, 1.95f), false, 8, 3, path);
        }
    }

    /** The registry id of a type, or null. */
    public static ResourceLocation m_20613_(EntityType<?> type) {
        return type == null ? null : BuiltInRegistries.f_256780_.m_7981_(type);
    }

    /** The type registered under an id like "minecraft:zombie". */
    public static Optional<EntityType<?>> m_20632_(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        return rl == null ? Optional.empty() : BuiltInRegistries.f_256780_.m_6612_(rl).map(t -> (EntityType<?>) t);
    }

    /** The type named by the tag's "id". */
    public static Optional<EntityType<?>> m_20637_(CompoundTag tag) {
        return m_20632_(tag.m_128461_("id"));
    }

    /** Builds an entity from a saved tag with an "id". */
    public static Optional<Entity> m_20642_(CompoundTag tag, Level level) {
        return m_20637_(tag).map(type -> type.m_20615_(level)).map(entity -> {
            entity.m_20258_(tag);
            return entity;
        });
    }

    /** A new entity of this type in the level (not added to it), or null when it cannot be made. */
    public T m_20615_(Level level) {
        return factory == null ? null : factory.m_20721_(this, level);
    }

    public EntityDimensions m_20680_() {
        return dimensions;
    }

    public float m_20678_() {
        return dimensions.f_20377_;
    }

    public float m_20679_() {
        return dimensions.f_20378_;
    }

    public MobCategory m_20674_() {
        return category;
    }

    public boolean m_20672_() {
        return fireImmune;
    }

    public int m_20681_() {
        return trackingRange;
    }

    public int m_20682_() {
        return updateInterval;
    }

    public String m_20675_() {
        ResourceLocation key = m_20613_(this);
        return key == null ? "entity." + name : "entity." + key.m_135827_() + "." + key.m_135815_().replace('/', '.');
    }

    public Component m_20676_() {
        return Component.m_237115_(m_20675_());
    }

    /** The id without "minecraft:" for vanilla types. */
    public String m_147048_() {
        ResourceLocation key = m_20613_(this);
        if (key == null) {
            return name;
        }
        return "minecraft".equals(key.m_135827_()) ? key.m_135815_() : key.toString();
    }

    @Override
    public String toString() {
        return m_20675_();
    }

    /** Collects an entity type's settings; m_20712_ builds it. */
    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6f, 1.8f);
        private boolean fireImmune;
        private int trackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.dimensions = EntityDimensions.m_20395_(width, height);
            return this;
        }

        public Builder<T> m_20719_() {
            this.fireImmune = true;
            return this;
        }

        public Builder<T> m_20702_(int range) {
            this.trackingRange = range;
            return this;
        }

        public Builder<T> m_20717_(int interval) {
            this.updateInterval = interval;
            return this;
        }

        public EntityType<T> m_20712_(String name) {
            return new EntityType<>(factory, category, dimensions, fireImmune, trackingRange, updateInterval, name);
        }
    }
}
