// Stand-in for Minecraft 1.20.1's Items (not available here): only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Vanilla items the mod names, registered in the item registry under the vanilla id where the
 * callers make it clear, else under an id made from the field name. Other vanilla ids are made on
 * demand by the registry.
 */
public class Items {
    /** air: the item registry answers it for unknown ids (TestKits.make). */
    public static final Item f_41852_ = vanilla("air");
    public static final Item f_41859_ = vanilla("f_41859_");
    public static final Item f_41912_ = vanilla("f_41912_");
    public static final Item f_42009_ = vanilla("f_42009_");
    public static final Item f_42127_ = vanilla("f_42127_");
    public static final Item f_42183_ = vanilla("f_42183_");
    public static final Item f_42184_ = vanilla("f_42184_");
    public static final Item f_42191_ = vanilla("f_42191_");
    public static final Item f_42304_ = vanilla("f_42304_");
    public static final Item f_42313_ = vanilla("f_42313_");
    public static final Item f_42383_ = vanilla("f_42383_");
    public static final Item f_42393_ = vanilla("f_42393_");
    public static final Item f_42412_ = vanilla("f_42412_");
    public static final Item f_42417_ = vanilla("f_42417_");
    /** golden_apple: the kit of "MANGE TA POMME D'OR", counted as eaten (JacquesGame track.apple). */
    public static final Item f_42436_ = vanilla("golden_apple");
    public static final Item f_42481_ = vanilla("f_42481_");
    public static final Item f_42497_ = vanilla("f_42497_");
    public static final Item f_42503_ = vanilla("f_42503_");
    public static final Item f_42508_ = vanilla("f_42508_");
    public static final Item f_42516_ = vanilla("f_42516_");
    public static final Item f_42517_ = vanilla("f_42517_");
    public static final Item f_42524_ = vanilla("f_42524_");
    public static final Item f_42540_ = vanilla("f_42540_");
    public static final Item f_42545_ = vanilla("f_42545_");
    public static final Item f_42584_ = vanilla("f_42584_");
    public static final Item f_42587_ = vanilla("f_42587_");
    public static final Item f_42614_ = vanilla("f_42614_");
    public static final Item f_42616_ = vanilla("f_42616_");
    public static final Item f_42656_ = vanilla("f_42656_");
    public static final Item f_42676_ = vanilla("f_42676_");
    /** player_head: takes a SkullOwner (DungeonMenu head). */
    public static final Item f_42680_ = vanilla("player_head");
    public static final Item f_42686_ = vanilla("f_42686_");
    /** firework_rocket: carries the Fireworks tag of a FireworkRocketEntity (RaidFx rocket). */
    public static final Item f_42688_ = vanilla("firework_rocket");
    public static final Item f_42740_ = vanilla("f_42740_");
    public static final Item f_42747_ = vanilla("f_42747_");

    private static Item vanilla(String path) {
        return Registry.m_122965_(BuiltInRegistries.f_257033_, new ResourceLocation("minecraft", path),
                new Item(new Item.Properties()));
    }
}
