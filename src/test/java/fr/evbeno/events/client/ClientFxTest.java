/*
 * Checks that the raid, blood moon, falling star, meteor and morph commands reach Dev's client.
 * Each test looks for the matching recraftevents payload in the Session log, then for a client HUD
 * or sound line, the static state of Cinematic or BloodMoon, the camera position, or a rise in the
 * particle count. Tests that move Dev, place blocks or summon entities undo it in finally, so the
 * next test finds Dev back at the overworld origin.
 */
package fr.evbeno.events.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.events.Session;
import fr.evbeno.events.client.fx.BloodMoon;
import fr.evbeno.events.client.fx.Cinematic;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.Test;

/** Raid, blood moon, star and morph effects reach Dev's client from commands and actions. */
class ClientFxTest {

    /**
     * Parses the number the client reports as text; only the difference between two reads is
     * asserted.
     */
    private static int particles() {
        return Integer.parseInt(Minecraft.m_91087_().f_91061_.m_107403_());
    }

    @Test
    void joiningADefenseFliesTheCameraWithBarsAndLeavingClearsIt() {
        try {
            // The opaque black fill from 0,0 to 427,240 is the fade line, printed within the wait
            // of 20 that follows the join.
            String out = Session.run("/defense open", "/defense join", "!wait 20");
            // the fade to black, then the letterbox of the camera flight (printed when first drawn)
            assertTrue(out.contains("[Dev] payload recraftevents:raid_fx")
                    && out.contains("[client] hud: fill 0,0 to 427,240 #FF000000"), out);
            assertTrue(Cinematic.active());
            // bars(0F) at a full 1 means the letterbox is completely drawn while the flight is
            // active.
            assertEquals(1F, Cinematic.bars(0F));
            Minecraft minecraft = Minecraft.m_91087_();
            // A distance of more than one block between the main camera and Dev's eye position
            // shows the camera has left the player.
            assertTrue(minecraft.f_91063_.mainCamera().m_90583_().m_82554_(minecraft.f_91074_.m_146892_()) > 1.0,
                    "the camera leaves Dev's eyes");
            // No wait follows the leave, so Cinematic.active() must already be false when this run
            // returns.
            Session.run("/defense leave");
            assertFalse(Cinematic.active());
        } finally {
            Session.run("/defense stop", "!wait 20", "!tp 0.5 64 0.5 minecraft:overworld");
        }
    }

    @Test
    void theBloodMoonFadesInAndOutAndADisconnectDropsIt() {
        try {
            // Start plus a wait of 99 puts the fade 100 of 200 steps in; smoothstep t²(3 − 2t) at
            // t = 0.5 gives 0.25 × 2 = 0.5, checked to within 0.02.
            Session.run("!tp 0.5 64 0.5 minecraft:overworld", "/recraftevent bloodmoon start", "!wait 99");
            // smoothstep of 100/200
            assertEquals(0.5F, BloodMoon.strength(), 0.02F);
            Session.run("/recraftevent bloodmoon stop", "!wait 40");
            // Forty more after the stop, the strength sits between 0 and its 0.5 value, so stop
            // starts a fade-out instead of clearing the effect.
            assertTrue(BloodMoon.strength() > 0F && BloodMoon.strength() < 0.5F, "fading out, not cut");
            // Posting a LoggingOut event by hand plays the part of a disconnect, which must drop
            // the strength straight to exactly 0 with no fade.
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(Minecraft.m_91087_().f_91074_));
            assertEquals(0F, BloodMoon.strength());
        } finally {
            Session.run("/recraftevent bloodmoon stop");
        }
    }

    @Test
    void aFallingStarIsSeenAndHeardComing() {
        try {
            String out = Session.run("!tp 0.5 64 0.5 minecraft:overworld", "/starfall land");
            assertTrue(out.contains("[Dev] payload recraftevents:starfall")
                    && out.contains("[client] sound: minecraft:f_11932_"), out);
        } finally {
            // The wait lets the star come down before its entity is killed, so no fallen star is
            // left for later tests.
            Session.run("!wait 300", "/kill @e[type=recraftevents:fallen_star]");
        }
    }

    @Test
    void aMeteorFireballIsHeardComingToItsCrater() {
        // far from everyone else's, on a patch of ground laid for it
        Session.run("!tp 20000.5 64 20000.5 minecraft:overworld", "/fill 20000 63 20000 20079 63 20079 minecraft:grass_block");
        try {
            // A wait of 330 covers the meteor's fall; the log must hold the event_fx payload, the
            // incoming sound and the crash message.
            String out = Session.run("/recraftevent meteor start Dev", "!wait 330");
            assertTrue(out.contains("[Dev] payload recraftevents:event_fx")
                    && out.contains("[client] sound: minecraft:f_11874_")
                    && out.contains("Le météore s'est écrasé"), out);
        } finally {
            // Clears four five-block layers from y 49 to 68 over the 80 × 80 patch; each fill
            // covers 80 × 80 × 5 = 32,000 blocks, under the vanilla fill limit of 32,768, which is
            // why the range is sliced.
            Session.run("/recraftevent meteor stop", "/fill 20000 59 20000 20079 63 20079 minecraft:air",
                    "/fill 20000 54 20000 20079 58 20079 minecraft:air", "/fill 20000 49 20000 20079 53 20079 minecraft:air",
                    "/fill 20000 64 20000 20079 68 20079 minecraft:air", "!tp 0.5 64 0.5 minecraft:overworld");
        }
    }

    @Test
    void aMorphShootsItsBeamOfMorphParticles() {
        // The zombie stands 4 blocks along z from Dev, giving the morpher's !use a target; the
        // particle baseline is read only after the wait of 60.
        Session.run("!tp 0.5 64 0.5 minecraft:overworld", "/summon minecraft:zombie 0.5 64 4.5",
                "!hold recraftevents:entity_morpher", "!wait 60");
        try {
            int before = particles();
            String out = Session.run("!use");
            assertTrue(out.contains("[Dev] payload recraftevents:morph_fx"), out);
            // beam points (3 a block, 2 strands), an impact burst and a wrap of 36 sparks around Dev
            assertTrue(particles() - before > 50, before + " -> " + particles());
        } finally {
            Session.run("/undisguise Dev", "/kill @e[type=minecraft:zombie]", "!hold minecraft:air");
        }
    }
}
