// Stand-in for Minecraft 1.20.1's ServerStatsCounter (not available here): only the members this mod calls.
package net.minecraft.stats;

/** A server player's stat counts (kept in memory only). */
public class ServerStatsCounter extends StatsCounter {
}
