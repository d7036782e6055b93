// Stand-in for Minecraft 1.20.1's Blocks (not available here): only the members this mod calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * The vanilla blocks the mod names. A constant whose vanilla id is clear from the callers has
 * that id; the others are named after their field ({@code minecraft:f_50136_}), with the kind
 * (stairs, slab, pillar...) that the callers show. A block's kind, properties and traits come
 * from its id ({@link #ofId}), which also makes the plain block for any other {@code minecraft:} id.
 */
public class Blocks {
    public static final Block f_152470_ = register("azalea_leaves", null);
    public static final Block f_152471_ = register("flowering_azalea_leaves", null);
    public static final Block f_152476_ = register("water_cauldron", null);
    public static final Block f_152477_ = register("f_152477_", null);
    public static final Block f_152480_ = register("light", null);
    /**
     * Registered with no kind, this id gets a plain full-cube block with hardness 1.5, whereas in
     * vanilla the dirt path is a block slightly lower than a full cube.
     */
    public static final Block f_152481_ = register("dirt_path", null);
    public static final Block f_152482_ = register("candle", null);
    public static final Block f_152483_ = register("white_candle", null);
    public static final Block f_152490_ = register("f_152490_", null);
    public static final Block f_152492_ = register("f_152492_", Kind.FACING);
    public static final Block f_152493_ = register("f_152493_", null);
    public static final Block f_152496_ = register("tuff", null);
    public static final Block f_152497_ = register("calcite", null);
    public static final Block f_152524_ = register("f_152524_", Kind.CANDLE);
    public static final Block f_152538_ = register("cave_vines", null);
    public static final Block f_152539_ = register("cave_vines_plant", null);
    public static final Block f_152540_ = register("f_152540_", null);
    public static final Block f_152541_ = register("f_152541_", null);
    public static final Block f_152542_ = register("f_152542_", null);
    public static final Block f_152543_ = register("f_152543_", null);
    public static final Block f_152544_ = register("f_152544_", null);
    public static final Block f_152548_ = register("f_152548_", null);
    public static final Block f_152549_ = register("f_152549_", null);
    public static final Block f_152550_ = register("deepslate", null);
    public static final Block f_152551_ = register("f_152551_", null);
    public static final Block f_152554_ = register("f_152554_", null);
    public static final Block f_152555_ = register("f_152555_", null);
    public static final Block f_152556_ = register("f_152556_", Kind.STAIRS);
    public static final Block f_152559_ = register("f_152559_", null);
    public static final Block f_152560_ = register("f_152560_", Kind.STAIRS);
    public static final Block f_152561_ = register("f_152561_", Kind.SLAB);
    public static final Block f_152562_ = register("f_152562_", null);
    public static final Block f_152587_ = register("f_152587_", null);
    public static final Block f_152588_ = register("pointed_dripstone", null);
    public static final Block f_152589_ = register("f_152589_", null);
    public static final Block f_152590_ = register("f_152590_", Kind.STAIRS);
    public static final Block f_152591_ = register("f_152591_", null);
    public static final Block f_152592_ = register("f_152592_", null);
    public static final Block f_152593_ = register("f_152593_", null);
    public static final Block f_152595_ = register("f_152595_", null);
    public static final Block f_152597_ = register("f_152597_", null);
    public static final Block f_152598_ = register("f_152598_", null);
    public static final Block f_152600_ = register("f_152600_", null);
    public static final Block f_220844_ = register("f_220844_", null);
    public static final Block f_220855_ = register("f_220855_", null);
    public static final Block f_220859_ = register("f_220859_", null);
    public static final Block f_220860_ = register("f_220860_", null);
    public static final Block f_220861_ = register("f_220861_", null);
    public static final Block f_220863_ = register("f_220863_", null);
    public static final Block f_271115_ = register("f_271115_", Kind.LEAVES);
    public static final Block f_271170_ = register("f_271170_", Kind.PILLAR);
    public static final Block f_271197_ = register("f_271197_", null);
    public static final Block f_271445_ = register("pink_petals", null);
    public static final Block f_49990_ = register("water", null);
    public static final Block f_49991_ = register("lava", null);
    public static final Block f_49994_ = register("gravel", null);
    public static final Block f_49999_ = register("oak_log", null);
    public static final Block f_50000_ = register("spruce_log", null);
    public static final Block f_50001_ = register("birch_log", null);
    public static final Block f_50004_ = register("dark_oak_log", null);
    public static final Block f_50005_ = register("f_50005_", Kind.PILLAR);
    public static final Block f_50009_ = register("f_50009_", Kind.PILLAR);
    public static final Block f_50016_ = register("air", null);
    public static final Block f_50033_ = register("cobweb", null);
    public static final Block f_50034_ = register("grass", null);
    public static final Block f_50035_ = register("fern", null);
    public static final Block f_50036_ = register("dead_bush", null);
    public static final Block f_50041_ = register("white_wool", null);
    public static final Block f_50042_ = register("orange_wool", null);
    public static final Block f_50045_ = register("f_50045_", null);
    public static final Block f_50050_ = register("oak_leaves", null);
    public static final Block f_50052_ = register("birch_leaves", null);
    public static final Block f_50058_ = register("glass", null);
    public static final Block f_50062_ = register("sandstone", null);
    public static final Block f_50063_ = register("chiseled_sandstone", null);
    public static final Block f_50064_ = register("cut_sandstone", null);
    public static final Block f_50069_ = register("stone", null);
    public static final Block f_50071_ = register("f_50071_", null);
    public static final Block f_50074_ = register("f_50074_", null);
    public static final Block f_50075_ = register("f_50075_", null);
    public static final Block f_50076_ = register("bricks", null);
    public static final Block f_50078_ = register("bookshelf", null);
    public static final Block f_50079_ = register("mossy_cobblestone", null);
    public static final Block f_50080_ = register("obsidian", null);
    public static final Block f_50082_ = register("wall_torch", null);
    public static final Block f_50084_ = register("f_50084_", null);
    public static final Block f_50087_ = register("chest", null);
    public static final Block f_50091_ = register("f_50091_", null);
    public static final Block f_50092_ = register("wheat", null);
    public static final Block f_50093_ = register("farmland", null);
    public static final Block f_50098_ = register("yellow_wool", null);
    public static final Block f_50100_ = register("pink_wool", null);
    public static final Block f_50104_ = register("purple_wool", null);
    public static final Block f_50105_ = register("blue_wool", null);
    public static final Block f_50106_ = register("brown_wool", null);
    public static final Block f_50107_ = register("green_wool", null);
    public static final Block f_50108_ = register("red_wool", null);
    public static final Block f_50109_ = register("black_wool", null);
    public static final Block f_50111_ = register("f_50111_", null);
    public static final Block f_50112_ = register("f_50112_", null);
    public static final Block f_50113_ = register("f_50113_", null);
    public static final Block f_50114_ = register("f_50114_", null);
    public static final Block f_50115_ = register("f_50115_", null);
    public static final Block f_50116_ = register("f_50116_", null);
    public static final Block f_50117_ = register("f_50117_", null);
    public static final Block f_50120_ = register("f_50120_", null);
    public static final Block f_50121_ = register("f_50121_", null);
    public static final Block f_50127_ = register("snow_block", null);
    public static final Block f_50132_ = register("f_50132_", null);
    public static final Block f_50133_ = register("f_50133_", null);
    public static final Block f_50134_ = register("f_50134_", null);
    public static final Block f_50136_ = register("f_50136_", null);
    public static final Block f_50137_ = register("basalt", null);
    public static final Block f_50138_ = register("f_50138_", Kind.PILLAR);
    public static final Block f_50140_ = register("soul_wall_torch", null);
    public static final Block f_50141_ = register("glowstone", null);
    public static final Block f_50143_ = register("f_50143_", Kind.FACING);
    public static final Block f_50155_ = register("f_50155_", Kind.FACING);
    public static final Block f_50157_ = register("f_50157_", Kind.STAIRS);
    public static final Block f_50163_ = register("f_50163_", Kind.WALL_SIGN);
    public static final Block f_50168_ = register("f_50168_", null);
    public static final Block f_50183_ = register("f_50183_", null);
    public static final Block f_50184_ = register("chain", null);
    public static final Block f_50185_ = register("f_50185_", null);
    public static final Block f_50186_ = register("f_50186_", null);
    public static final Block f_50194_ = register("f_50194_", Kind.STAIRS);
    public static final Block f_50196_ = register("f_50196_", null);
    public static final Block f_50197_ = register("f_50197_", null);
    public static final Block f_50210_ = register("f_50210_", null);
    public static final Block f_50222_ = register("stone_bricks", null);
    public static final Block f_50223_ = register("mossy_stone_bricks", null);
    public static final Block f_50224_ = register("cracked_stone_bricks", null);
    public static final Block f_50225_ = register("chiseled_stone_bricks", null);
    public static final Block f_50231_ = register("f_50231_", null);
    public static final Block f_50232_ = register("f_50232_", null);
    public static final Block f_50233_ = register("f_50233_", null);
    public static final Block f_50236_ = register("f_50236_", null);
    public static final Block f_50237_ = register("f_50237_", null);
    public static final Block f_50242_ = register("f_50242_", null);
    public static final Block f_50249_ = register("carrots", null);
    public static final Block f_50250_ = register("potatoes", null);
    public static final Block f_50259_ = register("f_50259_", null);
    public static final Block f_50269_ = register("f_50269_", Kind.STAIRS);
    public static final Block f_50273_ = register("f_50273_", null);
    public static final Block f_50275_ = register("f_50275_", null);
    public static final Block f_50281_ = register("f_50281_", null);
    public static final Block f_50282_ = register("f_50282_", null);
    public static final Block f_50283_ = register("f_50283_", Kind.PILLAR);
    public static final Block f_50284_ = register("f_50284_", Kind.STAIRS);
    public static final Block f_50287_ = register("f_50287_", null);
    public static final Block f_50288_ = register("f_50288_", null);
    public static final Block f_50290_ = register("f_50290_", null);
    public static final Block f_50291_ = register("f_50291_", null);
    public static final Block f_50295_ = register("f_50295_", null);
    public static final Block f_50297_ = register("f_50297_", null);
    public static final Block f_50299_ = register("f_50299_", null);
    public static final Block f_50300_ = register("f_50300_", null);
    public static final Block f_50301_ = register("f_50301_", null);
    public static final Block f_50302_ = register("f_50302_", null);
    public static final Block f_50310_ = register("skeleton_skull", null);
    public static final Block f_50312_ = register("f_50312_", Kind.ROTATION);
    public static final Block f_50322_ = register("f_50322_", Kind.FACING);
    public static final Block f_50323_ = register("f_50323_", Kind.FACING);
    public static final Block f_50324_ = register("f_50324_", Kind.FACING);
    public static final Block f_50333_ = register("f_50333_", null);
    public static final Block f_50334_ = register("andesite", null);
    public static final Block f_50335_ = register("f_50335_", Kind.PILLAR);
    public static final Block f_50336_ = register("f_50336_", null);
    public static final Block f_50337_ = register("f_50337_", null);
    public static final Block f_50340_ = register("f_50340_", null);
    public static final Block f_50345_ = register("f_50345_", null);
    public static final Block f_50346_ = register("f_50346_", null);
    public static final Block f_50347_ = register("f_50347_", null);
    public static final Block f_50348_ = register("f_50348_", null);
    public static final Block f_50349_ = register("f_50349_", null);
    public static final Block f_50350_ = register("f_50350_", null);
    public static final Block f_50352_ = register("f_50352_", null);
    public static final Block f_50354_ = register("packed_ice", null);
    public static final Block f_50356_ = register("f_50356_", null);
    public static final Block f_50357_ = register("f_50357_", null);
    public static final Block f_50358_ = register("f_50358_", null);
    public static final Block f_50359_ = register("f_50359_", null);
    public static final Block f_50373_ = register("f_50373_", Kind.STAIRS);
    public static final Block f_50375_ = register("barrier", null);
    public static final Block f_50378_ = register("f_50378_", null);
    public static final Block f_50386_ = register("f_50386_", null);
    public static final Block f_50387_ = register("polished_andesite", null);
    public static final Block f_50388_ = register("f_50388_", Kind.FACING);
    public static final Block f_50391_ = register("f_50391_", null);
    public static final Block f_50392_ = register("f_50392_", Kind.FACING);
    public static final Block f_50393_ = register("f_50393_", null);
    public static final Block f_50394_ = register("f_50394_", null);
    public static final Block f_50395_ = register("f_50395_", null);
    public static final Block f_50396_ = register("f_50396_", null);
    public static final Block f_50397_ = register("f_50397_", null);
    public static final Block f_50399_ = register("f_50399_", Kind.SLAB);
    public static final Block f_50403_ = register("f_50403_", Kind.SLAB);
    public static final Block f_50409_ = register("f_50409_", Kind.SLAB);
    public static final Block f_50411_ = register("f_50411_", Kind.SLAB);
    public static final Block f_50413_ = register("f_50413_", null);
    public static final Block f_50418_ = register("f_50418_", null);
    public static final Block f_50428_ = register("f_50428_", Kind.ROTATION);
    public static final Block f_50430_ = register("f_50430_", null);
    public static final Block f_50431_ = register("f_50431_", null);
    public static final Block f_50433_ = register("f_50433_", null);
    public static final Block f_50434_ = register("f_50434_", null);
    public static final Block f_50438_ = register("f_50438_", null);
    public static final Block f_50440_ = register("grass_block", null);
    public static final Block f_50441_ = register("f_50441_", Kind.PILLAR);
    public static final Block f_50442_ = register("f_50442_", Kind.STAIRS);
    public static final Block f_50443_ = register("f_50443_", null);
    public static final Block f_50444_ = register("beetroots", null);
    public static final Block f_50450_ = register("magma_block", null);
    public static final Block f_50452_ = register("f_50452_", null);
    public static final Block f_50453_ = register("f_50453_", null);
    public static final Block f_50469_ = register("f_50469_", Kind.SLAB);
    public static final Block f_50470_ = register("f_50470_", null);
    public static final Block f_50471_ = register("f_50471_", null);
    public static final Block f_50473_ = register("f_50473_", null);
    public static final Block f_50479_ = register("f_50479_", null);
    public static final Block f_50489_ = register("f_50489_", Kind.FACING);
    public static final Block f_50492_ = register("f_50492_", null);
    public static final Block f_50493_ = register("dirt", null);
    public static final Block f_50495_ = register("f_50495_", null);
    public static final Block f_50498_ = register("f_50498_", null);
    public static final Block f_50505_ = register("f_50505_", null);
    public static final Block f_50527_ = register("f_50527_", null);
    public static final Block f_50530_ = register("f_50530_", null);
    public static final Block f_50543_ = register("f_50543_", null);
    public static final Block f_50545_ = register("f_50545_", null);
    public static final Block f_50546_ = register("coarse_dirt", null);
    public static final Block f_50568_ = register("f_50568_", null);
    public static final Block f_50599_ = register("podzol", null);
    public static final Block f_50607_ = register("f_50607_", null);
    public static final Block f_50609_ = register("f_50609_", null);
    public static final Block f_50613_ = register("f_50613_", null);
    public static final Block f_50614_ = register("f_50614_", null);
    public static final Block f_50617_ = register("f_50617_", null);
    public static final Block f_50618_ = register("barrel", null);
    public static final Block f_50620_ = register("f_50620_", Kind.FACING);
    public static final Block f_50621_ = register("f_50621_", null);
    public static final Block f_50622_ = register("f_50622_", null);
    public static final Block f_50623_ = register("grindstone", null);
    public static final Block f_50624_ = register("f_50624_", null);
    public static final Block f_50625_ = register("f_50625_", null);
    public static final Block f_50631_ = register("f_50631_", Kind.STAIRS);
    public static final Block f_50636_ = register("f_50636_", Kind.STAIRS);
    public static final Block f_50645_ = register("f_50645_", Kind.SLAB);
    public static final Block f_50649_ = register("f_50649_", Kind.SLAB);
    public static final Block f_50652_ = register("cobblestone", null);
    public static final Block f_50675_ = register("f_50675_", Kind.WALL_SIGN);
    public static final Block f_50679_ = register("f_50679_", null);
    public static final Block f_50681_ = register("lantern", null);
    public static final Block f_50682_ = register("soul_lantern", null);
    public static final Block f_50683_ = register("campfire", null);
    public static final Block f_50684_ = register("soul_campfire", null);
    public static final Block f_50701_ = register("f_50701_", null);
    public static final Block f_50702_ = register("f_50702_", Kind.AGE25);
    public static final Block f_50703_ = register("f_50703_", Kind.AGE25);
    public static final Block f_50705_ = register("oak_planks", null);
    public static final Block f_50706_ = register("f_50706_", null);
    public static final Block f_50707_ = register("f_50707_", Kind.STAIRS);
    public static final Block f_50711_ = register("f_50711_", null);
    public static final Block f_50715_ = register("composter", null);
    public static final Block f_50716_ = register("f_50716_", null);
    public static final Block f_50723_ = register("f_50723_", null);
    public static final Block f_50730_ = register("blackstone", null);
    public static final Block f_50732_ = register("f_50732_", null);
    public static final Block f_50734_ = register("f_50734_", null);
    public static final Block f_50735_ = register("f_50735_", null);
    public static final Block f_50736_ = register("f_50736_", null);
    public static final Block f_50737_ = register("f_50737_", null);
    public static final Block f_50738_ = register("f_50738_", null);
    public static final Block f_50739_ = register("f_50739_", Kind.STAIRS);
    public static final Block f_50740_ = register("f_50740_", null);
    public static final Block f_50741_ = register("spruce_planks", null);
    public static final Block f_50742_ = register("birch_planks", null);
    public static final Block f_50745_ = register("dark_oak_planks", null);

    /** Vanilla ores, registered up front so that walking the block registry finds them; in forge:ores. */
    private static final List<Block> VANILLA_ORES = new ArrayList<>();

    static {
        // These ores are plain full-cube blocks with the default hardness 1.5 and no properties,
        // unlike vanilla, where ore hardness is 3 (4.5 for deepslate ores) and redstone ore
        // carries a lit property.
        String[] ores = {"coal_ore", "iron_ore", "copper_ore", "gold_ore", "redstone_ore", "emerald_ore", "lapis_ore",
                "diamond_ore", "deepslate_coal_ore", "deepslate_iron_ore", "deepslate_copper_ore", "deepslate_gold_ore",
                "deepslate_redstone_ore", "deepslate_emerald_ore", "deepslate_lapis_ore", "deepslate_diamond_ore",
                "nether_gold_ore", "nether_quartz_ore"};
        // The forge:ores tag is filled in code here, while Forge fills it from its tag data when
        // data is loaded.
        net.minecraft.tags.TagKey<Block> forgeOres = net.minecraft.tags.TagKey.m_203882_(
                net.minecraft.core.registries.Registries.f_256747_, new ResourceLocation("forge", "ores"));
        for (String ore : ores) {
            ResourceLocation id = new ResourceLocation(ore);
            // An ore id that is already in the registry is not registered again, so VANILLA_ORES
            // holds only the ones this block added.
            if (!BuiltInRegistries.f_256975_.isRegistered(id)) VANILLA_ORES.add(register(ore, null));
            forgeOres.bind(id);
        }
    }

    /** Block kinds, each with its block class, properties and traits. */
    enum Kind { PLAIN, AIR, FLUID, PLANT, STAIRS, SLAB, WALL, FENCE, PILLAR, LEAVES, LANTERN, WALL_TORCH, TORCH, CAMPFIRE,
        CANDLE, CHEST, BARREL, SKULL, WALL_HEAD, LIGHT, FIRE, FARMLAND, CROP7, CROP3, AGE25, CAVE_VINES, DRIPSTONE,
        CAULDRON, COMPOSTER, PETALS, FACE_ATTACHED, DOUBLE, DOOR, TRAPDOOR, SIGN, WALL_SIGN, HORIZONTAL, FACING, ROTATION,
        LIT, ENTITY, UNBREAKABLE, GLASS }

    private static Block register(String path, Kind kind) {
        ResourceLocation id = new ResourceLocation(path);
        return Registry.m_122965_(BuiltInRegistries.f_256975_, id, make(id, kind == null ? kindOf(path) : kind));
    }

    /** The plain block for a vanilla id never registered (its kind read from the id). */
    public static Block ofId(ResourceLocation id) {
        // Vanilla Blocks has no such method. Here each call builds a new block that is never
        // registered, so two calls for one id give blocks and states that are not the same object,
        // unlike the single shared block the vanilla registry returns for an id.
        return make(id, kindOf(id.m_135815_()));
    }

    static Kind kindOf(String p) {
        if (p.equals("air") || p.equals("cave_air") || p.equals("void_air")) return Kind.AIR;
        if (p.equals("water") || p.equals("lava")) return Kind.FLUID;
        if (p.equals("barrier") || p.equals("bedrock") || p.endsWith("command_block") || p.equals("structure_block")
                || p.equals("end_portal_frame") || p.equals("end_portal") || p.equals("nether_portal")) return Kind.UNBREAKABLE;
        if (p.equals("light")) return Kind.LIGHT;
        if (p.endsWith("_stairs")) return Kind.STAIRS;
        if (p.endsWith("_slab")) return Kind.SLAB;
        if (p.endsWith("wall_torch")) return Kind.WALL_TORCH;
        if (p.endsWith("_wall_sign") || p.endsWith("_wall_hanging_sign")) return Kind.WALL_SIGN;
        if (p.endsWith("_sign")) return Kind.SIGN;
        if (p.endsWith("_wall_head") || p.endsWith("_wall_skull")) return Kind.WALL_HEAD;
        if (p.endsWith("_head") || p.endsWith("_skull")) return Kind.SKULL;
        if (p.endsWith("_wall")) return Kind.WALL;
        if (p.endsWith("_fence") || p.endsWith("_pane") || p.equals("iron_bars")) return Kind.FENCE;
        if (p.endsWith("_fence_gate")) return Kind.HORIZONTAL;
        if (p.endsWith("_trapdoor")) return Kind.TRAPDOOR;
        if (p.endsWith("_door")) return Kind.DOOR;
        if (p.endsWith("_leaves")) return Kind.LEAVES;
        // Any id ending in basalt or _stem becomes a pillar with an axis, although in vanilla
        // smooth_basalt has no axis and mushroom_stem is a huge-mushroom block with side flags.
        if (p.endsWith("_log") || p.endsWith("_wood") || p.endsWith("_stem") || p.endsWith("_hyphae") || p.endsWith("basalt")
                || p.endsWith("_pillar") || p.equals("chain") || p.equals("hay_block") || p.equals("bone_block")
                || p.equals("deepslate") || p.equals("bamboo_block") || p.equals("muddy_mangrove_roots")) return Kind.PILLAR;
        if (p.endsWith("lantern") && !p.contains("jack") && !p.contains("sea")) return Kind.LANTERN;
        if (p.endsWith("torch")) return Kind.TORCH;
        if (p.endsWith("campfire")) return Kind.CAMPFIRE;
        if (p.endsWith("candle")) return Kind.CANDLE;
        if (p.endsWith("chest")) return Kind.CHEST;
        if (p.equals("barrel")) return Kind.BARREL;
        if (p.equals("fire") || p.equals("soul_fire")) return Kind.FIRE;
        if (p.equals("farmland")) return Kind.FARMLAND;
        if (p.equals("wheat") || p.equals("carrots") || p.equals("potatoes")) return Kind.CROP7;
        if (p.equals("beetroots")) return Kind.CROP3;
        if (p.equals("cave_vines") || p.equals("cave_vines_plant")) return Kind.CAVE_VINES;
        if (p.equals("kelp") || p.equals("weeping_vines") || p.equals("twisting_vines")) return Kind.AGE25;
        if (p.equals("pointed_dripstone")) return Kind.DRIPSTONE;
        if (p.equals("water_cauldron")) return Kind.CAULDRON;
        if (p.equals("composter")) return Kind.COMPOSTER;
        if (p.equals("pink_petals")) return Kind.PETALS;
        if (p.equals("grindstone") || p.equals("lever") || p.endsWith("_button")) return Kind.FACE_ATTACHED;
        if (p.equals("tall_grass") || p.equals("large_fern") || p.equals("sunflower") || p.equals("lilac")
                || p.equals("rose_bush") || p.equals("peony") || p.equals("tall_seagrass")) return Kind.DOUBLE;
        if (p.equals("furnace") || p.equals("smoker") || p.equals("blast_furnace")) return Kind.LIT;
        if (p.equals("spawner") || p.equals("hopper") || p.equals("dispenser") || p.equals("dropper") || p.equals("beacon")
                || p.equals("enchanting_table") || p.equals("brewing_stand") || p.endsWith("shulker_box") || p.equals("jukebox")
                || p.equals("lectern") || p.endsWith("banner") || p.equals("bell") || p.equals("beehive")) return Kind.ENTITY;
        if (p.equals("loom") || p.equals("stonecutter") || p.endsWith("anvil") || p.equals("carved_pumpkin")
                || p.equals("jack_o_lantern") || p.endsWith("glazed_terracotta") || p.equals("cartography_table")) return Kind.HORIZONTAL;
        if (p.equals("observer") || p.equals("end_rod") || p.equals("lightning_rod") || p.endsWith("amethyst_cluster")
                || p.endsWith("amethyst_bud") || p.equals("piston") || p.equals("sticky_piston")) return Kind.FACING;
        if (p.contains("glass") || p.equals("ice") || p.equals("sea_lantern")) return Kind.GLASS;
        if (p.equals("grass") || p.equals("fern") || p.equals("dead_bush") || p.equals("cobweb") || p.endsWith("_sapling")
                || p.endsWith("_flower") || p.endsWith("_tulip") || p.equals("dandelion") || p.equals("poppy")
                || p.equals("azure_bluet") || p.equals("oxeye_daisy") || p.equals("cornflower") || p.equals("allium")
                || p.equals("blue_orchid") || p.equals("lily_of_the_valley") || p.endsWith("mushroom") || p.endsWith("_carpet")
                || p.equals("snow") || p.equals("vine") || p.endsWith("_rail") || p.equals("rail") || p.equals("redstone_wire")
                || p.endsWith("_pressure_plate") || p.equals("seagrass") || p.equals("sugar_cane") || p.endsWith("_roots")
                || p.equals("moss_carpet") || p.equals("glow_lichen") || p.equals("ladder") || p.equals("scaffolding")) return Kind.PLANT;
        return Kind.PLAIN;
    }

    static Block make(ResourceLocation id, Kind kind) {
        Block.Traits t = new Block.Traits();
        String p = id.m_135815_();
        List<Property<?>> props = new ArrayList<>();
        // Hardness comes only from the kind, so every plain block gets 1.5, unlike vanilla, where
        // it differs per block (dirt 0.5, obsidian 50).
        switch (kind) {
            case AIR -> { t.air = true; t.replaceable = true; t.collides = false; t.fullCube = false; t.occludes = false; t.hardness = 0; }
            case FLUID -> { t.fluid = p; t.replaceable = true; t.collides = false; t.fullCube = false; t.occludes = false;
                t.hardness = 100; props.add(BlockStateProperties.f_61422_); }
            case UNBREAKABLE -> { t.hardness = -1; if (p.equals("barrier")) t.occludes = false; }
            case LIGHT -> { t.collides = false; t.fullCube = false; t.occludes = false; t.replaceable = true; t.hardness = -1;
                props.add(BlockStateProperties.f_61422_); }
            case PLANT, FIRE, CROP7, CROP3, AGE25, CAVE_VINES, DOUBLE, PETALS, TORCH, WALL_TORCH, SIGN, WALL_SIGN -> {
                // Every block of these kinds gets hardness 0 (signs 1), unlike vanilla, where, for
                // example, cobweb has hardness 4, rails 0.7 and ladders 0.4.
                t.collides = false; t.fullCube = false; t.occludes = false; t.hardness = 0;
                t.replaceable = kind == Kind.FIRE || kind == Kind.DOUBLE || p.equals("grass") || p.equals("fern")
                        || p.equals("dead_bush") || p.equals("snow") || p.equals("vine") || p.equals("seagrass")
                        || p.equals("glow_lichen");
                if (kind == Kind.SIGN || kind == Kind.WALL_SIGN) t.hardness = 1;
            }
            case STAIRS, SLAB, WALL, FENCE, LANTERN, CAMPFIRE, CANDLE, CHEST, SKULL, WALL_HEAD, FARMLAND, DRIPSTONE, CAULDRON,
                    COMPOSTER, FACE_ATTACHED, DOOR, TRAPDOOR, GLASS -> { t.fullCube = kind == Kind.GLASS; t.occludes = false; }
            case LEAVES -> t.occludes = false;
            default -> { }
        }
        // Each kind here gets at most two properties, while vanilla blocks of these kinds often
        // carry more. Vanilla stairs also have shape and waterlogged, slabs and leaves also have
        // waterlogged, and chests also have type and waterlogged. Vanilla doors also have hinge,
        // open and powered, and campfires also have signal_fire and waterlogged.
        switch (kind) {
            case STAIRS -> { props.add(BlockStateProperties.f_61374_); props.add(BlockStateProperties.f_61402_); }
            case SLAB -> props.add(BlockStateProperties.f_61397_);
            case PILLAR -> props.add(BlockStateProperties.f_61365_);
            case LEAVES -> props.add(BlockStateProperties.f_61447_);
            case LANTERN -> props.add(BlockStateProperties.f_61435_);
            // Fence gates also fall under HORIZONTAL, with facing only, where vanilla gates also
            // carry open, powered and in_wall.
            case WALL_TORCH, WALL_HEAD, WALL_SIGN, HORIZONTAL, CHEST -> props.add(BlockStateProperties.f_61374_);
            case CAMPFIRE -> { props.add(BlockStateProperties.f_61443_); props.add(BlockStateProperties.f_61374_); }
            case CANDLE -> { props.add(BlockStateProperties.f_155994_); props.add(BlockStateProperties.f_61443_); }
            case BARREL, FACING -> props.add(BlockStateProperties.f_61372_);
            case SKULL, SIGN, ROTATION -> props.add(BlockStateProperties.f_61390_);
            case FARMLAND -> props.add(BlockStateProperties.f_61423_);
            case CROP7 -> props.add(BlockStateProperties.f_61409_);
            case CROP3 -> props.add(BlockStateProperties.f_61407_);
            case AGE25 -> props.add(BlockStateProperties.f_61411_);
            case CAVE_VINES -> { if (!p.endsWith("_plant")) props.add(BlockStateProperties.f_61411_); props.add(BlockStateProperties.f_155977_); }
            case DRIPSTONE -> { props.add(BlockStateProperties.f_155997_); props.add(BlockStateProperties.f_155998_); }
            case CAULDRON -> props.add(BlockStateProperties.f_61418_);
            case COMPOSTER -> props.add(BlockStateProperties.f_61419_);
            case PETALS -> { props.add(BlockStateProperties.f_61374_); props.add(BlockStateProperties.f_271526_); }
            // Levers and buttons share this kind, so they get no powered property, which vanilla
            // gives them.
            case FACE_ATTACHED -> { props.add(BlockStateProperties.f_61376_); props.add(BlockStateProperties.f_61374_); }
            case DOUBLE -> props.add(BlockStateProperties.f_61401_);
            case DOOR -> { props.add(BlockStateProperties.f_61374_); props.add(BlockStateProperties.f_61401_); }
            case TRAPDOOR -> { props.add(BlockStateProperties.f_61374_); props.add(BlockStateProperties.f_61402_); }
            case LIT -> { props.add(BlockStateProperties.f_61374_); props.add(BlockStateProperties.f_61443_); }
            // WALL, FENCE, ENTITY, PLAIN, GLASS and UNBREAKABLE get no properties here. Vanilla
            // walls and fences carry side connections, and vanilla hoppers and dispensers carry
            // facing plus enabled or triggered.
            default -> { }
        }
        Property<?>[] a = props.toArray(new Property<?>[0]);
        // Kinds without a case here, such as slabs, leaves, doors, trapdoors, crops, dripstone,
        // cauldrons and composters, are built as plain Block rather than the vanilla subclass
        // (SlabBlock, LeavesBlock, DoorBlock, CropBlock...), so instanceof checks against those
        // classes do not match.
        return switch (kind) {
            case STAIRS -> new StairBlock(t, a);
            case WALL -> new WallBlock(t, a);
            case FENCE -> new CrossCollisionBlock(t, a);
            case PILLAR -> new RotatedPillarBlock(t, a);
            case LANTERN -> new LanternBlock(t, a);
            case WALL_TORCH -> new WallTorchBlock(t, a);
            case CAMPFIRE -> new CampfireBlock(t, a);
            case CANDLE -> new CandleBlock(t, a);
            case CHEST -> new ChestBlock(t, a);
            case BARREL -> new BarrelBlock(t, a);
            case SKULL -> new SkullBlock(t, a);
            case LIGHT -> new LightBlock(t, a);
            case FLUID -> new LiquidBlock(t, a);
            case FIRE -> new FireBlock(t, a);
            // Wall signs share SignBlock with standing signs, whereas vanilla gives them
            // WallSignBlock.
            case SIGN, WALL_SIGN -> new SignBlock(t, a);
            // Spawners, hoppers, beacons, shulker boxes and the other ENTITY ids all become
            // BaseEntityBlock with a plain block entity, not the dedicated vanilla block and block
            // entity classes.
            case ENTITY -> new BaseEntityBlock(t, a);
            default -> new Block(t, a);
        };
    }
}
