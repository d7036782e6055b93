/*
 * Exercises the morpher items through the shared session. Each test holds a morpher and uses it on
 * a block, a creature or whatever lies in sight. It then reads the action-bar text, effect
 * payloads, sounds and /disguise query output that the session prints. Rotation is zeroed before
 * each test so that sight-based uses look the same way, and Base resets the scene afterwards. The
 * last two tests read tooltip lines and creative-tab entries directly, without any use.
 */
package fr.evbeno.events.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import fr.evbeno.events.Session;
import fr.evbeno.events.disguise.Base;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MorpherItemTest {

    /**
     * The effect payload as printed for Dev; the test also counts it to learn how many effects a
     * run sent.
     */
    private static final String FX = "[Dev] payload recraftevents:morph_fx ";

    @BeforeEach
    void enter() {
        Base.enter();
        // Yaw and pitch are zeroed so that a bare !use looks along one fixed line, on which the
        // cow and planks placed below lie.
        Base.player("Dev").m_146922_(0f);
        Base.player("Dev").m_146926_(0f);
    }

    @AfterEach
    void leave() {
        Base.reset();
    }

    @Test
    void wearsABlockACreatureOrWhatIsInSightThenCrouchingEndsIt() {
        String out = Session.run("/summon minecraft:pig 3002.5 64 3000.5 {Tags:[\"disg\"]}", "!entities 5");
        int pig = Base.id(out, "minecraft:pig");
        // A second player beside Dev, who must also receive the effect and a sound.
        Base.join("Disg1", 3001.5, 2999.5);

        // The ultimate morpher wears the stone it is used on, and both players get the effect and
        // a sound.
        out = Session.run("!hold recraftevents:ultimate_morpher", "!use 3000 63 3000", "/disguise query Dev");
        assertTrue(out.contains("[Dev] actionbar: ! You are now block.minecraft.stone."), out);
        assertTrue(out.contains(FX) && out.contains("[Disg1] payload recraftevents:morph_fx "), out);
        assertTrue(out.contains("[Dev] sound: ") && out.contains("[Disg1] sound: "), out);
        assertTrue(out.contains("Dev=block:minecraft:stone"), out);

        out = Session.run("!use entity " + pig, "/disguise query Dev");
        assertTrue(out.contains("[Dev] actionbar: ! You are now entity.minecraft.pig."), out);
        assertTrue(out.contains("Dev=entity:minecraft:pig"), out);

        // in sight: a creature in front of the block behind it wins; reach is 100 blocks
        out = Session.run("/summon minecraft:cow 3000.5 64 3010.5 {Tags:[\"disg\"]}", "/fill 3000 64 3099 3000 66 3099 minecraft:oak_planks",
                "!use", "/kill @e[type=minecraft:cow,tag=disg]", "!wait 25", "!use");
        assertTrue(out.contains("[Dev] actionbar: ! You are now entity.minecraft.cow."), out);
        assertTrue(out.contains("[Dev] actionbar: ! You are now block.minecraft.oak_planks."), out);
        // Moving the planks from z 3099 to z 3102 puts them past the 100-block reach, so the same
        // use finds nothing.
        out = Session.run("/fill 3000 64 3099 3000 66 3099 minecraft:air", "/fill 3000 64 3102 3000 66 3102 minecraft:oak_planks", "!use");
        assertTrue(out.contains("[Dev] actionbar: ! Nothing in sight to wear."), out);

        // A crouched use ends the disguise. A second crouched use, with nothing worn, gives a
        // different message.
        out = Session.run("!sneak on", "!use", "!use 3000 63 3000", "/disguise query Dev");
        assertTrue(out.contains("[Dev] actionbar: ! You are yourself again."), out);
        assertTrue(out.contains("[Dev] actionbar: ! You already were yourself."), out);
        assertTrue(out.contains("Dev=none"), out);
    }

    @Test
    void eachMorpherTakesOnlyItsKindAndRefusesWithADeny() {
        String out = Session.run("/summon minecraft:pig 3002.5 64 3000.5 {Tags:[\"disg\"]}", "!entities 5");
        int pig = Base.id(out, "minecraft:pig");
        out = Base.join("Disg1", 3001.5, 2999.5) + Session.run("!entities 5");
        int disg1 = Base.id(out, "minecraft:player");

        out = Session.run("!hold recraftevents:block_morpher", "!use entity " + pig, "!hold recraftevents:entity_morpher",
                "!use 3000 63 3000", "/disguise query Dev");
        // A morpher used on the wrong kind of target stays silent: no action-bar line at all, and
        // the disguise stays none.
        assertFalse(out.contains("actionbar"), out);
        assertTrue(out.contains("Dev=none"), out);

        out = Session.run("!use entity " + disg1, "!hold recraftevents:block_morpher", "!use 3000 64 3000",
                "/summon minecraft:cow 3000.5 64 3003.5 {Tags:[\"disg\"]}", "!use",
                "/fill 3000 65 3000 3000 65 3000 minecraft:stone", "!hold recraftevents:entity_morpher", "!use entity " + pig);
        assertTrue(out.contains("[Dev] actionbar: ! A player cannot be worn."), out);
        assertTrue(out.contains("[Dev] actionbar: ! That block has no model to wear."), out);
        assertTrue(out.contains("[Dev] actionbar: ! Nothing in sight to wear."), out);
        assertTrue(out.contains("[Dev] actionbar: ! Not enough room here to be that."), out);
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of effect payloads. That number must be exactly four, one for each refusal above.
        assertEquals(4, out.split(FX.replace("[", "\\["), -1).length - 1, out);
    }

    @Test
    void adminMorphersSendNoEffectAndNoSound() {
        String out = Session.run("/summon minecraft:pig 3002.5 64 3000.5 {Tags:[\"disg\"]}", "!entities 5");
        int pig = Base.id(out, "minecraft:pig");

        out = Session.run("!hold recraftevents:admin_entity_morpher", "!use entity " + pig, "!hold recraftevents:admin_block_morpher",
                "!use 3000 63 3000", "!hold recraftevents:admin_ultimate_morpher", "!use 3000 64 3000", "/disguise query Dev");
        assertTrue(out.contains("[Dev] actionbar: ! You are now entity.minecraft.pig."), out);
        assertTrue(out.contains("[Dev] actionbar: ! You are now block.minecraft.stone."), out);
        assertTrue(out.contains("[Dev] actionbar: ! That block has no model to wear."), out);
        assertTrue(out.contains("Dev=block:minecraft:stone"), out);
        // Admin morphers still change the disguise, but no morph_fx payload is printed at all.
        assertFalse(out.contains("morph_fx") || out.contains("[Dev] sound: minecraft:f_"), out);
    }

    @Test
    void tooltipsSayWhatEachTakesAndAdminsSayTheyAreQuiet() {
        assertEquals(List.of("Right click a block or a creature to wear it.", "Reaches 100 blocks.",
                "Crouch and right click to be yourself again."), tooltip(EvbenoItems.ULTIMATE_MORPHER));
        assertEquals(List.of("Right click a block to wear it.", "Admin, no beam, no sparks, no sound.", "Reaches 100 blocks.",
                "Crouch and right click to be yourself again."), tooltip(EvbenoItems.ADMIN_BLOCK_MORPHER));
        assertEquals("Right click a creature to wear it.", tooltip(EvbenoItems.ENTITY_MORPHER).get(0));
        assertEquals("Morpheur de créatures (admin)", EvbenoItems.ADMIN_ENTITY_MORPHER
                .m_7626_(new ItemStack(EvbenoItems.ADMIN_ENTITY_MORPHER)).getString());
    }

    @Test
    void theSixMorphersAndTheStarShardAreInTheirCreativeTabs() {
        // The list is compared in order, so the six morphers must be added in exactly this
        // sequence.
        assertEquals(List.of("recraftevents:ultimate_morpher", "recraftevents:block_morpher", "recraftevents:entity_morpher",
                "recraftevents:admin_ultimate_morpher", "recraftevents:admin_block_morpher", "recraftevents:admin_entity_morpher"),
                tab(CreativeModeTabs.f_256869_));
        assertEquals(List.of("recraftevents:star_shard"), tab(CreativeModeTabs.f_256968_));
        String out = Session.run("/give Dev recraftevents:star_shard 3");
        assertTrue(out.contains("Gave 3 [recraftevents:star_shard] to Dev"), out);
    }

    private static List<String> tooltip(MorpherItem item) {
        List<Component> lines = new ArrayList<>();
        // Collects the lines the item adds for a fresh stack in Dev's level; the lambda passed
        // last always answers false.
        item.m_7373_(new ItemStack(item), Base.player("Dev").m_9236_(), lines, () -> false);
        return lines.stream().map(Component::getString).toList();
    }

    /** What the mod puts in that tab when Forge builds it. */
    private static List<String> tab(net.minecraft.resources.ResourceKey<net.minecraft.world.item.CreativeModeTab> key) {
        // A fresh event for the tab is posted on the mod bus, so the mod's listeners fill it.
        // Entries from other namespaces are dropped, and the mod's own order is kept.
        BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(key);
        FMLJavaModLoadingContext.get().getModEventBus().post(event);
        return event.getEntries().stream()
                .filter(s -> BuiltInRegistries.f_257033_.m_7981_(s.m_41720_()).m_135827_().equals("recraftevents"))
                .map(s -> BuiltInRegistries.f_257033_.m_7981_(s.m_41720_()).toString()).toList();
    }
}
