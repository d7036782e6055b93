// Stand-in for Minecraft 1.20.1's DamageSource (not available here): only the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** One hit: its damage type, the entity that dealt it directly and the one that caused it. */
public class DamageSource {
    private final DamageType type;
    private final Entity directEntity;
    private final Entity causingEntity;
    private final Vec3 position;

    public DamageSource(DamageType type, Entity directEntity, Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(DamageType type, Entity directEntity, Entity causingEntity, Vec3 position) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.position = position;
    }

    public DamageSource(DamageType type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(DamageType type) {
        this(type, null, null);
    }

    public DamageType m_269415_() {
        return type;
    }

    /** The entity responsible (the shooter of an arrow). */
    public Entity m_7639_() {
        return causingEntity;
    }

    /** The entity that hit (the arrow itself). */
    public Entity m_7640_() {
        return directEntity;
    }

    public Vec3 m_7270_() {
        return position != null ? position : directEntity != null ? directEntity.m_20182_() : null;
    }

    public String m_19385_() {
        return type.f_268677_();
    }

    /** Whether this damage's type is in the tag. */
    public boolean m_269533_(TagKey<DamageType> tag) {
        return tag.has(type.f_268379_);
    }

    public boolean m_7986_() {
        return causingEntity != null && directEntity != causingEntity;
    }

    @Override
    public String toString() {
        return "DamageSource (" + type + ")";
    }
}
