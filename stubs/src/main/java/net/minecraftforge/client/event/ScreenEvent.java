// Stand-in for Forge 47 (Minecraft 1.20.1)'s ScreenEvent (not available here): only the members this mod calls.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

/** An event about a client screen. */
public class ScreenEvent extends net.minecraftforge.eventbus.api.Event {
    private final Screen screen;

    public ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    /** A screen being initialised (opened or resized). */
    public static class Init extends ScreenEvent {
        public Init(Screen screen) {
            super(screen);
        }

        /** Posted after the screen has been initialised. */
        public static class Post extends Init {
            public Post(Screen screen) {
                super(screen);
            }
        }
    }
}
