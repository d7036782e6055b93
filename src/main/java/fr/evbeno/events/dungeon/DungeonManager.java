package fr.evbeno.events.dungeon;

import fr.evbeno.events.arena.ArenaManager;
import fr.evbeno.events.dungeon.cinematic.Cinematics;
import fr.evbeno.events.dungeon.config.DungeonConfig;
import fr.evbeno.events.dungeon.config.ThemeDef;
import fr.evbeno.events.dungeon.data.DungeonSavedData;
import fr.evbeno.events.dungeon.text.Msg;
import fr.evbeno.events.party.PartyManager;
import fr.evbeno.events.raid.Raid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Manages the dungeon instances: start, theme selection by tier, player
 * returns (death, voluntary quit, disconnection) and the tick.
 */
public final class DungeonManager {

    /**
     * A slot's origin is x = (slot % 30000) × 768, z = 0. For example, slot 2 sits at x = 1536,
     * and slot 30001 lands on the same x as slot 1. The largest x, 29999 × 768 = 23,039,232, still
     * fits in an int.
     */
    private static final int SLOT_SPACING = 768; // blocks between slots

    /**
     * Keyed by slot, so each slot number holds at most one instance.
     */
    private static final Map<Long, DungeonInstance> INSTANCES = new HashMap<>();

    /** Players who joined inside the dungeon dimension without an instance: player → ticks left before return. */
    private static final Map<UUID, Integer> PENDING_RETURN = new HashMap<>();
    private static final int RETURN_DELAY_TICKS = 40; // 2s

    private static MinecraftServer server;

    private DungeonManager() {
    }

    public static void init(MinecraftServer s) {
        server = s;
    }

    public static Collection<DungeonInstance> instances() {
        return INSTANCES.values();
    }

    /**
     * Only players still in an instance's alive set are found. Eliminated or disconnected players
     * give null even while their instance runs. This is a linear scan over every instance.
     */
    public static DungeonInstance of(UUID player) {
        for (DungeonInstance i : INSTANCES.values()) {
            if (i.alive.contains(player)) {
                return i;
            }
        }
        return null;
    }

    public static ServerLevel level() {
        // Null before init and after onServerStopping, so start then refuses with the
        // missing-dimension message.
        return server == null ? null : server.m_129880_(DungeonEvents.DUNGEON);
    }

    // ---------- Tier ----------

    /**
     * Maximum unlocked level, according to the configured progression
     * chain: themes are walked in order, stopping at the first one whose
     * required advancement the player does not have.
     */
    public static int tierCap(ServerPlayer p) {
        // Starts at 1 and walks themes in config order until the first locked theme, so unlocked
        // themes after it never count. With maxTier values 5, 10, 0 and only the first two
        // unlocked, the cap is 10. With all three unlocked, it is Integer.MAX_VALUE.
        int cap = 1;
        for (ThemeDef t : DungeonConfig.themes()) {
            if (!unlocked(p, t)) {
                break;
            }
            // maxTier <= 0 means no cap. Math.max keeps a later, smaller maxTier from lowering the
            // cap.
            cap = t.maxTier <= 0 ? Integer.MAX_VALUE : Math.max(cap, t.maxTier);
        }
        return cap;
    }

    /**
     * A blank id, an unparseable id or an advancement the server does not know all count as
     * unlocked.
     */
    public static boolean unlocked(ServerPlayer p, ThemeDef t) {
        if (t.requiredAdvancement == null || t.requiredAdvancement.isBlank()) {
            return true;
        }
        ResourceLocation rl = ResourceLocation.m_135820_(t.requiredAdvancement);
        if (rl == null) {
            return true;
        }
        Advancement adv = p.f_8924_.m_129889_().m_136041_(rl);
        return adv == null || p.m_8960_().m_135996_(adv).m_8193_();
    }

    /**
     * Clamps the stored tier into [1, tierCap]. A stored 7 with a cap of 5 gives 5, and a stored 0
     * gives 1.
     */
    public static int effectiveTier(ServerPlayer p) {
        return Math.max(1, Math.min(
                DungeonSavedData.get(p.f_8924_).player(p.m_20148_()).tier, tierCap(p)));
    }

    // ---------- Start ----------

    /** @return the error message to display, or null on success */
    public static String start(ServerPlayer leader) {
        ServerLevel level = level();
        if (level == null) {
            return "La dimension des donjons est introuvable.";
        }
        if (level.m_46791_() == Difficulty.PEACEFUL) {
            return "Les donjons sont impossibles en difficulté Paisible.";
        }
        UUID id = leader.m_20148_();
        if (!PartyManager.get().isLeaderOrSolo(id)) {
            return "Seul le chef du groupe peut lancer le donjon.";
        }
        if (of(id) != null) {
            return "Tu es déjà dans un donjon.";
        }

        // Every member is checked before anything is changed. The first failure is returned, and
        // no attempt or slot has been used at that point.
        Set<UUID> group = PartyManager.get().group(id);
        DungeonSavedData data = DungeonSavedData.get(server);
        List<ServerPlayer> players = new ArrayList<>();
        for (UUID m : group) {
            ServerPlayer p = server.m_6846_().m_11259_(m);
            if (p == null) {
                return "Tous les membres du groupe doivent être connectés (exclure un absent : /party kick <joueur>).";
            }
            if (of(m) != null) {
                return p.m_36316_().getName() + " est déjà dans un donjon.";
            }
            if (p.m_9236_().m_46472_() == DungeonEvents.DUNGEON) {
                return p.m_36316_().getName() + " est déjà dans la dimension des donjons.";
            }
            // A player can only take part in one event at a time.
            if (ArenaManager.get().runOf(m) != null || Raid.holdsSkills(p) || Raid.isRaidLevel(p.m_9236_())) {
                return p.m_36316_().getName() + " est déjà pris par un autre event.";
            }
            if (p.m_21224_()) {
                return p.m_36316_().getName() + " est mort.";
            }
            if (data.attemptsLeft(data.player(m)) <= 0) {
                return p.m_36316_().getName() + " n'a plus de tentative aujourd'hui.";
            }
            players.add(p);
        }

        // The tier follows the lowest player of the group.
        int tier = Integer.MAX_VALUE;
        for (ServerPlayer p : players) {
            tier = Math.min(tier, effectiveTier(p));
        }
        ThemeDef theme = DungeonConfig.themeFor(tier);

        long slot = data.takeSlot();
        BlockPos origin = new BlockPos((int) ((slot % 30000L) * SLOT_SPACING),
                DungeonConfig.general().baseY, 0);
        // If the layout fails, the dungeon does not open and no attempt
        // is spent.
        DungeonInstance inst;
        try {
            // Mixing the slot into the level seed gives each slot its own layout, repeatable for
            // the same world and slot.
            inst = new DungeonInstance(slot, level, origin, theme, tier, group,
                    level.m_7328_() ^ (slot * -7046029254386353131L));
        } catch (RuntimeException e) {
            DungeonEvents.LOG.error("Dungeon slot {} could not be laid out with theme {}", slot, theme.id, e);
            return "Le donjon n'a pas pu s'ouvrir. Préviens un admin.";
        }

        // Everything validated: spend the attempts and record the returns.
        for (ServerPlayer p : players) {
            DungeonSavedData.PlayerRecord r = data.player(p.m_20148_());
            data.useAttempt(r);
            r.hasReturn = true;
            r.returnDim = p.m_9236_().m_46472_().m_135782_().toString();
            r.rx = p.m_20185_();
            r.ry = p.m_20186_();
            r.rz = p.m_20189_();
            r.ryaw = p.m_146908_();
            r.rpitch = p.m_146909_();
        }
        // Flags the saved data for writing so the spent attempts and return points persist.
        data.m_77762_();
        // Registered only after the attempts are spent, so tick never sees an instance whose
        // players were not charged.
        INSTANCES.put(slot, inst);

        for (ServerPlayer p : players) {
            Cinematics.send(p, Cinematics.portal(p, theme.name, theme.titleColor, DungeonInstance.PORTAL_TICKS));
            p.m_6330_(SoundEvents.f_12288_, SoundSource.AMBIENT, 0.6f, 1.0f);
            // Read after useAttempt, so the message shows the count remaining after this run.
            int left = data.attemptsLeft(data.player(p.m_20148_()));
            p.m_213846_(Msg.info("Ouverture de " + inst.title()
                    + ", {" + left + "} tentative(s) restante(s) aujourd'hui."));
        }
        DungeonEvents.LOG.info("Dungeon slot {} started: theme {}, tier {}, {} player(s)",
                slot, theme.id, tier, players.size());
        return null;
    }

    // ---------- Victory / defeat ----------

    static void onVictory(DungeonInstance inst) {
        DungeonSavedData data = DungeonSavedData.get(server);
        // Tier 1 gives 2 rolls, tier 10 gives 4, and tier 20 or above hits the cap of 6.
        int rolls = Math.min(6, 2 + inst.tier / 5);
        // Only alive players who are online are rewarded. Offline members get no loot, clear count
        // or tier change.
        for (UUID id : inst.alive) {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            if (p == null) {
                continue;
            }
            for (ItemStack s : LootRoller.roll(inst.theme.bossLoot, inst.tier, rolls, p.m_217043_())) {
                // If the inventory cannot take the stack, it is dropped at the player's feet
                // instead.
                if (!p.m_150109_().m_36054_(s)) {
                    p.m_36176_(s, false);
                }
            }
            // 40 + tier × 25, so tier 4 gives 140.
            p.m_6756_(40 + inst.tier * 25);

            DungeonSavedData.PlayerRecord r = data.player(id);
            r.clears++;
            r.bestTier = Math.max(r.bestTier, inst.tier);
            // Tier goes up by at most one per victory. It needs a cleared tier at or above the
            // stored one, room under the cap and a gain left.
            if (inst.tier >= r.tier) { // must finish the tier in progress to advance
                if (r.tier >= tierCap(p)) {
                    p.m_213846_(Msg.info("{Palier maximal} atteint pour ta progression. Avance dans l'aventure pour débloquer le thème suivant."));
                } else if (data.gainsLeft(r) > 0) {
                    r.tier++;
                    data.useGain(r);
                    p.m_213846_(Msg.info("Tu passes au palier {" + r.tier + "} !"));
                } else {
                    p.m_213846_(Msg.info("Tu as déjà progressé aujourd'hui. Reviens {demain} pour monter de palier."));
                }
            } else {
                p.m_213846_(Msg.info("{Palier inférieur} au tien, récompenses obtenues sans progression."));
            }
        }
        data.m_77762_();
    }

    // ---------- Returns ----------

    public static void returnPlayer(ServerPlayer p) {
        Ambience.music(p, ""); // stop the dungeon music
        DungeonSavedData data = DungeonSavedData.get(p.f_8924_);
        DungeonSavedData.PlayerRecord r = data.player(p.m_20148_());
        // Falls back to the overworld shared spawn when there is no stored return, the id does not
        // parse, the dimension is unknown, or the stored dimension is the dungeon itself.
        ServerLevel target = null;
        if (r.hasReturn) {
            ResourceLocation rl = ResourceLocation.m_135820_(r.returnDim);
            if (rl != null) {
                target = p.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, rl));
            }
        }
        p.m_8127_();
        if (target == null || target.m_46472_() == DungeonEvents.DUNGEON) {
            ServerLevel ow = p.f_8924_.m_129880_(Level.f_46428_);
            BlockPos sp = ow.m_220360_();
            p.m_8999_(ow, sp.m_123341_() + 0.5, sp.m_123342_(), sp.m_123343_() + 0.5, p.m_146908_(), 0f);
        } else {
            p.m_8999_(target, r.rx, r.ry, r.rz, r.ryaw, r.rpitch);
        }
        // Cleared so a later call without a new start sends the player to spawn, not to an old
        // position.
        r.hasReturn = false;
        data.m_77762_();
    }

    /** Leaves the dungeon voluntarily. */
    public static boolean quit(ServerPlayer p) {
        DungeonInstance inst = of(p.m_20148_());
        if (inst != null) {
            if (inst.state == DungeonInstance.State.COMPLETE) {
                // Removing the player straight from alive skips eliminate, so no defeat is
                // recorded after a win.
                inst.alive.remove(p.m_20148_()); // already won: no defeat
                returnPlayer(p);
            } else {
                inst.eliminate(p, false);
                inst.broadcast("{" + p.m_36316_().getName() + "} a quitté le donjon.");
            }
            return true;
        }
        // In the dungeon dimension without an instance (e.g. after a crash): bring back.
        if (p.m_9236_().m_46472_() == DungeonEvents.DUNGEON) {
            returnPlayer(p);
            return true;
        }
        return false;
    }

    // ---------- Tick ----------

    public static void tick() {
        tickPendingReturn();
        Iterator<DungeonInstance> it = INSTANCES.values().iterator();
        while (it.hasNext()) {
            DungeonInstance inst = it.next();
            try {
                inst.tick();
            } catch (Exception e) {
                // Never let a failing instance block all the others:
                // it is closed, attempt restored.
                DungeonEvents.LOG.error("Dungeon slot {} crashed, closing it", inst.slot, e);
                try {
                    // The refund runs before fail, while the state still shows whether victory was
                    // reached.
                    refund(inst);
                    inst.fail("Une {erreur} a fermé le donjon. Ta tentative t'est rendue.");
                } catch (Exception again) {
                    // Even closing failed: evict the instance at least, so it
                    // cannot take every other dungeon with it. Players are
                    // returned best-effort.
                    DungeonEvents.LOG.error("Dungeon slot {} could not close cleanly, dropping it", inst.slot, again);
                    // Iterates over a copy so the alive set can change while players are being
                    // returned.
                    for (UUID id : new ArrayList<>(inst.alive)) {
                        ServerPlayer p = server == null ? null : server.m_6846_().m_11259_(id);
                        if (p != null && p.m_9236_().m_46472_() == DungeonEvents.DUNGEON) {
                            returnPlayer(p);
                        }
                    }
                    // Removal goes through the iterator so the loop over INSTANCES can continue.
                    it.remove();
                    continue;
                }
            }
            // Instances stay in the map until a tick finds them DONE.
            if (inst.state == DungeonInstance.State.DONE) {
                it.remove();
            }
        }
    }

    /** Brings back players whose grace period has expired. */
    private static void tickPendingReturn() {
        if (PENDING_RETURN.isEmpty() || server == null) {
            return;
        }
        Iterator<Map.Entry<UUID, Integer>> it = PENDING_RETURN.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> e = it.next();
            // Counts down once per tick. With 40 ticks, the player is handled on the 40th tick.
            int left = e.getValue() - 1;
            if (left > 0) {
                e.setValue(left);
                continue;
            }
            // The entry is dropped even if the player is offline or no longer stranded. It is only
            // re-added by onJoin.
            it.remove();
            ServerPlayer p = server.m_6846_().m_11259_(e.getKey());
            // Only players still stranded in the dungeon dimension without an instance are brought back
            if (p != null && p.m_9236_().m_46472_() == DungeonEvents.DUNGEON && of(p.m_20148_()) == null) {
                returnPlayer(p);
                p.m_213846_(Msg.info("Le {donjon} s'est refermé pendant ton absence."));
            }
        }
    }

    /** Gives the attempt back to the remaining players when the dungeon closes before victory. */
    private static void refund(DungeonInstance inst) {
        // Only players still alive get the attempt back. Eliminated or disconnected players do
        // not. attemptsUsed never goes below 0.
        if (inst.state == DungeonInstance.State.COMPLETE
                || inst.state == DungeonInstance.State.CLEANUP
                || inst.state == DungeonInstance.State.DONE) {
            // Victory already granted: the attempt stays spent.
            return;
        }
        DungeonSavedData data = DungeonSavedData.get(server);
        for (UUID id : inst.alive) {
            DungeonSavedData.PlayerRecord r = data.player(id);
            if (r.attemptsUsed > 0) {
                r.attemptsUsed--;
            }
        }
        data.m_77762_();
    }

    // ---------- Death management ----------

    /**
     * @return false to cancel the death of a player in the dungeon dimension
     */
    public static boolean allowDeath(ServerPlayer p) {
        // Outside the dungeon dimension, death is never cancelled.
        if (p.m_9236_().m_46472_() != DungeonEvents.DUNGEON) {
            return true;
        }
        DungeonInstance inst = of(p.m_20148_());
        // Cancel the death: restore the player, then take them out of the fight.
        p.m_21153_(p.m_21233_());
        p.m_21219_();
        p.m_20095_();
        // Food is raised to at least 10 and never lowered.
        p.m_36324_().m_38705_(Math.max(10, p.m_36324_().m_38702_()));
        if (inst != null) {
            inst.eliminate(p, true);
        } else {
            returnPlayer(p);
        }
        return false;
    }

    // ---------- Connections ----------

    public static void onJoin(ServerPlayer p) {
        // A player joining inside the dungeon dimension without an instance
        // is brought back out after a short grace period.
        if (p.m_9236_().m_46472_() == DungeonEvents.DUNGEON && of(p.m_20148_()) == null) {
            // put overwrites, so a rejoin restarts the full 40-tick delay.
            PENDING_RETURN.put(p.m_20148_(), RETURN_DELAY_TICKS);
        }
    }

    public static void onLeave(ServerPlayer p) {
        // Their return record is kept. A later login inside the dungeon dimension finds no
        // instance, and onJoin queues the return.
        PENDING_RETURN.remove(p.m_20148_());
        DungeonInstance inst = of(p.m_20148_());
        if (inst != null) {
            // Disconnection: immediate expulsion (no 2s grace period).
            inst.alive.remove(p.m_20148_());
            inst.dropFromBar(p);
            inst.broadcast("{" + p.m_36316_().getName() + "} s'est déconnecté et quitte le donjon.");
        }
    }

    /** Closes every dungeon with the given reason. */
    public static void stopAll(String reason) {
        // Instances are not removed here. tick drops them once DONE, and onServerStopping clears
        // the map.
        for (DungeonInstance inst : INSTANCES.values()) {
            inst.fail(reason);
        }
    }

    /** Final cleanup before shutdown: gives attempts back, then closes
     *  every dungeon. */
    public static void onServerStopping() {
        // The refund comes before stopAll so each instance is judged in its state before closing.
        for (DungeonInstance inst : INSTANCES.values()) {
            refund(inst);
        }
        stopAll("{Redémarrage du serveur}, le donjon se referme et ta tentative t'est rendue.");
        INSTANCES.clear();
        PENDING_RETURN.clear();
        server = null;
    }
}
