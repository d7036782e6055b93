// Stand-in for Minecraft 1.20.1's GuiGraphics (not available here): only the members this mod calls.
package net.minecraft.client.gui;

import java.util.LinkedHashSet;
import java.util.Set;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;

/**
 * One frame of HUD drawing. Nothing is drawn; each text drawn is collected, and when the frame
 * ends the texts that were not on screen in the frame before are printed as
 * {@code [client] hud: <text>}. A fill (bars, fades, tints) is printed as
 * {@code [client] hud: fill x1,y1 to x2,y2 #AARRGGBB} once it stays the same for two frames, so an
 * easing one is printed where it holds.
 */
public class GuiGraphics {

    private static Set<String> lastFrame = new LinkedHashSet<>();
    private static Set<String> lastFills = new LinkedHashSet<>();
    private static final Set<String> shownFills = new LinkedHashSet<>();
    private static GuiGraphics open;

    private final int width;
    private final int height;
    private final PoseStack pose = new PoseStack();
    private final Set<String> texts = new LinkedHashSet<>();
    private final Set<String> fills = new LinkedHashSet<>();
    private boolean ended;

    /** A new frame of that scaled size; a frame still open is ended first. */
    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
        synchronized (GuiGraphics.class) {
            if (open != null) open.endFrame();
            open = this;
        }
    }

    /** guiWidth */
    public int m_280182_() {
        return width;
    }

    /** guiHeight */
    public int m_280206_() {
        return height;
    }

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** bufferSource */
    public MultiBufferSource m_280091_() {
        return MultiBufferSource.DISCARD;
    }

    /** flush (nothing batched here) */
    public void m_280262_() {
    }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        fills.add(String.format("fill %d,%d to %d,%d #%08X", x1, y1, x2, y2, color));
    }

    /** fillGradient */
    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
    }

    /** drawCenteredString */
    public void m_280653_(Font font, Component text, int x, int y, int color) {
        String plain = text.getString();
        m_280056_(font, plain, x - font.m_92895_(plain) / 2, y, color, true);
    }

    /** drawString: returns the x after the text. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
        // As in vanilla, a colour with no alpha bits is drawn opaque, so every text is seen.
        if (text != null && !text.isEmpty()) texts.add(text);
        return x + (font == null ? 0 : font.m_92895_(text)) + (dropShadow ? 1 : 0);
    }

    /** Ends the frame: prints the texts that were not on screen in the frame before. */
    public void endFrame() {
        synchronized (GuiGraphics.class) {
            if (ended) return;
            ended = true;
            if (open == this) open = null;
            for (String text : texts) {
                if (!lastFrame.contains(text)) System.out.println("[client] hud: " + text);
            }
            lastFrame = new LinkedHashSet<>(texts);
            for (String fill : fills) {
                if (lastFills.contains(fill) && shownFills.add(fill)) System.out.println("[client] hud: " + fill);
            }
            shownFills.retainAll(fills);
            lastFills = new LinkedHashSet<>(fills);
        }
    }
}
