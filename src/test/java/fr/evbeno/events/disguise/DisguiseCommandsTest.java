/*
 * Exercises the /disguise and /undisguise commands run by Dev and by Disg1, a second player placed
 * two blocks east of Dev on the Base floor. Each test reads both the chat feedback and, through
 * DisguiseManager.get, the Disguise stored under Disg1's UUID, so parsing, flags, target selection
 * and refusals are checked in the command output and in the stored state together. Base.reset()
 * after each test undisguises everyone and logs the Disg players out.
 */
package fr.evbeno.events.disguise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.events.Session;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DisguiseCommandsTest {

    @BeforeEach
    void enter() {
        Base.enter();
        Base.join("Disg1", 3002.5, 3000.5);
    }

    @AfterEach
    void leave() {
        Base.reset();
    }

    @Test
    void disguisesByTypeCopyAndBlockThenQueriesAndUndisguises() {
        // The pig is tagged disg so the copy selector can find it and Base.reset's kill removes
        // it.
        String out = Session.run("/summon minecraft:pig 3004.5 64 3004.5 {Tags:[\"disg\"]}",
                "/disguise Disg1 entity minecraft:zombie", "/disguise query Disg1");
        assertTrue(out.contains("Disguised 1 player as minecraft:zombie."), out);
        assertTrue(out.contains("Disg1=entity:minecraft:zombie"), out);

        // Disg1 at x 3002.5 and Dev at x 3000.5 are both within 5, so the block disguise reports 2
        // players.
        out = Session.run("/disguise Disg1 copy @e[tag=disg,limit=1]", "/disguise @a[distance=..5] block minecraft:oak_stairs[facing=east]",
                "/disguise query @a[name=Disg1]");
        assertTrue(out.contains("Disguised 1 player as minecraft:pig (copy of "), out);
        assertTrue(out.contains("Disguised 2 players as minecraft:oak_stairs."), out);
        assertTrue(out.contains("Disg1=block:minecraft:oak_stairs"), out);
        // The bracketed block state survives into the stored NBT under BLOCK_STATE_KEY, so
        // facing=east can be read back from its Properties.
        assertEquals("east", DisguiseManager.get(Base.player("Disg1").m_20148_()).nbt()
                .m_128469_(Disguise.BLOCK_STATE_KEY).m_128469_("Properties").m_128461_("facing"));

        // The first undisguise counts 2; the second finds Disg1 already bare and reports 0 instead
        // of an error.
        out = Session.run("/undisguise @a[distance=..5]", "/undisguise Disg1", "/disguise query Disg1");
        assertTrue(out.contains("Undisguised 2 players."), out);
        assertTrue(out.contains("Undisguised 0 players."), out);
        assertTrue(out.contains("Disg1=none"), out);
    }

    @Test
    void flagsSetTheDisguiseAndSolidDependsOnTheKindUnlessGiven() {
        Session.run("/disguise Disg1 block minecraft:stone");
        Disguise block = DisguiseManager.get(Base.player("Disg1").m_20148_());
        // With no flags given, a block disguise has every option on, solid included.
        assertTrue(block.matchHitbox() && block.sounds() && block.animate() && block.solid());

        Session.run("/disguise Disg1 block minecraft:stone nohitbox quiet notick nosolid");
        Disguise bare = DisguiseManager.get(Base.player("Disg1").m_20148_());
        assertFalse(bare.matchHitbox() || bare.sounds() || bare.animate() || bare.solid());

        // An entity disguise is not solid unless solid is given; the NBT in braces combines with
        // the flags, and sounds keeps its default.
        Session.run("/disguise Disg1 entity minecraft:zombie");
        assertFalse(DisguiseManager.get(Base.player("Disg1").m_20148_()).solid());
        Session.run("/disguise Disg1 entity minecraft:zombie {IsBaby:1b} notick solid");
        Disguise baby = DisguiseManager.get(Base.player("Disg1").m_20148_());
        assertTrue(baby.solid() && baby.sounds() && !baby.animate() && baby.nbt().m_128471_("IsBaby"));

        // each group once, in order
        String out = Session.run("/disguise Disg1 entity minecraft:zombie hitbox hitbox",
                "/disguise Disg1 entity minecraft:zombie quiet hitbox");
        assertTrue(out.contains("Unknown or incorrect argument 'hitbox', expected quiet | notick | solid | nosolid"), out);
        assertTrue(out.contains("Unknown or incorrect argument 'hitbox', expected notick | solid | nosolid"), out);
    }

    @Test
    void refusesPlayersAirBlocksWithoutModelAndCallersBelowLevelTwo() {
        // Disg1 runs the last two commands as himself without the needed level, so both are
        // refused and his disguise stays none.
        String out = Session.run("/disguise Disg1 entity minecraft:player", "/disguise Disg1 copy Dev",
                "/disguise Disg1 block minecraft:air", "/disguise Disg1 block minecraft:water",
                "!as Disg1 /disguise Disg1 entity minecraft:pig", "!as Disg1 /undisguise Disg1", "/disguise query Disg1");
        assertTrue(out.contains("Cannot disguise as minecraft:player."), out);
        assertTrue(out.contains("Cannot disguise as a player."), out);
        // Air and water get the same refusal, as neither has a solid model.
        assertTrue(out.contains("Block minecraft:air has no solid model to draw."), out);
        assertTrue(out.contains("Block minecraft:water has no solid model to draw."), out);
        assertTrue(out.contains("[Disg1] chat: You do not have permission to use 'disguise'"), out);
        assertTrue(out.contains("[Disg1] chat: You do not have permission to use 'undisguise'"), out);
        assertTrue(out.contains("Disg1=none"), out);
    }

    @Test
    void targetsWithoutRoomForTheHitboxAreSkippedUnlessNohitbox() {
        // a ceiling right above Disg1's head: a taller box has no room, a block's 1 x 1 box has
        String out = Session.run("/fill 3002 65 3000 3002 65 3000 minecraft:stone",
                "/disguise @a[distance=..5] entity minecraft:zombie", "/disguise query Disg1");
        // The ceiling above Disg1 leaves no room for a 1.95-high zombie, so only Dev is disguised
        // and the skip is counted in the summary.
        assertTrue(out.contains("Disguised 1 player as minecraft:zombie (1 skipped, no room for the hitbox)."), out);
        assertTrue(out.contains("Disg1=none"), out);

        // nohitbox drops the room check, and a stone block's 1 × 1 box fits under the ceiling, so
        // both succeed for Disg1.
        out = Session.run("/disguise Disg1 entity minecraft:zombie nohitbox", "/disguise Disg1 block minecraft:stone");
        assertTrue(out.contains("Disguised 1 player as minecraft:zombie."), out);
        assertTrue(out.contains("Disguised 1 player as minecraft:stone."), out);
    }
}
