// Stand-in for Minecraft 1.20.1's SoundType (not available here): the sounds of a block.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** A block's sounds, named {@code block.<material>.<action>}. */
public class SoundType {
    private final String material;

    public SoundType(String material) {
        this.material = material;
    }

    private SoundEvent sound(String action) {
        return BuiltInRegistries.f_256894_.m_7745_(new ResourceLocation("block." + material + "." + action));
    }

    public SoundEvent m_56775_() {
        return sound("break");
    }

    public SoundEvent m_56776_() {
        return sound("step");
    }

    public SoundEvent m_56777_() {
        return sound("place");
    }
}
