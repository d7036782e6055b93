/*
 * A HUD callback type with its shared Event. ClientBridge fires it after Forge renders the GUI,
 * passing the graphics and the partial tick.
 */
package fr.evbeno.events.platform;

import net.minecraft.client.gui.GuiGraphics;

/** Fabric API {@code HudRenderCallback.EVENT}. */
@FunctionalInterface
public interface HudRenderCallback {

    Event<HudRenderCallback> EVENT = new Event<>();

    void onHudRender(GuiGraphics graphics, float tickDelta);
}
