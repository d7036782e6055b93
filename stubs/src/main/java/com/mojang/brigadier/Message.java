// Stand-in for Brigadier's Message (not available here): what an error or a tooltip says.
package com.mojang.brigadier;

/** Text of an error or suggestion tooltip; Minecraft's Component is one. */
public interface Message {
    String getString();
}
