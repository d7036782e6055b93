/*
 * Checks on Dev's own client how a second logged-in player, Client1, is drawn while disguised,
 * reading renderer and event state directly instead of only the log. client1() logs Client1 in
 * with the mod's handshake and returns his server player, and that same object is handed to the
 * client renderer lookup and to a posted name-tag event. An @AfterAll hook undisguises Client1 and
 * removes him from the player list once both tests have run.
 */
package fr.evbeno.events.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.events.Session;
import fr.evbeno.events.mixin.EntityRendererAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Dev's client draws another player (Client1) as what he is disguised as. */
class ClientDisguiseTest {

    private static ServerPlayer client1() {
        Session.run("!join Client1", "!payload Client1 recraftevents:handshake 1");
        // Reads the player back by name from the server's player list; a null here would make the
        // callers fail on first use.
        return Session.host().server().m_6846_().m_11255_("Client1");
    }

    private static float shadow(ServerPlayer player) {
        // Casts the renderer picked for the player to the mixin accessor to read its shadow
        // radius; the tests expect 0 under a block disguise and 0.5 once undisguised.
        return ((EntityRendererAccessor) Minecraft.m_91087_().m_91290_().m_114382_(player)).getShadowRadius();
    }

    private static Event.Result nameTag(ServerPlayer player) {
        // Posts a RenderNameTagEvent on the Forge bus and returns whatever result the listeners
        // left on it: DENY means a listener hid the tag, DEFAULT means none changed it.
        RenderNameTagEvent event = new RenderNameTagEvent(player, player.m_5446_());
        MinecraftForge.EVENT_BUS.post(event);
        return event.getResult();
    }

    @AfterAll
    static void leave() {
        Session.run("/undisguise Client1");
        ServerPlayer player = Session.host().server().m_6846_().m_11255_("Client1");
        // The null check covers a run in which Client1 was never joined or has already left.
        if (player != null) Session.host().server().m_6846_().m_11286_(player);
    }

    @Test
    void anEntityDisguiseIsDrawnAsADummyThatFollowsThePlayer() {
        ServerPlayer player = client1();
        // notick: no client tick syncs it, so only the player renderer's hook builds and moves the dummy
        String out = Session.run("/disguise Client1 entity minecraft:zombie notick", "!as Client1 !tp 3.5 64 2.5");
        assertTrue(out.contains("[Dev] payload recraftevents:disguise_sync"), out);
        // Two identical updates to the player's f_267362_ give it a non-zero state that the dummy
        // is then compared against, so a dummy left at rest would fail the checks below.
        player.f_267362_.m_267566_(1.0F, 0.4F);
        player.f_267362_.m_267566_(1.0F, 0.4F);
        Session.run("!wait 1");
        // Looks up the dummy for Client1's current disguise in the client level after one wait,
        // expecting it at the teleport target x 3.5, z 2.5.
        Entity dummy = DisguiseDummies.get(player, ClientDisguises.get(player.m_20148_()), Minecraft.m_91087_().f_91073_);
        assertNotNull(dummy);
        assertEquals(3.5, dummy.m_20185_());
        assertEquals(2.5, dummy.m_20189_());
        LivingEntity living = (LivingEntity) dummy;
        // Equal values, also at partial tick 0.5, show the dummy took over the player's animation
        // state and not only his position.
        assertEquals(player.f_267362_.m_267756_(), living.f_267362_.m_267756_());
        assertEquals(player.f_267362_.m_267711_(0.5F), living.f_267362_.m_267711_(0.5F));
        // While disguised, the player's own name tag is denied.
        assertEquals(Event.Result.DENY, nameTag(player));
    }

    @Test
    void aBlockDisguiseCastsNoShadowAndUndisguisingGivesThePlayerBack() {
        ServerPlayer player = client1();
        Session.run("/disguise Client1 block minecraft:stone", "!wait 1");
        // A shadow of 0.0 under the stone disguise and 0.5 again after undisguising shows the
        // renderer follows the disguise in both directions.
        assertEquals(0.0F, shadow(player));
        assertEquals(Event.Result.DENY, nameTag(player));
        Session.run("/undisguise Client1", "!wait 1");
        assertEquals(0.5F, shadow(player));
        assertEquals(Event.Result.DEFAULT, nameTag(player));
    }
}
