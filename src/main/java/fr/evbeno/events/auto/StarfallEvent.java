/*
 * Exposes the StarShower through the automatic-event interface: running, stop and status delegate
 * to it, and nightOnly reports the event as night-only.
 */
package fr.evbeno.events.auto;

import fr.evbeno.events.starfall.StarShower;
import fr.evbeno.events.text.ChatLine;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Automatic event that runs a {@link StarShower}; only started at night.
 */
final class StarfallEvent implements AutoEvent {
  @Override public String id() { return "starfall"; }
  @Override public boolean running() { return StarShower.running(); }
  @Override public boolean nightOnly() { return true; }

  @Override
  public String start(MinecraftServer server, ServerPlayer near) {
    // Refuses while AutoEvents.players is empty, before the shower starts.
    if (AutoEvents.players(server).isEmpty()) return "nobody is in the overworld";

    StarShower.start(0);
    AutoEvents.announce(server,
        ChatLine.line("Une ", "pluie d'étoiles filantes", " traverse le ciel. Ramassez les ",
            "étoiles tombées", " avant qu'elles ne s'éteignent."));
    // A null return means the shower started.
    return null;
  }

  @Override public void stop(MinecraftServer server) { StarShower.stop(); }
  @Override public String status() { return StarShower.status(); }
  /**
   * Nothing to reload: no config of its own is read.
   */
  @Override public void reload() {}
}
