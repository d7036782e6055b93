/*
 * Server-side chest menu with two layouts. The three-row main page shows the player's profile,
 * party, start button and theme list. The six-row party page shows other online players as heads,
 * with party buttons. Each page is a SimpleContainer filled with display items before the screen
 * opens, and every click is handled here without calling the base click logic. Actions either
 * close the screen or reopen a freshly filled page, so the display is rebuilt after each change.
 * On the party page, the head slots are mapped back to players through a name list kept in the
 * same order.
 */
package fr.evbeno.events.dungeon.menu;

import fr.evbeno.events.dungeon.DungeonManager;
import fr.evbeno.events.dungeon.command.DungeonCommands;
import fr.evbeno.events.dungeon.config.DungeonConfig;
import fr.evbeno.events.dungeon.config.ThemeDef;
import fr.evbeno.events.dungeon.data.DungeonSavedData;
import fr.evbeno.events.dungeon.text.Msg;
import fr.evbeno.events.party.PartyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Menu /donjon : profil du joueur, groupe et thèmes.
 */
public final class DungeonMenu extends ChestMenu {

    /**
     * Slot indices in the 27-slot main grid, three rows of nine; the click switch matches on the
     * same constants.
     */
    private static final int PROFILE = 10;
    private static final int PARTY = 12;
    private static final int START = 14;
    private static final int THEMES = 16;
    private static final int CLOSE = 22;

    /**
     * Party-page slots in the 54-slot grid: heads fill slots from 0 upward and stop before P_HEADS
     * (36), and the last two rows hold filler and these buttons.
     */
    private static final int P_BACK = 45;
    private static final int P_ACCEPT = 48;
    private static final int P_LEAVE = 50;
    private static final int P_CLOSE = 53;
    private static final int P_HEADS = 36;

    private final boolean partyPage;
    /**
     * Player names in head-slot order, so a click on slot n resolves to heads.get(n); stays empty
     * on the main page.
     */
    private final List<String> heads = new ArrayList<>();

    private DungeonMenu(int id, Inventory inv, SimpleContainer c, boolean partyPage) {
        // Menu type and row count must match the container: 6 rows for the 54-slot party page, 3
        // for the 27-slot main page.
        super(partyPage ? MenuType.f_39962_ : MenuType.f_39959_, id, inv, c, partyPage ? 6 : 3);
        this.partyPage = partyPage;
    }

    public static void open(ServerPlayer p) {
        SimpleContainer c = new SimpleContainer(27);
        fill(p, c);
        // The container is filled once and captured by the lambda, so the page is a snapshot that
        // only reopening refreshes.
        p.m_5893_(new SimpleMenuProvider((id, inv, pl) -> new DungeonMenu(id, inv, c, false), Msg.text("Donjons")));
    }

    public static void openParty(ServerPlayer p) {
        SimpleContainer c = new SimpleContainer(54);
        List<String> names = new ArrayList<>();
        fillParty(p, c, names);
        p.m_5893_(new SimpleMenuProvider((id, inv, pl) -> {
            DungeonMenu m = new DungeonMenu(id, inv, c, true);
            // names was filled by fillParty before the provider runs, and is copied in so
            // clickParty can map slots back to players.
            m.heads.addAll(names);
            return m;
        }, Msg.text("Donjons, {Groupe}")));
    }

    private static void fillParty(ServerPlayer p, SimpleContainer c, List<String> names) {
        ItemStack pane = named(new ItemStack(Items.f_42191_), " ");
        // Only slots from P_HEADS up get filler; slots 0 to 35 stay empty unless a head is placed
        // there.
        for (int i = P_HEADS; i < 54; i++) {
            c.m_6836_(i, pane.m_41777_());
        }
        PartyManager.Party party = PartyManager.get().partyOf(p.m_20148_());
        // A player with no party counts as leader, so solo players see the invite prompts.
        boolean leader = party == null || party.leader.equals(p.m_20148_());
        for (ServerPlayer o : p.f_8924_.m_6846_().m_11314_()) {
            // Skips the viewer, and adds no more heads once 36 are placed, so heads never reach
            // the button rows.
            if (o == p || names.size() >= P_HEADS) {
                continue;
            }
            boolean member = party != null && party.members.contains(o.m_20148_());
            ItemStack head = new ItemStack(Items.f_42680_);
            head.m_41784_().m_128365_("SkullOwner", NbtUtils.m_129230_(new CompoundTag(), o.m_36316_()));
            String action = member
                    ? (leader ? "{Clique} pour l'exclure." : "Membre du {groupe}.")
                    : (leader ? "{Clique} pour l'inviter." : "Seul le {chef} peut inviter.");
            // names.size() before the add is the next free slot, so head i lands in slot i and
            // names.get(i) matches it.
            c.m_6836_(names.size(), lore(named(head, "{" + o.m_36316_().getName() + "}"),
                    "Palier {" + DungeonManager.effectiveTier(o) + "}.", action));
            names.add(o.m_36316_().getName());
        }
        // Slot 13 lies in the head area and is used only when no head was placed.
        if (names.isEmpty()) {
            c.m_6836_(13, lore(named(new ItemStack(Items.f_42516_), "Personne d'autre {en ligne}"),
                    "Reviens quand tes {amis} sont connectés."));
        }
        c.m_6836_(P_BACK, named(new ItemStack(Items.f_42412_), "{Retour}"));
        c.m_6836_(P_ACCEPT, lore(named(new ItemStack(Items.f_42540_), "{Accepter} l'invitation"),
                "Rejoins le {groupe} qui t'a invité."));
        c.m_6836_(P_LEAVE, lore(named(new ItemStack(Items.f_42497_), "{Quitter} le groupe"),
                party == null ? "Tu joues en {solo}." : "Tu repasses en {solo}."));
        c.m_6836_(P_CLOSE, named(new ItemStack(Items.f_42127_), "{Fermer}"));
    }

    private static void fill(ServerPlayer p, SimpleContainer c) {
        ItemStack pane = named(new ItemStack(Items.f_42191_), " ");
        for (int i = 0; i < 27; i++) {
            c.m_6836_(i, pane.m_41777_());
        }
        DungeonSavedData data = DungeonSavedData.get(p.f_8924_);
        DungeonSavedData.PlayerRecord r = data.player(p.m_20148_());
        int eff = DungeonManager.effectiveTier(p);
        ThemeDef theme = DungeonConfig.themeFor(eff);

        ItemStack head = new ItemStack(Items.f_42680_);
        head.m_41784_().m_128365_("SkullOwner", NbtUtils.m_129230_(new CompoundTag(), p.m_36316_()));
        // eff can be lower than the stored tier; the tier line then gets a " (bloqué)" suffix.
        c.m_6836_(PROFILE, lore(named(head, "{" + p.m_36316_().getName() + "}"),
                "Palier {" + eff + "}" + (eff < r.tier ? " (bloqué)" : "") + ".",
                "Thème {" + theme.name + "}.",
                "Tentatives {" + data.attemptsLeft(r) + "/" + DungeonConfig.general().attemptsPerDay + "}.",
                "Progression du jour " + (data.gainsLeft(r) > 0 ? "{disponible}." : "{déjà faite}."),
                "Réussites {" + r.clears + "}."));

        PartyManager.Party party = PartyManager.get().partyOf(p.m_20148_());
        List<String> pl = new ArrayList<>();
        if (party == null) {
            pl.add("Tu joues en {solo}.");
            pl.add("{Clique} pour inviter des joueurs.");
        } else {
            for (UUID id : party.members) {
                ServerPlayer m = p.f_8924_.m_6846_().m_11259_(id);
                pl.add((m != null ? "{" + m.m_36316_().getName() + "}" : "hors ligne")
                        + (id.equals(party.leader) ? " (chef)" : ""));
            }
            pl.add("Le groupe joue au {palier le plus bas}.");
            pl.add("{Clique} pour gérer le groupe.");
        }
        c.m_6836_(PARTY, lore(named(new ItemStack(Items.f_42747_), "{Groupe}"),
                pl.toArray(String[]::new)));

        // Entering is offered only to a leader or solo player who has attempts left and no running
        // dungeon. A click on START still calls DungeonManager.start either way.
        boolean canStart = PartyManager.get().isLeaderOrSolo(p.m_20148_())
                && data.attemptsLeft(r) > 0 && DungeonManager.of(p.m_20148_()) == null;
        c.m_6836_(START, lore(named(new ItemStack(canStart ? Items.f_42545_ : Items.f_42584_),
                canStart ? "{Entrer} dans le donjon" : "{Indisponible}"),
                canStart ? "Ouvre un portail vers {" + theme.name + "}." : "Pas de {tentative} ou pas chef du groupe.",
                "{Clique} pour lancer."));

        List<String> tl = new ArrayList<>();
        for (ThemeDef t : DungeonConfig.themes()) {
            boolean ok = DungeonManager.unlocked(p, t);
            // A maxTier of 0 or less prints as an open range: minTier 5 gives "5+", while maxTier
            // 9 would give "5-9".
            String range = t.maxTier <= 0 ? (t.minTier + "+") : (t.minTier + "-" + t.maxTier);
            tl.add("{" + t.name + "} (" + range + ")" + (ok ? ", débloqué." : ", verrouillé."));
            // Hints are shown only for locked themes whose hint is not blank, indented under the
            // theme line.
            if (!ok && !t.lockHint.isBlank()) {
                tl.add("   " + t.lockHint);
            }
        }
        c.m_6836_(THEMES, lore(named(new ItemStack(Items.f_42614_), "{Thèmes}"),
                tl.toArray(String[]::new)));

        c.m_6836_(CLOSE, named(new ItemStack(Items.f_42127_), "{Fermer}"));
    }

    @Override
    public void m_150399_(int slot, int button, ClickType type, Player player) {
        // Only pickup clicks by a server player trigger actions. Any other click only calls
        // m_150429_ and never reaches the base handling.
        if (player instanceof ServerPlayer sp && type == ClickType.PICKUP && partyPage) {
            clickParty(sp, slot);
        } else if (player instanceof ServerPlayer sp && type == ClickType.PICKUP) {
            switch (slot) {
                case PROFILE -> {
                    sp.m_6915_();
                    DungeonCommands.info(sp);
                }
                case PARTY -> openParty(sp);
                case START -> {
                    sp.m_6915_();
                    // A null result means the start went ahead; otherwise the returned text is
                    // sent to the player as info.
                    String err = DungeonManager.start(sp);
                    if (err != null) {
                        sp.m_213846_(Msg.info(err));
                    }
                }
                case CLOSE -> sp.m_6915_();
                default -> m_150429_();
            }
        } else {
            m_150429_();
        }
    }

    private void clickParty(ServerPlayer sp, int slot) {
        // Slots below heads.size() are heads. The name is looked up again because that player may
        // have left since the page was built, in which case nothing happens.
        if (slot >= 0 && slot < heads.size()) {
            ServerPlayer o = sp.f_8924_.m_6846_().m_11255_(heads.get(slot));
            if (o == null) {
                m_150429_();
                return;
            }
            PartyManager.Party party = PartyManager.get().partyOf(sp.m_20148_());
            // Kick or invite is chosen from the current party membership, not from the lore text
            // built earlier.
            if (party != null && party.members.contains(o.m_20148_())) {
                PartyManager.get().kick(sp, o.m_36316_().getName());
            } else {
                PartyManager.get().invite(sp, o);
            }
            // Reopened so the heads and their lore reflect the change.
            openParty(sp);
            return;
        }
        switch (slot) {
            case P_BACK -> open(sp);
            case P_ACCEPT -> {
                PartyManager.get().accept(sp);
                openParty(sp);
            }
            case P_LEAVE -> {
                PartyManager.get().leave(sp);
                openParty(sp);
            }
            case P_CLOSE -> sp.m_6915_();
            default -> m_150429_();
        }
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Shift-click transfer always returns the empty stack, so nothing moves.
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Always valid for any player, since the menu is not bound to a block or position.
        return true;
    }

    private static ItemStack named(ItemStack s, String name) {
        // Italic is turned off so names do not show in the default italic style of custom item
        // names.
        s.m_41714_(Msg.text(name).m_130938_(st -> st.m_131155_(false)));
        return s;
    }

    private static ItemStack lore(ItemStack s, String... lines) {
        ListTag list = new ListTag();
        for (String l : lines) {
            list.add(StringTag.m_129297_(Component.Serializer.m_130703_(
                    Msg.text(l).m_130938_(st -> st.m_131155_(false)))));
        }
        // Each line is stored as a JSON text string in the display Lore list, replacing any
        // existing lore.
        s.m_41698_("display").m_128365_("Lore", list);
        return s;
    }
}
