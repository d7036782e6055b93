/*
 * Checks what a disguise does to Dev's own body on the server: the width, height and eye height
 * his ServerPlayer reports, what the block morpher can see from lowered eyes, and the step sounds
 * sent as he moves. Each test starts on the Base stone floor, and Base.reset() undoes disguises
 * and placed blocks after it.
 */
package fr.evbeno.events.disguise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.events.Session;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The disguise's hitbox, eye height and footsteps on the player. */
class DisguiseBodyTest {

    @BeforeEach
    void enter() {
        Base.enter();
    }

    @AfterEach
    void leave() {
        Base.reset();
    }

    @Test
    void aMatchingDisguiseGivesItsBoxAndEyesUntilUndisguised() {
        ServerPlayer dev = Base.player("Dev");
        // The undisguised values are captured first so the end of the test can check they come
        // back exactly.
        float width = dev.m_20205_(), height = dev.m_20206_(), eyes = dev.m_20192_();

        Session.run("/disguise Dev block minecraft:glass");
        assertEquals(1f, dev.m_20205_());
        assertEquals(1f, dev.m_20206_());
        // Glass gives a 1 × 1 box with the eyes at 0.85, which is what lets the one-block planks
        // placed next be seen.
        assertEquals(0.85f, dev.m_20192_());

        // from the lower eyes, a one block high wall ahead comes into sight
        String out = Session.run("/fill 3000 64 3005 3000 64 3005 minecraft:oak_planks",
                "!hold recraftevents:block_morpher", "!use");
        assertTrue(out.contains("[Dev] actionbar: ! You are now block.minecraft.oak_planks."), out);

        Session.run("/disguise Dev block minecraft:glass nohitbox");
        // nohitbox keeps the player's own height even under a block, while a zombie disguise
        // brings its own 1.95.
        assertEquals(height, dev.m_20206_());
        Session.run("/disguise Dev entity minecraft:zombie");
        assertEquals(1.95f, dev.m_20206_());
        Session.run("/undisguise Dev");
        assertEquals(width, dev.m_20205_());
        assertEquals(height, dev.m_20206_());
        assertEquals(eyes, dev.m_20192_());
        // After undisguising, the same !use finds nothing, so the planks were in sight only from
        // the lowered eyes.
        out = Session.run("!use");
        assertTrue(out.contains("[Dev] actionbar: ! Nothing in sight to wear."), out);
    }

    @Test
    void footstepsSoundEachStrideOnTheGroundWithSoundsOn() {
        String out = Session.run("/disguise Dev entity minecraft:zombie", "!tp 3000.5 64 3002.5", "!tp 3000.5 64 3004.5");
        // Splitting with limit -1 and subtracting one counts the matches: two moves of 2 blocks
        // each along z give exactly two stone step sounds.
        assertEquals(2, out.split("\\[Dev] sound: minecraft:block.stone.step", -1).length - 1, out);

        // a step shorter than a stride, a stride in the air, and a quiet disguise make none
        out = Session.run("!tp 3000.5 64 3006", "!tp 3000.5 70 3008.5", "!tp 3000.5 70 3010.5",
                "/disguise Dev entity minecraft:zombie quiet", "!tp 3000.5 64 3008.5", "!tp 3000.5 64 3006.5");
        // The last two moves are full strides on the ground, so only the quiet flag keeps them
        // silent.
        assertFalse(out.contains("step"), out);
    }
}
