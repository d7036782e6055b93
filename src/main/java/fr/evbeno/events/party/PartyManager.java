/*
 * Holds party and invite state in memory and applies the rules for forming, changing and
 * dissolving parties. Both maps are keyed by player UUID. byMember maps each member to the same
 * shared Party object, and invites maps an invited player to the inviter and an expiry time. An
 * invite is stored first and checked again on accept, which is also when a solo leader's party is
 * created. Leave and kick go through remove(), which dissolves a party that falls to one member
 * and hands leadership to an online member. On disconnect, leadership passes to an online member,
 * or the party is cleared when no other member is online. Messages reach online members only.
 */
package fr.evbeno.events.party;

import com.mojang.authlib.GameProfile;

import fr.evbeno.events.arena.Msg;
import fr.evbeno.events.arena.config.ArenaConfig;
import fr.evbeno.events.dungeon.DungeonManager;
import fr.evbeno.events.dungeon.config.DungeonConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * In-memory state of parties and pending invites, keyed by player UUID.
 * {@code byMember} indexes every member of a party; a party that drops to one member
 * is dissolved.
 */
public final class PartyManager {
    /**
     * The single instance returned by get(); command handlers and the disconnect hook all act on
     * the same maps through it.
     */
    private static final PartyManager INSTANCE = new PartyManager();

    public static PartyManager get() {
        return INSTANCE;
    }

    /**
     * Solo players have no entry here. Every member key of a party points to the same Party, so a
     * change to its members is visible through any key.
     */
    private final Map<UUID, Party> byMember = new HashMap<>();
    /**
     * Holds at most one pending invite per invited player; a later invite to the same target
     * replaces the earlier one.
     */
    private final Map<UUID, Invite> invites = new HashMap<>();

    /** The party a player belongs to, or {@code null} when solo. */
    public Party partyOf(UUID player) {
        return byMember.get(player);
    }

    /** Solo-safe group listing: the party members, or the player alone when solo. */
    public List<UUID> group(ServerPlayer player) {
        // Copies into a list that keeps the set's insertion order; the list is never empty.
        return new ArrayList<>(group(player.m_20148_()));
    }

    /**
     * Always returns a new set, so callers can change it without affecting the party. For a solo
     * player the set holds just that player.
     */
    public Set<UUID> group(UUID player) {
        Party p = byMember.get(player);
        Set<UUID> members = new LinkedHashSet<>();
        if (p == null) {
            members.add(player);
        } else {
            members.addAll(p.members);
        }
        return members;
    }

    /** True when {@code player} is solo or leads their party. */
    public boolean isLeaderOrSolo(UUID player) {
        Party p = byMember.get(player);
        return p == null || p.leader.equals(player);
    }

    /** Sends an invite to {@code target} (only the leader of a party may invite). */
    public void invite(ServerPlayer leader, ServerPlayer target) {
        // Inviting oneself is refused before any party state is checked.
        if (leader == target) {
            leader.m_213846_(Msg.info("party.self"));
            return;
        }
        Party p = byMember.get(leader.m_20148_());
        // A member who is not the leader cannot invite. A solo player passes because p is null,
        // and becomes leader once someone accepts.
        if (p != null && !p.leader.equals(leader.m_20148_())) {
            leader.m_213846_(Msg.info("party.not_leader"));
            return;
        }
        // Only players in no party can be invited.
        if (byMember.containsKey(target.m_20148_())) {
            leader.m_213846_(Msg.info("party.already_in", target.m_5446_()));
            return;
        }
        // A solo inviter counts as 1. Pending invites are not counted, so several can be sent;
        // accept checks the size again. With maxPartySize 4 and 4 members, the invite is refused.
        int size = p == null ? 1 : p.members.size();
        if (size >= ArenaConfig.get().maxPartySize) {
            leader.m_213846_(Msg.info("party.full", ArenaConfig.get().maxPartySize));
            return;
        }
        // The 1000L literal makes the product a long; for example, 60 seconds gives 60000 ms of
        // validity.
        long timeout = DungeonConfig.general().inviteTimeoutSeconds * 1000L;
        invites.put(target.m_20148_(), new Invite(leader.m_20148_(), System.currentTimeMillis() + timeout));
        leader.m_213846_(Msg.info("party.invite_sent", target.m_5446_()));

        // Component for the /party accept command with hover text, embedded in the received-invite
        // message.
        Component accept = Msg.command("/party accept", false, Msg.text("party.accept_hover"));
        target.m_213846_(Msg.info("party.invite_received", leader.m_5446_(), accept));
    }

    /** Accepts a pending invite: joins the leader's party (creating it on the leader's side). */
    public void accept(ServerPlayer player) {
        // This check runs before the invite is removed, so a player refused here keeps the invite
        // for later.
        if (DungeonManager.of(player.m_20148_()) != null) {
            player.m_213846_(Msg.info("party.in_dungeon"));
            return;
        }
        // The invite is removed before the remaining checks, so any refusal below uses it up. It
        // has expired when its expiry time is earlier than now.
        Invite inv = invites.remove(player.m_20148_());
        if (inv == null || inv.expires < System.currentTimeMillis()) {
            player.m_213846_(Msg.info("party.no_invite"));
            return;
        }
        // Covers a player who joined another party after this invite was sent.
        if (byMember.containsKey(player.m_20148_())) {
            player.m_213846_(Msg.info("party.already_self"));
            return;
        }
        // The inviter must be online at acceptance; otherwise the invite is treated as missing.
        ServerPlayer leader = player.f_8924_.m_6846_().m_11259_(inv.leader);
        if (leader == null) {
            player.m_213846_(Msg.info("party.no_invite"));
            return;
        }
        // The party is created on the first acceptance, and only then is the inviter indexed.
        Party p = byMember.get(inv.leader);
        if (p == null) {
            p = new Party(inv.leader);
            byMember.put(inv.leader, p);
        } else if (!p.leader.equals(inv.leader)) {
            // The inviter is no longer the leader of its party.
            player.m_213846_(Msg.info("party.no_invite"));
            return;
        }
        // Checked again because several invites may have been accepted since this one was sent.
        if (p.members.size() >= ArenaConfig.get().maxPartySize) {
            player.m_213846_(Msg.info("party.full", ArenaConfig.get().maxPartySize));
            return;
        }
        // The member set and the index are updated together, so each member of p maps back to p.
        p.members.add(player.m_20148_());
        byMember.put(player.m_20148_(), p);
        broadcast(player.f_8924_, p, Msg.info("party.joined", player.m_5446_()));
    }

    public void decline(ServerPlayer player) {
        // Expiry is not checked here, so declining an expired invite still reports it as declined.
        boolean had = invites.remove(player.m_20148_()) != null;
        player.m_213846_(Msg.info(had ? "party.declined" : "party.decline_none"));
    }

    /** Leaves the current party (the party dissolves below 2 members). */
    public void leave(ServerPlayer player) {
        Party p = byMember.get(player.m_20148_());
        if (p == null) {
            player.m_213846_(Msg.info("party.none"));
            return;
        }
        // Broadcasts before removing the player, so the leaving player also receives the message.
        broadcast(player.f_8924_, p, Msg.info("party.left", player.m_5446_()));
        remove(player.f_8924_, p, player.m_20148_());
    }

    /** Leader-only removal of a member by name. */
    public void kick(ServerPlayer leader, String name) {
        Party p = byMember.get(leader.m_20148_());
        if (p == null || !p.leader.equals(leader.m_20148_())) {
            leader.m_213846_(Msg.info("party.not_leader"));
            return;
        }
        // Resolves the name through the server's profile cache; an unknown name gives null.
        UUID target = leader.f_8924_.m_129927_().m_10996_(name).map(GameProfile::getId).orElse(null);
        if (target == null || target.equals(leader.m_20148_()) || !p.members.contains(target)) {
            leader.m_213846_(Msg.info("party.not_member", name));
            return;
        }
        // Sent before remove() so the kicked member, if online, sees it.
        broadcast(leader.f_8924_, p, Msg.info("party.kicked", name));
        remove(leader.f_8924_, p, target);
    }

    public void disband(ServerPlayer leader) {
        Party p = byMember.get(leader.m_20148_());
        if (p == null || !p.leader.equals(leader.m_20148_())) {
            leader.m_213846_(Msg.info("party.not_leader"));
            return;
        }
        broadcast(leader.f_8924_, p, Msg.info("party.disbanded"));
        // Removes the index entry of every member, leaving no key that reaches this Party.
        for (UUID m : p.members) {
            byMember.remove(m);
        }
    }

    public void list(ServerPlayer player) {
        Party p = byMember.get(player.m_20148_());
        if (p == null) {
            player.m_213846_(Msg.info("party.none"));
            return;
        }
        player.m_213846_(Msg.info("party.header", p.members.size(), ArenaConfig.get().maxPartySize));
        for (UUID m : p.members) {
            ServerPlayer sp = player.f_8924_.m_6846_().m_11259_(m);
            // Offline members are shown by the first 8 characters of their UUID, for example
            // "123e4567" from "123e4567-e89b-...".
            Component name = sp != null ? sp.m_5446_() : Component.m_237113_(m.toString().substring(0, 8));
            // " * " marks the leader and " - " marks the other members.
            MutableComponent line = Msg.plain(m.equals(p.leader) ? " * " : " - ").m_7220_(Msg.key(name));
            if (sp != null) {
                // Tier is shown only for online members, because it needs the ServerPlayer.
                line.m_7220_(Msg.text("party.tier", DungeonManager.effectiveTier(sp)));
            }
            player.m_213846_(line);
        }
    }

    /**
     * Disconnect hook: drops pending invites and transfers leadership when needed.
     * The party is dissolved only when no other member is online.
     */
    public void onDisconnect(ServerPlayer player) {
        UUID id = player.m_20148_();
        // Drops any pending invite to this player; invites this player sent stay stored, but
        // accept refuses them while the inviter is offline.
        invites.remove(id);
        Party p = byMember.get(id);
        if (p == null) return;
        // The disconnecting player keeps their place in the party; only an online member other
        // than them is searched for.
        UUID online = firstOnline(player.f_8924_, p, id);
        if (online == null) {
            // Everybody else gone too (or alone): the party has no one left to talk to.
            for (UUID m : p.members) {
                byMember.remove(m);
            }
            return;
        }
        broadcastExcept(player.f_8924_, p, id, Msg.info("party.offline", player.m_5446_()));
        // Leadership passes to the first online member in set order and is announced to that
        // member only.
        if (p.leader.equals(id)) {
            p.leader = online;
            player.f_8924_.m_6846_().m_11259_(online)
                    .m_213846_(Msg.info("party.new_leader"));
        }
    }

    /**
     * For example, removing B from {A,B} leaves one member, so A's entry is removed and the set is
     * cleared. Removing leader A from {A,B,C} makes the first online of B and C leader, or B if
     * neither is online.
     */
    private void remove(MinecraftServer server, Party p, UUID member) {
        p.members.remove(member);
        byMember.remove(member);
        if (p.members.size() <= 1) {
            // A solo party is not a party: dissolve and clear the last member's index.
            for (UUID m : p.members) {
                byMember.remove(m);
            }
            p.members.clear();
        } else if (p.leader.equals(member)) {
            UUID online = firstOnline(server, p, member);
            p.leader = online != null ? online : p.members.iterator().next();
        }
    }

    /**
     * Scans members in insertion order, skipping except, and returns null when no other member is
     * online.
     */
    private static UUID firstOnline(MinecraftServer server, Party p, UUID except) {
        for (UUID m : p.members) {
            if (!m.equals(except) && server.m_6846_().m_11259_(m) != null) {
                return m;
            }
        }
        return null;
    }

    private static void broadcast(MinecraftServer server, Party p, Component msg) {
        broadcastExcept(server, p, null, msg);
    }

    /**
     * When except is null, no member equals it, so every online member receives the message.
     */
    private static void broadcastExcept(MinecraftServer server, Party p, UUID except, Component msg) {
        for (UUID m : p.members) {
            ServerPlayer sp = server.m_6846_().m_11259_(m);
            if (sp != null && !m.equals(except)) {
                sp.m_213846_(msg);
            }
        }
    }

    /**
     * Shared by reference from every member key in byMember; leader always names one of the
     * members.
     */
    public static final class Party {
        /** Mutable on leader transfer / disconnect handover. */
        public UUID leader;
        /** Includes the leader (offline members keep their slot). */
        public final Set<UUID> members = new LinkedHashSet<>();

        /**
         * The leader is always the first member added.
         */
        Party(UUID leader) {
            this.leader = leader;
            this.members.add(leader);
        }
    }

    /**
     * expires is an absolute time in epoch milliseconds, compared with System.currentTimeMillis().
     */
    private record Invite(UUID leader, long expires) {}
}
