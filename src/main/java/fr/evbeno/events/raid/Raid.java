/*
 * Runs one shared event at a time in a dedicated dimension: a boss raid, which can be a
 * three-round series with an optional final duo, or a village defense handed to Defense. Every
 * field is static. open, openMega, openDefense and openEvent move the state from CLOSED to LOBBY,
 * start moves it to COUNTDOWN, the countdown moves it to FIGHT, end moves it to ENDED, and reset
 * returns it to CLOSED; stop jumps to CLOSED from any state. tick must run every server tick and
 * dispatches on the state, while hooks such as allowDeath, allowDamage and capHit shape damage,
 * deaths, travel and scores. On joining, a PlayerVault keeps the player's belongings and a class
 * kit takes their place; giveBack returns them.
 */
package fr.evbeno.events.raid;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.arena.ArenaManager;
import fr.evbeno.events.auto.Mobs;
import fr.evbeno.events.dungeon.DungeonManager;
import fr.evbeno.events.minigame.MiniGames;
import fr.evbeno.events.schedule.EventNetwork;
import fr.evbeno.events.text.ChatLine;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.ToDoubleFunction;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Static-only holder with a private constructor, so only one raid or defense can exist at a time
 * and every method works on the same shared fields.
 */
public final class Raid {

    /** Etat de l'evenement. */
    enum State { CLOSED, LOBBY, COUNTDOWN, FIGHT, ENDED }

    /** {@code BOSS} pour le raid, {@code DEFENSE} pour la defense du village. */
    enum Mode { BOSS, DEFENSE }

    /**
     * Length of the end scene: 10 seconds of 20 ticks, or 200 ticks. The ENDED branch of tick
     * counts timer down from this value before everyone is sent back and reset runs.
     */
    private static final int END_TICKS = 10 * 20;
    /** Ecart au centre de chaque boss du duo final. */
    private static final double DUO_SIDE = 9.0;
    /** Braseros allumes pendant le compte a rebours. */
    private static final int PYRES = 12;

    /** Suivi d'un inscrit, de son inventaire mis de cote a son score. */
    static final class Participant {
        /**
         * Key of the participants map, and the id used for every player lookup, so a renamed
         * player is still found.
         */
        final UUID id;
        String name;
        String kit;
        PlayerVault vault;
        boolean online = true;
        /** Ticks avant la remise du kit. */
        int settleIn = 5;
        /**
         * Both sets are filled by the vault's suspendedKeys at settle time; strip then removes,
         * every second, any attribute modifier whose id or name is in either set.
         */
        final Set<UUID> suspendedIds = new HashSet<>();
        final Set<String> suspendedNames = new HashSet<>();
        /**
         * Raw totals. Damage comes from onBossHurt. Healing comes from the paladin aura and from
         * onHealed, and only heals on other players count.
         */
        double damage;
        double healing;
        int revives;
        /**
         * Counts every fall, including those after the team's lives ran out; only recap shows it.
         */
        int downs;
        boolean downed;
        /**
         * Spot the downed player is pinned to and later stands up at; the two counters below
         * measure the self get-up and the revive progress in ticks.
         */
        Vec3 downedAt;
        int downedTicks;
        int reviveTicks;
        int kills;
        /**
         * Extra score points; in defense, onBossHurt adds kill points here.
         */
        int bonus;
        int coins;
        boolean funded;
        final Map<String, Integer> bought = new HashMap<>();
        /**
         * Tick stamp of the last positive hit, written by capHit during a fight.
         */
        int lastHurt;
        /**
         * Damage actually taken after the scaling and cap in capHit, summed for the recap's tank
         * line.
         */
        double tanked;
        /** A terre pour de bon, l'equipe n'ayant plus de vie. */
        boolean out;

        Participant(UUID id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Example with config.healPoints 2, revivePoints 10: damage 120.4, healing 30, two revives
         * and bonus 5 give round(180.4) + 20 + 5 = 205. Reads the outer static config, so a reload
         * changes scores already earned.
         */
        int score(int revivePoints) {
            return (int) Math.round(damage + healing * config.healPoints) + revives * revivePoints + bonus;
        }
    }

    /** Recoit les commandes de recompense d'un raid ouvert par evenement. */
    public interface RewardSink {
        /**
         * Receives one list per participant, only when non-empty, with placeholders already
         * replaced and no leading slash. It is called for offline participants too, unlike the
         * command path.
         */
        void grant(UUID id, String name, List<String> commands);
    }

    /** Nombre de rounds du mega, quatre avec le duo final. */
    private static int megaRounds() {
        // A null config counts as no duo. tickFight compares stage + 1 against this value to
        // choose between stageCleared and end, and status shows it.
        return config == null || !config.megaDuo ? 3 : 4;
    }

    /** Vrai au round du duo final. */
    private static boolean duoRound() {
        // stage is zero-based, so index 3 is the fourth round, reached only after three calls to
        // stageCleared.
        return config != null && config.megaDuo && stage == 3;
    }

    /** Couleurs des feux d'artifice de victoire. */
    private static final int[] FIREWORK_COLORS = {0xB266FF, 0xFFD84A, 0xE03C3C, 0xFFFFFF, 0x6BD6FF};
    /** Couleurs du podium, or, argent, bronze. */
    private static final int[] PODIUM_COLORS = {0xFFD700, 0xD8D8E0, 0xCD7F32};

    /**
     * Null before serverStarted and after serverStopping; tick and serverStopping return early
     * while it is null.
     */
    private static MinecraftServer server;
    /**
     * Swapped whole by reload; Participant.score and most fight math read it live.
     */
    private static RaidConfig config = RaidConfig.defaults();
    private static State state = State.CLOSED;
    /**
     * Public flag that tick clears at the start of every server tick.
     */
    public static boolean giving;
    /**
     * Chosen when the event opens and put back to BOSS by reset; radius, spot, countdownSeconds
     * and most hooks branch on it.
     */
    private static Mode mode = Mode.BOSS;
    /**
     * Spec of the boss in the main slot. Each mega stage replaces it, and boss2Spec takes its
     * place when the first boss of the duo falls.
     */
    private static RaidConfig.Boss bossSpec;
    /** Theme de l'arene, fixe a l'ouverture. */
    private static ArenaThemes arena;
    /**
     * Null between mega stages, while the breather counts down.
     */
    private static LivingEntity boss;
    /** Vrai si le boss a ete retire par {@link #allowDeath}, donc vaincu. */
    private static boolean bossSlain;
    /** Second boss d'un duo, s'il y en a un. */
    private static LivingEntity boss2;
    /**
     * Non-null only during the duo round. While it is set, scaleBoss also applies
     * megaDuoHealthScale.
     */
    private static RaidConfig.Boss boss2Spec;
    private static boolean boss2Slain;
    /** Vrai si ce raid joue la serie de boss. */
    private static boolean mega;
    /**
     * Three specs drawn in openMega. Rounds 0 to 2 use their own index, and the duo round reuses
     * entries 1 and 2.
     */
    private static final List<RaidConfig.Boss> stages = new ArrayList<>();
    /** Rang du boss en cours dans la serie. */
    private static int stage;
    /** Pause entre deux boss, en ticks. */
    private static int breather;
    /** Valeur du minuteur a l'entree du boss en cours. */
    private static int stageStart;
    /** Coupe l'annonce a tous les joueurs pour un raid ouvert par evenement. */
    private static boolean quiet;
    /**
     * Destinataire des recompenses d'un raid ouvert par evenement; sans lui,
     * les commandes de la config sont lancees.
     */
    private static RewardSink rewardSink;
    /**
     * Read only by holdRewards, so it matters only when rewardSink is set.
     */
    private static RaidConfig.Rewards eventRewards;

    /**
     * Counts every server tick, open or closed. The periodic checks (every 5, 10, 20, 40 and 100
     * ticks) and retargetAt are measured against it.
     */
    private static int ticks;
    /** Compte a rebours ou temps restant du combat, en ticks. */
    private static int timer;
    /** Rayon fige a l'ouverture, garde jusqu'a la remise a zero. */
    private static int heldRadius;
    /** Effectif au debut du combat. */
    private static int playersAtStart;
    /** Effectif deja pris en compte pour le PV du boss, qui ne baisse jamais. */
    private static int playersScaled;
    /** Vie de base de chaque boss, lue avant toute mise a l'echelle. */
    private static final Map<LivingEntity, Double> unscaledHealth = new WeakHashMap<>();
    /** Demarrage automatique du lobby, en ticks, ou {@code -1}. */
    private static int autoStart = -1;
    /**
     * Denominator for the lobby bar fill; kept at least 1 so the division in updateBar never
     * divides by zero.
     */
    private static int autoStartTotal = 1;
    /**
     * Countdown length set in start, used as the denominator for pyre lighting, effect timing and
     * the countdown bar.
     */
    private static int countdownTotal = 1;
    /** Tick du compte a rebours ou le boss a atterri, ou {@code -1}. */
    private static int landedAt = -1;
    /**
     * Picks the finale branch in tickFinale.
     */
    private static boolean victory;
    /**
     * Point the victory camera orbits and the effects play at; while it is null, tickFinale does
     * nothing.
     */
    private static Vec3 finale;
    /**
     * Ids of the three best scores at most, filled in end and used for the podium beams.
     */
    private static final List<UUID> podium = new ArrayList<>();
    /** Vrai une fois la rage declenchee. */
    private static boolean enraged;
    /** Le premier soin personnel reduit n'est journalise qu'une fois. */
    private static boolean selfHealLogged;
    /** Vies partagees par l'equipe; a zero, un joueur a terre y reste. */
    private static int livesLeft;
    /** Phase atteinte par le boss en cours. */
    private static int phase;
    /** Plus bas PV du boss, reference pour detecter une nouvelle phase. */
    private static float lowestBossHealth;
    /** Tick du prochain changement de cible du boss. */
    private static int retargetAt;

    /**
     * clearClass finds the class modifiers only by this name prefix, so every modifier applyClass
     * adds must start with it.
     */
    private static final String CLASS_MODIFIER = "recraftevents class ";
    /** Lanceurs des sorts en cours, le dernier au bout. */
    private static final ArrayDeque<LivingEntity> casters = new ArrayDeque<>();
    /**
     * Created on open and set back to null by reset; showBars and hideBars add and remove viewers.
     */
    private static ServerBossEvent bar;

    /**
     * Insertion order is join order. It sets the ring index each player gets in start, and the
     * stable sort in ranking keeps it for tied scores.
     */
    private static final Map<UUID, Participant> participants = new LinkedHashMap<>();
    /** PV a rendre apres une restitution, avec les ticks restants. */
    private static final Map<UUID, float[]> pendingHealth = new LinkedHashMap<>();
    /** Joueurs reconnectes dont l'inventaire attend sur le disque. */
    private static final Set<UUID> pendingRestore = new HashSet<>();
    /** Vrai pendant la restitution d'un inventaire. */
    private static boolean restoring;
    /** Vrai pendant un deplacement lance par le raid. */
    private static boolean moving;

    /**
     * No instances; everything is reached through static methods.
     */
    private Raid() {
    }

    // --- Cycle de vie ------------------------------------------------------

    static void serverStarted(MinecraftServer started) {
        // Loads both configs before any arena call, and resets the held radius so radius() reads
        // the config.
        server = started;
        config = RaidConfig.load();
        Defense.load();
        state = State.CLOSED;
        heldRadius = 0;
        ServerLevel level = RaidArena.level(started);
        if (level != null) {
            // Keeps the larger of the two configured arena sizes in RaidArena.keepLoaded with the
            // flag off; open and openDefense later pass the flag on, and reset passes it off
            // again.
            RaidArena.keepLoaded(level,
                    Math.max(config.arenaRadius, Defense.config().arenaRadius), false);
        }
    }

    static void serverStopping() {
        // Nothing to restore if the server never started this class.
        if (server == null) {
            return;
        }
        // On restitue les inventaires avant de vider les participants.
        for (Participant participant : new ArrayList<>(participants.values())) {
            ServerPlayer player = server.m_6846_().m_11259_(participant.id);
            if (player != null) {
                giveBack(player, participant);
            }
        }
        // reset runs before server is cleared because it needs the server to find the arena level
        // and clear it.
        reset();
        server = null;
    }

    /**
     * Relit la configuration depuis le disque sans redemarrer le serveur. Le
     * rayon d'une arene ouverte est garde.
     */
    static String reload() {
        // Returns a summary line for the command caller with the boss and class counts.
        RaidConfig fresh = RaidConfig.load();
        // While an event is open, the old arena radius is carried into the new config, so the
        // config agrees with the arena already built.
        if (state != State.CLOSED) {
            fresh.arenaRadius = config.arenaRadius;
        }
        config = fresh;
        return config.bosses.size() + " bosses, " + config.classes.size() + " classes";
    }

    static RaidConfig config() {
        return config;
    }

    // --- API publique ------------------------------------------------------

    static State state() {
        return state;
    }

    static Mode mode() {
        return mode;
    }

    /** Rayon de l'arene du combat en cours. */
    static int radius() {
        // A radius fixed at opening wins; zero means none is held.
        if (heldRadius > 0) {
            return heldRadius;
        }
        // Without a held value, the radius comes from the config of the current mode.
        return mode == Mode.DEFENSE ? Defense.config().arenaRadius : config.arenaRadius;
    }

    /** Secondes avant le debut, propres a l'epreuve qui s'ouvre. */
    private static int countdownSeconds() {
        // Seconds come from the config of the mode that is opening.
        return mode == Mode.DEFENSE
                ? Defense.config().countdownSeconds : config.countdownSeconds;
    }

    /** Point de depart du joueur au rang donne, selon la forme de l'arene. */
    private static Vec3 spot(int i, int n) {
        // Defense uses the village's square layout; the boss raid uses a ring of start points at
        // the current radius.
        return mode == Mode.DEFENSE
                ? VillageStyle.squareSpot(i, n)
                : RaidArena.startSpot(radius(), i, n);
    }

    static boolean isParticipant(Player player) {
        return participants.containsKey(player.m_20148_());
    }

    /** Vrai pour le boss, le second du duo et, en defense, chaque attaquant. */
    public static boolean isBoss(Entity entity) {
        // In defense every attacker counts as a boss, which is how onBossHurt credits damage on
        // wave mobs.
        return (boss != null && entity == boss)
                || (boss2 != null && entity == boss2)
                || (mode == Mode.DEFENSE && Defense.isAttacker(entity));
    }

    /** Vrai dans la dimension du raid. */
    public static boolean isRaidLevel(Level level) {
        // Compares dimension keys by identity, so only the raid dimension matches.
        return level.m_46472_() == RaidArena.DIMENSION;
    }

    /** Vrai pour un bloc vanilla plein et non remplacable de la dimension du raid. */
    public static boolean keepsBlock(Level level, BlockPos pos) {
        // Client-side levels and other dimensions never keep their blocks.
        if (level.f_46443_ || !isRaidLevel(level)) {
            return false;
        }
        BlockState block = level.m_8055_(pos);
        // The block must pass the state checks, must not carry the tag, and must be registered
        // under the "minecraft" namespace, so blocks added by other mods are never kept.
        return !block.m_60795_() && !block.m_247087_() && block.m_60819_().m_76178_()
                && !block.m_204336_(BlockTags.f_13076_)
                && "minecraft".equals(
                        BuiltInRegistries.f_256975_.m_7981_(block.m_60734_()).m_135827_());
    }

    /** Vrai si le joueur garde son inventaire: il est inscrit et vivant. */
    public static boolean keepsDrops(ServerPlayer player) {
        // False once the raid is closed, for anyone not registered, and for a player already dead.
        return state != State.CLOSED
                && participants.containsKey(player.m_20148_())
                && !player.m_21224_();
    }

    /** Vrai tant que le joueur est inscrit a un raid ouvert. */
    public static boolean holdsSkills(ServerPlayer player) {
        // Registered players keep this from join until giveBack, including during the lobby and
        // the end scene.
        return state != State.CLOSED && participants.containsKey(player.m_20148_());
    }

    /**
     * Vrai seulement quand le niveau de talent est demande par un controle de niveau de boss:
     * un appelant hors de ce mod porte "boss" dans sa classe ou sa methode.
     */
    public static boolean askedByBossLevel() {
        // The mixin's own handler is merged into the talent class under a "recraftevents$" name,
        // so it is skipped with the rest of this mod's frames.
        return StackWalker.getInstance().walk(frames -> frames
                .filter(f -> !f.getClassName().startsWith("fr.evbeno.events.")
                        && !f.getMethodName().contains("recraftevents$"))
                .anyMatch(f -> (f.getClassName() + '.' + f.getMethodName())
                        .toLowerCase(Locale.ROOT).contains("boss")));
    }

    /** Vrai pendant un deplacement ou une restitution du raid. */
    static boolean moving() {
        // Both flags tell the travel and world-change hooks that the move comes from the raid
        // itself.
        return moving || restoring;
    }

    static MinecraftServer server() {
        return server;
    }

    /** Teleporte le joueur sans que le raid le prenne pour une sortie. */
    static void move(ServerPlayer player,
                     ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        // Saving and restoring the previous value keeps the flag set when moves are nested. The
        // finally block clears it even if the teleport throws, so later travel is no longer waved
        // through.
        boolean was = moving;
        moving = true;
        try {
            player.m_8999_(level, x, y, z, yaw, pitch);
        } finally {
            moving = was;
        }
    }

    /**
     * Un inscrit ne quitte pas la dimension du raid, et seul un operateur y
     * entre sans passer par le raid.
     */
    public static boolean allowsTravel(ServerPlayer player, ServerLevel to) {
        // Moves and restorations driven by the raid always pass.
        if (moving || restoring) {
            return true;
        }
        // Moving within the same level is never travel.
        if (to == player.m_9236_()) {
            return true;
        }
        // Three cases. Leaving the raid level is allowed only if the player is not registered in
        // an open event. Entering the raid dimension from elsewhere needs permission level 2. Any
        // other travel passes. Example: a participant using a portal mid-fight is refused and
        // hears the refusal sound.
        boolean leaving = inRaidLevel(player);
        boolean entering = to.m_46472_() == RaidArena.DIMENSION;
        boolean allowed = leaving
                ? !holdsSkills(player)
                : !entering || player.m_20310_(2);
        if (!allowed) {
            refuse(player);
        }
        return allowed;
    }

    /** Un inscrit non operateur n'a que les commandes de la liste autorisee. */
    public static boolean allowsCommand(CommandSourceStack source, String command) {
        // Non-player sources, players outside the raid, and sources with permission level 2 are
        // not filtered.
        if (!(source.m_81373_() instanceof ServerPlayer player)
                || !holdsSkills(player) || source.m_6761_(2)) {
            return true;
        }
        // Reduces the command to its bare name. Example: "/minecraft:Tp @s" becomes
        // "minecraft:Tp", then "minecraft:tp", then "tp". With no colon, indexOf returns -1 and
        // the substring keeps the whole word.
        String word = command.startsWith("/") ? command.substring(1) : command;
        int space = word.indexOf(' ');
        word = space < 0 ? word : word.substring(0, space);
        word = word.toLowerCase(Locale.ROOT);
        word = word.substring(word.indexOf(':') + 1);
        // A null allow list refuses every command.
        if (config.allowedCommands != null && config.allowedCommands.contains(word)) {
            return true;
        }
        refuse(player);
        return false;
    }

    /** Son de refus. */
    private static void refuse(ServerPlayer player) {
        // Plays only to the refused player.
        player.m_6330_(SoundEvents.f_12507_, SoundSource.PLAYERS, 0.6F, 1.0F);
    }

    static boolean inRaidLevel(Entity entity) {
        return entity.m_9236_().m_46472_() == RaidArena.DIMENSION;
    }

    // --- Organisation ------------------------------------------------------

    /** Ouvre le lobby sans demarrage automatique. */
    static String open(RaidConfig.Boss spec, ArenaThemes theme) {
        // An auto start of 0 minutes means no timer.
        return open(spec, theme, 0);
    }

    /**
     * Ouvre le lobby sur le boss donne, optionnellement avec un demarrage
     * automatique au bout de {@code autoMinutes} minutes (0 = pas de timer).
     */
    static String open(RaidConfig.Boss spec, ArenaThemes theme, int autoMinutes) {
        // Returns null on success; otherwise a message for the command caller, with nothing
        // changed.
        if (state != State.CLOSED) {
            return "A raid is already " + state.name().toLowerCase() + ".";
        }
        ServerLevel level = RaidArena.level(server);
        if (level == null) {
            return "The raid dimension is missing, the datapack did not load.";
        }
        // Refuses an entity id that no installed entity type answers to.
        if (EntityType.m_20632_(spec.entity).isEmpty()) {
            return "Entity " + spec.entity + " is not installed.";
        }

        // The mode must be set before radius() is read, or the defense size could be used.
        mode = Mode.BOSS;
        arena = theme != null ? theme : ArenaThemes.forBoss(spec);
        // The held radius is zeroed first, so radius() reads the config instead of a stale held
        // value, then fixed for the whole event.
        heldRadius = 0;
        heldRadius = radius();
        // The arena is kept loaded and wiped before the lobby and the new arena style are built.
        RaidArena.keepLoaded(level, radius(), true);
        // On repart d'une arene vide.
        RaidArena.clearAll(level, radius());
        // mega is set by openMega before it calls here, so a series gets the series lobby signs.
        if (mega) {
            RaidArena.buildLobby(level, "MEGA RAID", "Trois boss", "Puis un duo final",
                    "PV x joueurs", "le raid", config.classes);
        } else {
            RaidArena.buildLobby(level, spec, arena, config.classes);
        }
        // Starts a build that tick advances through tickBuild while building() is true; start and
        // beginFight force it to finish.
        RaidArena.startBuild(level, radius(), arena);
        bossSpec = spec;
        state = State.LOBBY;
        ticks = 0;
        // Minutes become ticks: 2 gives 2400. 0 gives -1, meaning no auto start, and the total is
        // clamped to 1 for the bar.
        autoStart = autoMinutes > 0 ? autoMinutes * 60 * 20 : -1;
        autoStartTotal = Math.max(1, autoStart);

        // The bar exists from the lobby onward and shows the series title in mega.
        bar = new ServerBossEvent(Component.m_237113_(mega ? "MEGA RAID" : spec.name),
                BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10);

        Component call = ChatLine.info()
                .text("Un raid contre ").key(spec.name).text(" est ouvert à tous, tape ")
                .command("/raid join", false, "Rejoindre le raid")
                .text(" pour t'y rendre.")
                .build();
        // Raids opened by an event stay silent.
        if (!quiet) {
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                player.m_213846_(call);
            }
        }
        return null;
    }

    /** Boss installes, limites a la liste du mega si elle existe. */
    static List<RaidConfig.Boss> installedBosses() {
        // Only while mega is set, a non-empty megaBosses list narrows the pool. Otherwise every
        // installed boss counts.
        List<String> only = mega && config.megaBosses != null
                ? config.megaBosses : List.of();
        List<RaidConfig.Boss> found = new ArrayList<>();
        for (RaidConfig.Boss spec : config.bosses) {
            if (EntityType.m_20632_(spec.entity).isPresent()
                    && (only.isEmpty() || only.contains(spec.id))) {
                found.add(spec);
            }
        }
        return found;
    }

    private static String openMega(int autoMinutes) {
        if (state != State.CLOSED) {
            return "A raid is already " + state.name().toLowerCase() + ".";
        }
        mega = true;
        // mega is already set, so the pool respects megaBosses.
        List<RaidConfig.Boss> pool = installedBosses();
        if (pool.isEmpty()) {
            mega = false;
            return "No boss of the raid is installed.";
        }
        // Tirage unique a l'ouverture: l'ordre des boss vaut pour toute la serie.
        Collections.shuffle(pool, new Random(server.m_129783_().m_213780_().m_188505_()));
        stages.clear();
        // Example with two installed bosses A and B: the stages are A, B, A. With one, all three
        // rounds use it.
        for (int i = 0; i < 3; i++) {
            // Boucle sur les boss installes quand il y en a moins que de rounds.
            stages.add(pool.get(i % pool.size()));
        }
        stage = 0;
        // open reads stages[0]. On failure the mega flag and stages are cleared, so a later plain
        // open is not treated as a series.
        String error = open(stages.get(0), null, autoMinutes);
        if (error != null) {
            mega = false;
            stages.clear();
        }
        return error;
    }

    /**
     * Ouvre sans annonce un raid ou une defense lance par evenement, qui
     * demarre seul apres {@code seconds} secondes.
     */
    public static String openEvent(boolean defense, boolean isMega, int seconds,
                                   RaidConfig.Rewards rewards, RewardSink sink) {
        // The finally block clears quiet even when a branch returns an error, so later manual
        // openings announce again.
        quiet = true;
        try {
            String error;
            if (defense) {
                // Each branch opens with a one-minute auto start, which the lines after success
                // replace with the requested seconds.
                error = openDefense(1, isMega);
            } else if (isMega) {
                error = openMega(1);
            } else {
                List<RaidConfig.Boss> pool = installedBosses();
                // A single raid picks a random installed boss; mega is false here, so megaBosses
                // does not filter.
                error = pool.isEmpty() ? "No boss of the raid is installed."
                        : open(pool.get(server.m_129783_().m_213780_().m_188503_(pool.size())), null, 1);
            }
            if (error != null) {
                return error;
            }
        } finally {
            quiet = false;
        }
        // Seconds below 1 still give 20 ticks, and the bar total matches so it fills from empty.
        autoStart = Math.max(1, seconds) * 20;
        autoStartTotal = autoStart;
        // Set only after a successful opening; reset clears both, so a later manual raid uses the
        // config rewards.
        rewardSink = sink;
        eventRewards = rewards;
        return null;
    }

    /** Ouvre la defense du village. */
    static String openDefense(int autoMinutes) {
        return openDefense(autoMinutes, false);
    }

    /** Le second argument ouvre la MEGA defense. */
    static String openDefense(int autoMinutes, boolean longOne) {
        // Same guard as open; on failure nothing is changed.
        if (state != State.CLOSED) {
            return "A raid is already " + state.name().toLowerCase() + ".";
        }
        ServerLevel level = RaidArena.level(server);
        if (level == null) {
            return "The raid dimension is missing, the datapack did not load.";
        }
        // Mode first, so radius() below reads the defense config.
        mode = Mode.DEFENSE;
        heldRadius = 0;
        heldRadius = radius();
        RaidArena.keepLoaded(level, radius(), true);
        // L'arene est videe avant d'y poser le village.
        RaidArena.clearAll(level, radius());
        // Lobby signs name the wave count for the chosen length.
        RaidArena.buildLobby(level, longOne ? "MEGA Défense" : "Défense", "Le village",
                Defense.waves(longOne) + " vagues", "Vagues x joueurs", "la défense", config.classes);
        RaidArena.startBuild(level, radius(), new VillageStyle());
        // Defense is set up before the state becomes LOBBY, which is when joins are first
        // accepted.
        Defense.open(longOne);
        state = State.LOBBY;
        ticks = 0;
        // Same minute-to-tick rule as open: 3 minutes gives 3600 ticks, 0 gives -1.
        autoStart = autoMinutes > 0 ? autoMinutes * 60 * 20 : -1;
        autoStartTotal = Math.max(1, autoStart);

        bar = new ServerBossEvent(Component.m_237113_(Defense.title()),
                BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10);
        Component call = ChatLine.info()
                .text("Le ").key("village").text(" a besoin de défenseurs, tape ")
                .command("/defense join", false, "Rejoindre la défense")
                .text(" pour t'y rendre.")
                .build();
        if (!quiet) {
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                player.m_213846_(call);
            }
        }
        return null;
    }

    /** Demarre le combat depuis le lobby. */
    static String start() {
        // Returns null on success or a message; tickLobby stops the whole event when this fails.
        if (state != State.LOBBY) {
            return "No lobby is open.";
        }
        // Counts only connected participants; anyone who disconnected in the lobby has already
        // been removed.
        if (onlineParticipants().isEmpty()) {
            return "Nobody joined.";
        }

        state = State.COUNTDOWN;
        autoStart = -1;
        // At least 20 ticks, so a 0-second setting still gives one second and countdownTotal is
        // never zero for the divisions in pyresLit and updateBar.
        timer = Math.max(20, countdownSeconds() * 20);
        countdownTotal = timer;
        // Reset so the boss lands exactly once, at 75 % of the countdown.
        landedAt = -1;
        ServerLevel level = RaidArena.level(server);
        // The arena must be complete before anyone is placed on the ring.
        RaidArena.finishBuild(level, radius());
        // Defense wipes the arena, prepares the village, and records the headcount now; it records
        // it again when the fight begins.
        if (mode == Mode.DEFENSE) {
            // Arene videe avant de preparer la defense.
            RaidArena.clearAll(level, radius());
            Defense.prepare(level);
            playersAtStart = Math.max(1, onlinePlayers().size());
        }
        // Ring indexes follow join order among online players, spreading them over the ring's
        // spots.
        List<ServerPlayer> players = onlinePlayers();
        for (int i = 0; i < players.size(); i++) {
            toRing(level, players.get(i), i, players.size());
            countdownFlight(players.get(i));
        }
        return null;
    }

    /** Annule le combat et remet tout le monde a sa place. */
    public static void stop() {
        // Nothing to undo when closed.
        if (state == State.CLOSED) {
            return;
        }
        // Copy again, because giveBack empties the map as it goes.
        for (Participant participant : new ArrayList<>(participants.values())) {
            ServerPlayer player = server.m_6846_().m_11259_(participant.id);
            if (player != null) {
                giveBack(player, participant);
            }
        }
        reset();
    }

    static String status() {
        // Each branch returns a one-line summary for the command caller.
        if (state == State.CLOSED) {
            return "Raid closed.";
        }
        if (mode == Mode.DEFENSE) {
            // Defense counts players without the boss, lives and arena details.
            long here = participants.values().stream().filter(p -> p.online).count();
            String autoLine = autoStart >= 0 ? String.format(
                    ", starts by itself in %ds", autoStart / 20) : "";
            return String.format("Defense %s, %d players (%d online), %s%s.",
                    state.name().toLowerCase(), participants.size(), here, Defense.status(), autoLine);
        }
        long online = participants.values().stream().filter(p -> p.online).count();
        long down = participants.values().stream().filter(p -> p.online && p.downed).count();
        // Boss health is shown as current over maximum.
        String bossLine = boss == null ? "no boss"
                : String.format("boss %.0f/%.0f", boss.m_21223_(), boss.m_21233_());
        // While the arena is still building, the line shows the percentage done.
        String arenaLine = RaidArena.building()
                ? String.format("%s arena %d%% built", arena.id(),
                        Math.round(RaidArena.progress() * 100.0))
                : arena.id() + " arena";
        String autoLine = autoStart >= 0
                ? String.format(", starts by itself in %ds", autoStart / 20) : "";
        // Time left is shown only during the fight; the other states print 0.
        return String.format(
                "Raid %s%s against %s in the %s, %d players (%d online, %d down), %s, %ds left%s%s.",
                state.name().toLowerCase(),
                mega ? " (MEGA round " + (stage + 1) + " of " + megaRounds() + ")" : "",
                bossSpec.id, arenaLine,
                participants.size(), online, down, bossLine, state == State.FIGHT ? timer / 20 : 0,
                enraged ? ", enraged" : "", autoLine);
    }

    /** Rend l'inventaire sauve sur le disque a un joueur hors raid. */
    static String restoreFromDisk(ServerPlayer player) {
        // A participant's vault is still in use, so only /raid kick may end it.
        if (participants.containsKey(player.m_20148_())) {
            return player.m_36316_().getName() + " is in the raid, use /raid kick.";
        }
        // Null when no vault is stored for this player.
        PlayerVault vault = PlayerVault.read(server, player.m_20148_());
        if (vault == null) {
            return player.m_36316_().getName() + " has no vault.";
        }
        restoreVault(player, vault);
        return null;
    }

    // --- Entree et sortie --------------------------------------------------

    static Component join(ServerPlayer player) {
        // Joining without a mode means the boss raid.
        return join(player, Mode.BOSS);
    }

    /**
     * Joins are accepted in the lobby, countdown and fight of the requested mode, never in the end
     * scene.
     */
    static Component join(ServerPlayer player, Mode wanted) {
        boolean defense = wanted == Mode.DEFENSE;
        if (state != State.CLOSED && state != State.ENDED && mode == wanted) {
            // A second join from the same player only gets a notice.
            if (participants.containsKey(player.m_20148_())) {
                return defense ? ChatLine.line("Tu es déjà dans la ", "défense", ".")
                        : ChatLine.line("Tu es déjà dans le ", "raid", ".");
            }
            // Players in another activity, or dead, are turned away before anything is taken.
            Component refused = cannotTravel(player, defense);
            if (refused != null) {
                return refused;
            }
            // Un inventaire resté sur le disque est rendu avant d'en prendre un nouveau.
            if (PlayerVault.exists(server, player.m_20148_())) {
                PlayerVault old = PlayerVault.read(server, player.m_20148_());
                if (old != null) {
                    restoreVault(player, old);
                }
            }
            // Checked before the inventory is taken, so a missing dimension leaves the player
            // untouched.
            ServerLevel level = RaidArena.level(server);
            if (level == null) {
                return ChatLine.line("La dimension du ", "raid", " est introuvable, préviens le staff.");
            }
            // Resets the player's current activity before their belongings are taken; each step
            // runs only when its condition holds.
            player.m_8127_();
            if (player.m_5803_()) {
                player.m_6145_(true, true);
            }
            if (player.f_36096_ != player.f_36095_) {
                player.m_6915_();
            }
            Participant participant = new Participant(player.m_20148_(), player.m_36316_().getName());
            // Classe la moins prise parmi celles qui ont encore de la place.
            participant.kit = config.classes.stream()
                    .filter(kit -> !full(kit.id, participant))
                    .min(Comparator.comparingLong((RaidConfig.Kit kit) -> participants.values().stream()
                            .filter(p -> kit.id.equals(p.kit)).count()))
                    .or(() -> config.classes.stream().findFirst())
                    .map(kit -> kit.id).orElse(null);
            // If the vault cannot be taken, the player is never registered and keeps everything.
            participant.vault = PlayerVault.take(player);
            if (participant.vault == null) {
                return ChatLine.line("Tes affaires n'ont pas pu être ", "gardées", ", préviens le staff.");
            }
            // Registered before the spot is chosen, so the ring index below counts this player.
            participants.put(player.m_20148_(), participant);
            // A late joiner gets ring spot participants.size() out of 12. The fourth joiner, for
            // example, gets index 4.
            boolean onRing = state == State.FIGHT || state == State.COUNTDOWN;
            Vec3 spot = onRing ? spot(participants.size(), 12) : RaidArena.lobby();
            float yaw = onRing ? RaidArena.yawTowardsCenter(spot) : 180.0F;
            // The fade starts before the teleport, hiding the jump.
            RaidFx.fade(player, 0, 8, 16, RaidFx.BLACK);
            move(player, level, spot.f_82479_, spot.f_82480_, spot.f_82481_, yaw, 0.0F);
            // Adventure mode for now; tickParticipant switches to survival only during a boss
            // fight.
            player.m_143403_(GameType.ADVENTURE);
            showBars(player);
            if (state == State.LOBBY) {
                lobbyFlight(player);
            } else if (state == State.COUNTDOWN) {
                countdownFlight(player);
            }
            // Raises boss health only if a fight is running and the headcount went up.
            rescaleForLateJoin();
            return null;
        }
        return defense ? ChatLine.line("Aucune ", "défense", " n'est ouverte pour le moment.")
                : ChatLine.line("Aucun ", "raid", " n'est ouvert pour le moment.");
    }

    /** Raison qui empeche le joueur de rejoindre, ou {@code null}. */
    public static Component cannotTravel(ServerPlayer player, boolean defense) {
        // Being in an arena or dungeon run takes precedence over the mini-game and death checks.
        if (ArenaManager.get().runOf(player.m_20148_()) == null
                && DungeonManager.of(player.m_20148_()) == null) {
            if (MiniGames.holds(player)) {
                return ChatLine.line("Termine d'abord ton ", "mini-jeu", " en cours.");
            }
            if (player.m_21224_()) {
                return defense ? ChatLine.line("Tu ne peux pas rejoindre la ", "défense", " en étant mort.")
                        : ChatLine.line("Tu ne peux pas rejoindre le ", "raid", " en étant mort.");
            }
            return null;
        }
        return ChatLine.line("Termine d'abord ton ", "arène ou donjon", " en cours.");
    }

    /** Entree du raid ou de la defense pour l'autre evenement. */
    public static Component joinEvent(ServerPlayer player, boolean defense) {
        // Lets the event scheduler join either mode through one entry point.
        return join(player, defense ? Mode.DEFENSE : Mode.BOSS);
    }

    public static boolean closed() {
        return state == State.CLOSED;
    }

    /** Vrai du compte a rebours a la fin. */
    public static boolean fighting() {
        // Also true in the end scene, unlike joinable.
        return state != State.CLOSED && state != State.LOBBY;
    }

    /** Vrai tant que l'epreuve demandee accepte des entrants. */
    static boolean joinable(Mode wanted) {
        // Same condition join checks before accepting a player.
        return state != State.CLOSED && state != State.ENDED && mode == wanted;
    }

    /** Rang du boss en cours dans la serie. */
    public static int megaRound() {
        // Zero-based; 3 is the duo round when it is enabled.
        return stage;
    }

    /** Vagues de la defense en cours. */
    public static int waves() {
        return Defense.waves();
    }

    /** Combien de boss se tiennent encore sur l'arene. */
    public static int bossesAlive() {
        // Counts boss entities that have not been removed, whatever their health.
        return (boss != null && !boss.m_213877_() ? 1 : 0)
                + (boss2 != null && !boss2.m_213877_() ? 1 : 0);
    }

    static Component leave(ServerPlayer player) {
        // Outside the raid, the wording follows the mode of an open defense.
        Participant participant = participants.get(player.m_20148_());
        if (participant == null) {
            return mode == Mode.DEFENSE && state != State.CLOSED
                    ? ChatLine.line("Tu n'es pas dans la ", "défense", ".")
                    : ChatLine.line("Tu n'es pas dans le ", "raid", ".");
        }
        giveBack(player, participant);
        return null;
    }

    // --- Classe ------------------------------------------------------------

    static Component chooseClass(ServerPlayer player, String id) {
        // Checks run in this order: registered, class exists, state. A wrong class id is therefore
        // reported even mid-fight.
        Participant participant = participants.get(player.m_20148_());
        if (participant == null) {
            return ChatLine.line("Tu n'es pas dans le ", "raid", ".");
        }
        RaidConfig.Kit kit = config.kit(id);
        if (kit == null) {
            return ChatLine.line("La classe ", id, " n'existe pas.");
        }
        if (state != State.LOBBY && state != State.COUNTDOWN) {
            return ChatLine.line("La classe se choisit avant le début du ", "combat", ".");
        }
        // Keeping your own class skips the cap, so re-picking it always works.
        if (!kit.id.equals(participant.kit) && full(kit.id, participant)) {
            // Example: limit 3 prints "3 joueurs"; limit 1 prints "un joueur".
            int limit = classLimit(participants.size());
            return ChatLine.line("La classe ", kit.name,
                    " est complète, " + (limit == 1 ? "un joueur" : limit + " joueurs") + " au plus.");
        }
        participant.kit = kit.id;
        // Once settled, the kit is rebuilt at once; before that, settling hands out the chosen
        // class.
        if (participant.settleIn <= 0) {
            giveKit(player, participant);
        }
        // Effet de confirmation du choix.
        ServerLevel level = player.m_284548_();
        Vec3 at = player.m_20182_();
        RaidFx.far(level, ParticleTypes.f_123767_,
                at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, 30, 0.3, 0.6, 0.3, 0.3);
        RaidFx.far(level, ParticleTypes.f_123809_,
                at.f_82479_, at.f_82480_ + 1.2, at.f_82481_, 50, 0.5, 0.9, 0.5, 0.8);
        RaidFx.sound(player, SoundEvents.f_11679_, 1.0F, 1.0F);
        RaidFx.sound(player, SoundEvents.f_12275_, 0.4F, 1.5F);
        return null;
    }

    /** Vrai si la classe a atteint son plafond, en comptant le joueur qui demande. */
    private static boolean full(String kit, Participant asking) {
        // A cap of 0 or less turns limits off.
        if (config.maxPerClass <= 0) {
            return false;
        }
        // Counts the asker as an extra player if they have not joined yet, so the limit matches
        // the headcount after joining.
        int players = participants.size() + (participants.containsKey(asking.id) ? 0 : 1);
        long taken = participants.values().stream()
                .filter(p -> p != asking && kit.equals(p.kit)).count();
        // The asker is not counted among those taking the class.
        return taken >= classLimit(players);
    }

    /** Vrai quand aucun plafond par classe n'est applique au raid. */
    public static boolean classesUnlimited() {
        return config.maxPerClass <= 0;
    }

    /** Nombre de classes du raid. */
    public static int classCount() {
        return config.classes.size();
    }

    /** Emplacement de la statistique dans la boutique de defense. */
    public static int marketStatSlot(String id) {
        return DefenseShop.statSlot(id);
    }

    /** Emplacement de la marchandise dans la boutique de defense. */
    public static int marketWareSlot(String nbt) {
        return DefenseShop.wareSlot(nbt);
    }

    /** Chance de coup critique du defenseur. */
    public static double marketCritChance(ServerPlayer player) {
        return DefenseShop.critChance(player);
    }

    /** Joueurs qu'une classe peut accueillir pour cet effectif. */
    public static int classLimit(int players) {
        // The limit is the larger of maxPerClass and an even share of players. Example:
        // maxPerClass 2, 4 classes, 10 players gives ceil(10/4) = 3, so the cap grows with the
        // headcount.
        int classes = Math.max(1, config.classes.size());
        return Math.max(config.maxPerClass, (players + classes - 1) / classes);
    }

    // --- Inventaire --------------------------------------------------------

    private static void giveBack(ServerPlayer player, Participant participant) {
        // Removed first, so any hook fired during the restore no longer sees a participant.
        participants.remove(participant.id);
        RaidMusic.stop(player);
        hideBars(player);
        RaidFx.clear(player);
        RaidFx.fade(player, 0, 6, 18, RaidFx.BLACK);
        // The vault goes back before EventNetwork is told, so listeners see the restored player.
        restoreVault(player, participant.vault);
        EventNetwork.onGiveBack(player);
    }

    /** Rend l'inventaire sauve, puis la vie quelques ticks plus tard. */
    static void restoreVault(ServerPlayer player, PlayerVault vault) {
        // Shop items and class modifiers are cleared before the restore, so restored attributes
        // sit on a plain base.
        DefenseShop.clear(player);
        clearClass(player);
        // The flag makes allowsTravel and onChangedWorld ignore any move the restore causes;
        // finally clears it even on failure.
        restoring = true;
        try {
            vault.restore(player);
        } finally {
            restoring = false;
        }
        // Health is given back 4 ticks later by tickPending, after the restored modifiers have
        // settled the maximum; 4 turns into 3, 2, 1, 0 and is applied on the fourth tick.
        pendingHealth.put(player.m_20148_(), new float[]{vault.health(), 4.0F});
    }

    /** Vrai pendant une restitution d'inventaire. */
    static boolean restoring() {
        return restoring;
    }

    /** Reconstruit l'inventaire de depart a partir du kit choisi. */
    private static void giveKit(ServerPlayer player, Participant participant) {
        // Rebuilt from nothing every time, so changing class never keeps old kit items.
        Inventory inventory = player.m_150109_();
        inventory.m_6211_();
        // Les accessoires hors kit sont mis de cote avant de poser le kit.
        boolean kept = false;
        // Accessory slots are emptied. Kit pieces are dropped, and anything else is moved into the
        // vault.
        for (AccessoriesBridge.Slot slot : AccessoriesBridge.slots(player)) {
            if (!slot.get().m_41619_()) {
                if (!PlayerVault.isKit(slot.get())) {
                    participant.vault.keep(slot.get().m_41777_());
                    kept = true;
                }
                slot.set(ItemStack.f_41583_);
            }
        }
        // The vault is written to disk only when something was added.
        if (kept) {
            participant.vault.save(server);
        }

        // With no class, only the common items and shared bonuses are given.
        RaidConfig.Kit kit = participant.kit == null ? null : config.kit(participant.kit);
        if (kit != null) {
            for (RaidConfig.ItemSpec spec : kit.items) {
                inventory.m_36054_(kitStack(spec));
            }
            equip(player, EquipmentSlot.HEAD, kit.head);
            equip(player, EquipmentSlot.CHEST, kit.chest);
            equip(player, EquipmentSlot.LEGS, kit.legs);
            equip(player, EquipmentSlot.FEET, kit.feet);
            equip(player, EquipmentSlot.OFFHAND, kit.offhand);
            for (RaidConfig.ItemSpec spec : kit.accessories) {
                ItemStack stack = kitStack(spec);
                // Accessories that cannot be equipped go to the main inventory instead.
                if (!stack.m_41619_() && !AccessoriesBridge.equip(player, stack.m_41777_())) {
                    inventory.m_36054_(stack);
                }
            }
        }
        // Common items come after the class items, filling whatever slots are left.
        for (RaidConfig.ItemSpec spec : config.common) {
            inventory.m_36054_(kitStack(spec));
        }
        // Attributes come after equipment, and applyClass ends by setting full health.
        applyClass(player, kit);
        // In defense, the shop is funded, and its opener goes to slot 8 or else the first free
        // slot.
        if (mode == Mode.DEFENSE) {
            // Fonds de la boutique, et son ouvreur dans l'emplacement 8 s'il est libre.
            DefenseShop.fund(participant);
            if (inventory.m_8020_(8).m_41619_()) {
                inventory.m_6836_(8, DefenseShop.opener());
            } else {
                inventory.m_36054_(DefenseShop.opener());
            }
        }
        inventory.f_35977_ = 0;
        // Pushes the rebuilt inventory through the player's inventory menu, as sweep does.
        player.f_36095_.m_38946_();
    }

    private static void equip(ServerPlayer player, EquipmentSlot slot, RaidConfig.ItemSpec spec) {
        if (spec != null) {
            player.m_8061_(slot, kitStack(spec));
        }
    }

    /** Objet de kit, incassable s'il s'use, marque comme kit. */
    private static ItemStack kitStack(RaidConfig.ItemSpec spec) {
        // Damageable items get the Unbreakable tag, so kit gear never breaks mid-fight.
        ItemStack stack = spec.create();
        if (stack.m_41763_()) {
            stack.m_41784_().m_128379_("Unbreakable", true);
        }
        // An empty stack is returned unmarked, so callers can test it before equipping.
        return stack.m_41619_() ? stack : PlayerVault.markKit(stack);
    }

    // --- Modificateurs et restriction des sorts -----------------------------

    /** Pose les bonus communs puis ceux de la classe, apres avoir retire les anciens. */
    private static void applyClass(ServerPlayer player, RaidConfig.Kit kit) {
        // Old class modifiers are removed first, so switching class never stacks bonuses.
        clearClass(player);
        // The shared skill bonuses come first, then the class's own, and the index i runs across
        // both lists.
        List<RaidConfig.Bonus> bonuses = new ArrayList<>(config.skillBonuses);
        if (kit != null) {
            bonuses.addAll(kit.attributes);
        }
        for (int i = 0; i < bonuses.size(); i++) {
            RaidConfig.Bonus bonus = bonuses.get(i);
            ResourceLocation key = bonus.attribute == null
                    ? null : ResourceLocation.m_135820_(bonus.attribute);
            Attribute attribute = key == null ? null : BuiltInRegistries.f_256951_.m_7745_(key);
            AttributeInstance instance = attribute == null ? null : player.m_21051_(attribute);
            // A bonus with no attribute, an unknown id, or an attribute the player lacks is
            // skipped.
            if (instance == null) {
                continue;
            }
            // UUID stable, tire du rang et de l'attribut.
            UUID id = UUID.nameUUIDFromBytes((
                    "recraftevents:class/" + i + "/" + bonus.attribute)
                    .getBytes(StandardCharsets.UTF_8));
            // The index is part of the modifier id, so reordering bonuses in the config changes
            // the ids. clearClass still finds them by name.
            instance.m_22118_(new AttributeModifier(id, CLASS_MODIFIER + bonus.attribute,
                    bonus.amount, operation(bonus.operation)));
        }
        // Full health after the bonuses, so a raised maximum starts full.
        player.m_21153_(player.m_21233_());
    }

    private static AttributeModifier.Operation operation(String name) {
        // Any other name, null included, means plain addition.
        if ("multiply_base".equals(name)) {
            return AttributeModifier.Operation.MULTIPLY_BASE;
        }
        return "multiply_total".equals(name)
                ? AttributeModifier.Operation.MULTIPLY_TOTAL
                : AttributeModifier.Operation.ADDITION;
    }

    private static void clearClass(ServerPlayer player) {
        // Scans every registered attribute, because class bonuses may sit on any of them.
        for (Attribute attribute : BuiltInRegistries.f_256951_) {
            AttributeInstance instance = player.m_21051_(attribute);
            if (instance == null) {
                continue;
            }
            // Copied before removing, to avoid changing the collection while iterating it.
            for (AttributeModifier modifier : new ArrayList<>(instance.m_22122_())) {
                if (modifier.m_22214_().startsWith(CLASS_MODIFIER)) {
                    instance.m_22120_(modifier.m_22209_());
                }
            }
        }
        // Removing health bonuses can leave health above the new maximum.
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    /** Vrai si le raid donne ce sort a ce joueur. */
    public static boolean grantsSkill(ServerPlayer player, String skill) {
        // Skills come only from the raid config, and only to players registered in an open event.
        return holdsSkills(player) && config.skills.contains(skill);
    }

    /** Sorts donnes aux inscrits. */
    public static List<String> grantedSkills() {
        return config.skills;
    }

    /** Retire tout objet qui ne vient pas du kit: ramassage en plein raid. */
    private static void sweep(ServerPlayer player, Participant participant) {
        // Runs every 5 ticks for settled participants and moves any item without the kit mark into
        // the vault.
        Inventory inventory = player.m_150109_();
        boolean changed = false;
        boolean kept = false;
        for (int i = 0; i < inventory.m_6643_(); i++) {
            var stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && !PlayerVault.isKit(stack)) {
                participant.vault.keep(stack.m_41777_());
                kept = true;
                inventory.m_6836_(i, ItemStack.f_41583_);
                changed = true;
            }
        }
        for (AccessoriesBridge.Slot slot : AccessoriesBridge.slots(player)) {
            var stack = slot.get();
            if (!stack.m_41619_() && !PlayerVault.isKit(stack)) {
                participant.vault.keep(stack.m_41777_());
                kept = true;
                slot.set(ItemStack.f_41583_);
            }
        }
        // The vault is saved as soon as it changes, so items picked up survive a crash.
        if (kept) {
            participant.vault.save(server);
        }
        // The sound and resync happen only for main inventory changes, not for accessories alone.
        if (changed) {
            player.f_36095_.m_38946_();
            RaidFx.sound(player, SoundEvents.f_12019_, 0.6F, 0.6F);
        }
    }

    /** Retire les modificateurs suspendus, reconnus a leur identifiant ou a leur nom. */
    private static void strip(ServerPlayer player, Participant participant) {
        // Skipped when the vault suspended nothing.
        if (participant.suspendedIds.isEmpty() && participant.suspendedNames.isEmpty()) {
            return;
        }
        for (Attribute attribute : BuiltInRegistries.f_256951_) {
            AttributeInstance instance = player.m_21051_(attribute);
            if (instance == null) {
                continue;
            }
            for (AttributeModifier modifier : new ArrayList<>(instance.m_22122_())) {
                if (participant.suspendedIds.contains(modifier.m_22209_())
                        || participant.suspendedNames.contains(modifier.m_22214_())) {
                    instance.m_22120_(modifier.m_22209_());
                }
            }
        }
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    // --- Boucle ------------------------------------------------------------

    /** Appele a chaque tick du serveur. */
    static void tick(MinecraftServer current) {
        // Cleared every tick before anything else.
        giving = false;
        if (server == null) {
            return;
        }
        // Pending restores and health run even while closed, since they serve players who already
        // left.
        tickPending();
        ticks++;
        // Every 100 ticks (5 seconds), kit items are stripped from players outside the raid, also
        // while closed.
        if (ticks % 100 == 0) {
            purgeStrayKit();
        }

        if (state == State.CLOSED) {
            return;
        }
        ServerLevel level = RaidArena.level(server);
        if (level == null) {
            return;
        }
        // The arena build advances one step per tick while it is unfinished.
        if (RaidArena.building()) {
            RaidArena.tickBuild(level, radius());
        }
        // Once a second, non-participants are sent out.
        if (ticks % 20 == 0) {
            sendIntrudersHome(level);
        }

        // Copy, since a participant may leave the map during their own tick.
        for (Participant participant : new ArrayList<>(participants.values())) {
            if (!participant.online) {
                continue;
            }
            ServerPlayer player = server.m_6846_().m_11259_(participant.id);
            if (player == null) {
                continue;
            }
            tickParticipant(level, player, participant);
        }

        // One branch per state; CLOSED returned earlier, and each branch owns its timer handling.
        switch (state) {
            case LOBBY -> tickLobby();
            case COUNTDOWN -> tickCountdown(level);
            case FIGHT -> tickFight(level);
            case ENDED -> {
                tickFinale(level);
                // The fade starts 24 ticks before the end, so players are black when they are
                // moved.
                if (timer == 24) {
                    for (ServerPlayer player : onlinePlayers()) {
                        RaidFx.fade(player, 22, 10, 0, RaidFx.BLACK);
                    }
                }
                // At zero everyone gets their belongings back, loose things in the arena are
                // cleared, and the event resets.
                if (--timer <= 0) {
                    for (Participant participant : new ArrayList<>(participants.values())) {
                        ServerPlayer player = server.m_6846_().m_11259_(participant.id);
                        if (player != null) {
                            giveBack(player, participant);
                        }
                    }
                    RaidArena.clearLoose(level, radius(), true);
                    reset();
                }
            }
            default -> { }
        }
        // The bar is refreshed every tick; the FIGHT branch itself updates only every 10 ticks.
        updateBar();
    }

    /**
     * Removed from participants once a second. The lookup can return null when nothing is
     * registered under this id.
     */
    private static final ResourceLocation BLOODLUST = new ResourceLocation("species", "bloodlust");
    /**
     * Aura numbers: every 40 ticks, within 6 blocks, 1.5 health healed per ally, 3 damage per
     * undead, at most 8 undead.
     */
    static final int AURA_PERIOD = 40;
    static final double AURA_RADIUS = 6.0;
    static final float AURA_HEAL = 1.5F;
    static final float AURA_BURN = 3.0F;
    static final int AURA_MAX_TARGETS = 8;

    /** Retire l'effet bloodlust d'un inscrit. */
    private static void clearBloodlust(ServerPlayer player) {
        MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(BLOODLUST);
        if (effect != null && player.m_21023_(effect)) {
            player.m_21195_(effect);
        }
    }

    /** Aura du paladin: soigne les allies proches et brule les morts-vivants autour de lui. */
    private static void paladinAura(ServerLevel level, ServerPlayer paladin, Participant own) {
        // Distances are compared squared, so reach is 36.
        Vec3 at = paladin.m_20182_();
        double reach = AURA_RADIUS * AURA_RADIUS;
        boolean any = false;
        for (Participant other : participants.values()) {
            if (other.online && !other.downed && other.settleIn <= 0) {
                ServerPlayer ally = server.m_6846_().m_11259_(other.id);
                // Only settled, standing allies in the same level and within reach; the paladin
                // heals too.
                if (ally != null && ally.m_9236_() == level && ally.m_6084_() && !(ally.m_20238_(at) > reach)) {
                    float missing = ally.m_21233_() - ally.m_21223_();
                    if (missing > 0.0F) {
                        // Heals at most what is missing. An ally missing 1.0 gets 1.0, not 1.5.
                        float healed = Math.min(missing, AURA_HEAL);
                        ally.m_5634_(healed);
                        // Self-healing is not credited to the paladin's score.
                        if (ally != paladin) {
                            own.healing += healed;
                        }
                        any = true;
                    }
                }
            }
        }
        // Undead mobs in a box around the paladin, then filtered to the true sphere.
        List<Mob> undead = level.m_6443_(Mob.class, paladin.m_20191_().m_82400_(AURA_RADIUS),
                mob -> mob.m_6084_() && mob.m_6336_() == MobType.f_21641_ && mob.m_20238_(at) <= reach);
        // Nearest first, so the 8-target cap hits the closest.
        undead.sort(Comparator.comparingDouble(mob -> mob.m_20238_(at)));
        for (int i = 0; i < Math.min(AURA_MAX_TARGETS, undead.size()); i++) {
            Mob mob = undead.get(i);
            // The damage is credited to the paladin, so it goes through the boss hooks like a hit.
            mob.m_6469_(level.m_269111_().m_269104_(paladin, paladin), AURA_BURN);
            RaidFx.near(level, ParticleTypes.f_123810_, mob.m_20185_(), mob.m_20186_() + mob.m_20206_() * 0.6,
                    mob.m_20189_(), 3, 0.2, 0.3, 0.2, 0.02);
            any = true;
        }
        // The ring shows only when something was healed or burned.
        if (any) {
            RaidFx.nearRing(level, RaidFx.dust(16769658, 1.2F), at.m_82520_(0.0, 0.2, 0.0), AURA_RADIUS, 24, 0.01);
        }
    }

    private static void tickParticipant(ServerLevel level, ServerPlayer player, Participant participant) {
        // On the tick settleIn reaches zero, the earlier gear's modifiers are suspended and their
        // keys recorded, and then the kit is given.
        if (participant.settleIn > 0 && --participant.settleIn == 0) {
            // L'arsenal d'avant est mis de cote, le kit prend sa place.
            participant.vault.suspendAttributes(player);
            participant.vault.suspendedKeys(participant.suspendedIds, participant.suspendedNames);
            giveKit(player, participant);
        }
        // Nothing else runs until the player has settled.
        if (participant.settleIn > 0) {
            return;
        }
        // Musique reservee au compte a rebours et au combat.
        if (state == State.COUNTDOWN || state == State.FIGHT) {
            RaidMusic.tick(player,
                    mode == Mode.DEFENSE ? Defense.config().music : config.music, ticks);
        } else {
            RaidMusic.stop(player);
        }
        // Every 5 ticks, stray items are moved into the vault.
        if (ticks % 5 == 0) {
            sweep(player, participant);
        }
        // Every second, suspended modifiers and bloodlust are removed and shop or regen logic
        // runs.
        if (ticks % 20 == 0) {
            strip(player, participant);
            clearBloodlust(player);
            if (mode == Mode.DEFENSE) {
                DefenseShop.tick(player, participant, ticks);
            } else if (state == State.FIGHT) {
                RaidRegen.tickPlayer(level, player, participant, config, ticks,
                        RaidRegen.factor(config, participants.values()));
            }
        }

        // Downed players skip the aura, fall and game mode handling.
        if (participant.downed) {
            tickDowned(level, player, participant);
            return;
        }

        // Only a paladin, only in a fight, only every 40 ticks.
        if (state == State.FIGHT && ticks % AURA_PERIOD == 0
                && "paladin".equals(participant.kit)) {
            paladinAura(level, player, participant);
        }
        // What a fall does depends on the state: in a fight the player goes down, in the countdown
        // or end scene they return to a random ring spot, and in the lobby they go back to the
        // lobby.
        if (RaidArena.fell(player)) {
            if (state == State.FIGHT) {
                down(player, participant, true);
            } else if (state == State.COUNTDOWN || state == State.ENDED) {
                toRing(level, player, player.m_217043_().m_188503_(12), 12);
            } else {
                Vec3 lobby = RaidArena.lobby();
                move(player, level, lobby.f_82479_, lobby.f_82480_, lobby.f_82481_, 180.0F, 0.0F);
                player.f_19789_ = 0.0F;
            }
            return;
        }

        // Survival only while fighting a boss; adventure everywhere else, including all of the
        // defense.
        GameType wanted = mode == Mode.BOSS && state == State.FIGHT
                ? GameType.SURVIVAL : GameType.ADVENTURE;
        if (player.f_8941_.m_9290_() != wanted) {
            player.m_143403_(wanted);
        }
    }

    /**
     * Does nothing without an auto start.
     */
    private static void tickLobby() {
        if (autoStart < 0) {
            return;
        }
        // Once a second during the last minute (1200 ticks) a tick sound plays, at a higher pitch
        // in the last 10 seconds (200 ticks).
        if (autoStart <= 20 * 60 && autoStart % 20 == 0) {
            for (ServerPlayer player : onlinePlayers()) {
                RaidFx.sound(player, SoundEvents.f_12215_.m_203334_(), 0.4F,
                        autoStart <= 200 ? 1.4F : 0.8F);
            }
        }
        // When it reaches zero the timer is disabled before start. A failed start, for instance
        // with nobody joined, closes the event.
        if (--autoStart <= 0) {
            autoStart = -1;
            // Le lobby se ferme si le demarrage echoue.
            if (start() != null) {
                stop();
            }
        }
    }

    /** Renvoie chez lui tout non inscrit, hors operateur, present dans la dimension du raid. */
    private static void sendIntrudersHome(ServerLevel level) {
        // Copied because moving players changes the level's list. Players with permission level 2
        // may stay.
        for (ServerPlayer player : new ArrayList<>(level.m_6907_())) {
            if (!participants.containsKey(player.m_20148_()) && !player.m_20310_(2)) {
                ServerLevel home = server.m_129880_(player.m_8963_());
                BlockPos at = home == null ? null : player.m_8961_();
                // Without a stored home, the server's default level and its spawn point are used.
                if (home == null || at == null) {
                    home = server.m_129783_();
                    at = home.m_220360_();
                }
                // Centred on the block, a little above it.
                move(player, home, at.m_123341_() + 0.5, at.m_123342_() + 0.1, at.m_123343_() + 0.5,
                        player.m_146908_(), 0.0F);
            }
        }
    }

    /**
     * Fade, teleport facing the centre, and fall distance zeroed so the landing does no harm.
     */
    private static void toRing(ServerLevel level, ServerPlayer player, int index, int count) {
        Vec3 spot = spot(index, count);
        RaidFx.fade(player, 0, 6, 14, RaidFx.BLACK);
        move(player, level, spot.f_82479_, spot.f_82480_, spot.f_82481_, RaidArena.yawTowardsCenter(spot), 0.0F);
        player.f_19789_ = 0.0F;
    }

    private static void lobbyFlight(ServerPlayer player) {
        // A fixed 80-tick camera path through set world coordinates around the lobby.
        RaidFx.camera(player, 80, new Vec3(0.5, 102.5, 400.5),
                List.of(new Vec3(9.5, 108.0, 391.5), new Vec3(-7.5, 107.0, 395.5), new Vec3(-5.5, 105.0, 406.5),
                        new Vec3(0.5, 103.2, 412.5)));
        RaidFx.sound(player, SoundEvents.f_11736_, 0.8F, 1.2F);
    }

    private static void countdownFlight(ServerPlayer player) {
        // Defense has its own flight. Both run 16 ticks shorter than the countdown, and never
        // under 20 ticks.
        if (mode == Mode.DEFENSE) {
            Defense.countdownFlight(player, Math.max(20, timer - 16));
            return;
        }
        Vec3 center = RaidArena.center();
        // The orbit starts at the player's own angle around the centre, so the camera starts
        // behind them.
        double angle = Math.atan2(player.m_20189_() - center.f_82481_, player.m_20185_() - center.f_82479_);
        int duration = Math.max(20, timer - 16);
        RaidFx.camera(player, duration, center.m_82520_(0.0, 4.0, 0.0),
                RaidFx.orbit(center, angle, 0.75, 34.0, 21.0, 22.0, 7.0, 10));
    }

    /** Braseros allumes apres {@code elapsed} ticks: tous a mi-decompte. */
    private static int pyresLit(int elapsed) {
        // Every pyre is lit by halfway. Example with countdownTotal 200: elapsed 50 gives
        // 50×24/200 = 6, and elapsed 100 gives 12. The long product avoids overflow.
        return Math.min(PYRES, (int) (elapsed * 2L * PYRES / countdownTotal));
    }

    private static void tickCountdown(ServerLevel level) {
        if (mode == Mode.DEFENSE) {
            // Defense runs its own countdown and, when it ends, records the headcount and starts
            // the waves.
            Defense.tickCountdown(level, countdownTotal - timer, countdownTotal, timer);
            if (--timer <= 0) {
                RaidArena.finishBuild(level, radius());
                playersAtStart = Math.max(1, onlinePlayers().size());
                state = State.FIGHT;
                timer = 0;
                Defense.begin(level);
            }
            return;
        }
        // elapsed counts up from 0 as timer counts down.
        int elapsed = countdownTotal - timer;
        float progress = (float) elapsed / countdownTotal;
        Vec3 center = RaidArena.center();
        // Pyres stand 2 blocks inside the arena edge.
        double pyreRadius = radius() - 2;
        List<ServerPlayer> players = onlinePlayers();
        int lit = pyresLit(elapsed);
        // A pyre is lit on the tick the count goes up, so each one gets one sound and one burst.
        if (lit > pyresLit(elapsed - 1)) {
            for (ServerPlayer player : players) {
                RaidFx.sound(player, SoundEvents.f_11699_, 0.9F, 0.6F + 1.2F * lit / PYRES);
            }
            // The newest pyre is number lit - 1 around the circle of 12.
            double angle = 2 * Math.PI * (lit - 1) / PYRES;
            RaidFx.far(level, ParticleTypes.f_123756_, center.f_82479_ + Math.cos(angle) * pyreRadius, 101.2,
                    center.f_82481_ + Math.sin(angle) * pyreRadius, 12, 0.3, 0.3, 0.3, 0.0);
        }
        // Lit pyres smoke every 3 ticks.
        if (elapsed % 3 == 0) {
            for (int i = 0; i < lit; i++) {
                double angle = 2 * Math.PI * i / PYRES;
                double x = center.f_82479_ + Math.cos(angle) * pyreRadius;
                double z = center.f_82481_ + Math.sin(angle) * pyreRadius;
                RaidFx.column(level, ParticleTypes.f_123744_, x, 101.2, z, 4.0, 0.5);
                RaidFx.far(level, ParticleTypes.f_123745_, x, 101.4, z, 6, 0.35, 0.4, 0.35, 0.02);
                RaidFx.far(level, ParticleTypes.f_123755_, x, 105.5, z, 2, 0.2, 0.4, 0.2, 0.02);
            }
        }
        // Example with countdownTotal 200: darkness at tick 110, lightning from 110 to 149, the
        // boss's descent from 130 to 149, the landing at 150.
        int darkAt = (int) (countdownTotal * 0.55F);
        if (elapsed == darkAt) {
            for (ServerPlayer player : players) {
                RaidFx.tint(player, 787992, 0.45F, Math.max(1, timer - 30));
                RaidFx.sound(player, SoundEvents.f_11689_.m_203334_(), 1.0F, 0.6F);
            }
        }
        // Lightning strikes between 55 % and 75 % of the countdown, at a random spot between 8
        // blocks from the centre and 2 blocks inside the pyres.
        if (progress >= 0.55F && progress < 0.75F && elapsed % 6 == 0) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double radius = 8.0 + level.f_46441_.m_188500_() * (pyreRadius - 10.0);
            RaidFx.bolt(level, center.f_82479_ + Math.cos(angle) * radius, 101.0,
                    center.f_82481_ + Math.sin(angle) * radius);
        }
        // Descente du boss, en trainee de fumee, avant l'atterrissage.
        if (progress >= 0.65F && progress < 0.75F) {
            // The trail starts 60 blocks above the spawn height and eases in: fall 0 gives +60,
            // 0.5 gives +45, and 1 reaches the spawn height.
            float fall = (progress - 0.65F) / 0.1F;
            double head = center.f_82480_ + bossSpec.spawnHeight + 60.0F * (1.0F - fall * fall);
            for (int i = 0; i < 6; i++) {
                double y = head + i * 1.5;
                RaidFx.far(level, ParticleTypes.f_123745_, center.f_82479_, y, center.f_82481_, 3, 0.25, 0.4, 0.25,
                        0.01);
                RaidFx.far(level, ParticleTypes.f_123799_, center.f_82479_, y, center.f_82481_, 2, 0.4, 0.4, 0.4, 0.01);
            }
            RaidFx.far(level, ParticleTypes.f_123810_, center.f_82479_, head, center.f_82481_, 4, 0.1, 0.1, 0.1, 0.05);
        }
        // The boss spawns once, at 75 %. If the spawn fails, the whole event stops.
        if (landedAt < 0 && progress >= 0.75F) {
            if (!spawnBoss(level)) {
                stop();
                return;
            }
            landedAt = elapsed;
            Vec3 at = boss.m_20182_();
            RaidFx.far(level, ParticleTypes.f_123812_, at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, 2, 1.0, 0.5, 1.0,
                    0.0);
            RaidFx.far(level, ParticleTypes.f_123777_, at.f_82479_, 101.0, at.f_82481_, 40, 3.0, 0.5, 3.0, 0.03);
            for (ServerPlayer player : players) {
                RaidFx.shake(player, 1.2F, 30);
                RaidFx.sound(player, SoundEvents.f_11913_, 1.0F, 0.5F);
                RaidFx.sound(player, SoundEvents.f_12563_, 0.8F, 0.8F);
            }
        }
        // For 16 ticks after the landing, a ring grows 2.2 blocks per tick from 2 blocks, with 12
        // + 4×radius particles, capped at 96.
        if (landedAt >= 0 && elapsed - landedAt < 16) {
            double radius = 2.0 + (elapsed - landedAt) * 2.2;
            RaidFx.ring(level, ParticleTypes.f_123796_, new Vec3(center.f_82479_, 101.1, center.f_82481_), radius,
                    (int) Math.min(96.0, 12.0 + radius * 4.0), 0.02);
        }
        // A tick sound plays each second of the last three.
        if (timer <= 60 && timer % 20 == 0) {
            for (ServerPlayer player : players) {
                RaidFx.sound(player, SoundEvents.f_215762_, 1.0F, 1.0F);
            }
        }
        // At zero the fight starts, and the sleeping boss wakes there.
        if (--timer <= 0) {
            beginFight(level);
        }
    }

    private static boolean spawnBoss(ServerLevel level) {
        // The headcount is fixed here so the health scaling matches who is present at the landing.
        playersAtStart = Math.max(1, onlinePlayers().size());
        playersScaled = playersAtStart;
        // The arena is wiped so nothing left over shares the landing.
        RaidArena.clearAll(level, radius());
        boss = summon(level, bossSpec, 0.0);
        bossSlain = false;
        return boss != null;
    }

    /** Fait apparaitre un boss endormi et invulnerable, decale de {@code side} sur l'axe x. */
    private static LivingEntity summon(ServerLevel level, RaidConfig.Boss spec, double side) {
        // Null when the entity id has no type, or when the created entity is not a LivingEntity.
        Entity entity = EntityType.m_20632_(spec.entity).map(type -> type.m_20615_(level)).orElse(null);
        if (entity instanceof LivingEntity living) {
            Vec3 center = RaidArena.center();
            living.m_7678_(center.f_82479_ + side, center.f_82480_ + spec.spawnHeight, center.f_82481_, 0.0F, 0.0F);
            if (living instanceof Mob mob) {
                // Mobs get their normal spawn setup with MobSpawnType.COMMAND and are flagged as
                // wake() expects; the invulnerable flag below is the other half.
                mob.m_6518_(level, level.m_6436_(BlockPos.m_274446_(center)), MobSpawnType.COMMAND, null, null);
                mob.m_21530_();
                mob.m_21557_(true);
            }
            living.m_20331_(true);
            if (living instanceof Mob mob) {
                Defense.plain(mob);
            }
            // Scaled before and after joining the level. unscaledHealth caches the base on the
            // first call, so the second call reuses it and does not compound.
            scaleBoss(living, spec);
            level.m_7967_(living);
            if (living instanceof Mob mob) {
                Defense.plain(mob);
            }
            scaleBoss(living, spec);
            // Any bar the entity keeps for itself is hidden, so only the raid's bar shows.
            hideOwnBossBar(living);
            return living;
        }
        EvbenoEvents.LOGGER.error("[EvbenoEvents] Raid boss {} could not be created.", spec.entity);
        return null;
    }

    /**
     * Clears the invulnerable and sleeping flags set by summon.
     */
    private static void wake(LivingEntity living) {
        living.m_20331_(false);
        if (living instanceof Mob mob) {
            mob.m_21557_(false);
        }
    }

    private static void stageCleared(ServerLevel level) {
        // The stage moves on and a breather of at least 20 ticks starts; tickFight waits it out,
        // then calls spawnStage.
        stage++;
        breather = Math.max(20, config.megaBreatherSeconds * 20);
        boss = null;
        bossSlain = false;
        enraged = false;
        RaidRegen.reset();
        standUpAll(level);
        // Lives refill by megaLivesPerStage, capped at teamLives. Example: teamLives 5, 2 left, 2
        // per stage gives 4.
        livesLeft = Math.min(Math.max(0, config.teamLives), livesLeft + Math.max(0, config.megaLivesPerStage));
        if (bar != null) {
            bar.m_6451_(BossEvent.BossBarColor.PURPLE);
        }
        broadcast(duoRound() ? ChatLine.line("Le ", "duo final", " approche, l'équipe a ", lives(livesLeft), ".")
                : ChatLine.line("Boss vaincu, le suivant arrive. L'équipe a ", lives(livesLeft), "."));
        // Everyone is healed and cleansed before the next boss.
        for (ServerPlayer player : onlinePlayers()) {
            player.m_21153_(player.m_21233_());
            player.m_21219_();
            RaidFx.fade(player, 0, 0, 12, RaidFx.FLASH);
            RaidFx.sound(player, SoundEvents.f_12496_, 0.8F, 1.2F);
        }
    }

    private static void spawnStage(ServerLevel level) {
        // The duo reuses stages 1 and 2, placed 9 blocks either side of the centre on x.
        boolean duo = duoRound();
        bossSpec = stages.get(duo ? 1 : stage);
        boss2Spec = duo ? stages.get(2) : null;
        // The headcount used for health never drops between stages.
        playersScaled = Math.max(playersScaled, onlinePlayers().size());
        RaidArena.clearAll(level, radius());
        boss = summon(level, bossSpec, duo ? -DUO_SIDE : 0.0);
        boss2 = duo ? summon(level, boss2Spec, DUO_SIDE) : null;
        boss2Slain = false;
        // If either boss cannot be created, the whole event stops.
        if (boss == null || (duo && boss2 == null)) {
            stop();
            return;
        }
        wake(boss);
        if (duo) {
            wake(boss2);
        }
        // Pacing restarts for each stage, while the fight timer keeps running across stages.
        stageStart = timer;
        phase = 0;
        // Phase tracking starts from the new boss's full health.
        lowestBossHealth = boss.m_21223_();
        retargetAt = ticks + Math.max(1, config.retargetSeconds) * 20;
        Vec3 at = boss.m_20182_();
        RaidFx.far(level, ParticleTypes.f_235902_, at.f_82479_, at.f_82480_ + boss.m_20206_() * 0.5, at.f_82481_, 1,
                0.0, 0.0, 0.0, 0.0);
        RaidFx.bolt(level, at.f_82479_, 101.0, at.f_82481_);
        if (duo) {
            Vec3 other = boss2.m_20182_();
            RaidFx.far(level, ParticleTypes.f_235902_, other.f_82479_, other.f_82480_ + boss2.m_20206_() * 0.5,
                    other.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
            RaidFx.bolt(level, other.f_82479_, 101.0, other.f_82481_);
        }
        broadcast(duo ? ChatLine.line("", bossSpec.name, " et ", boss2Spec.name, " reviennent ensemble.")
                : ChatLine.line("", bossSpec.name, " entre dans l'arène."));
        for (ServerPlayer player : onlinePlayers()) {
            RaidFx.shake(player, duo ? 1.0F : 0.6F, 20);
            RaidFx.sound(player, SoundEvents.f_12355_.m_203334_(), 1.0F, duo ? 0.7F : 1.0F);
            RaidFx.sound(player, SoundEvents.f_215769_, 0.7F, 0.8F);
            if (duo) {
                RaidFx.tint(player, RaidFx.RED, 0.3F, 50);
            }
        }
    }

    /**
     * Null, dead or removed all count as gone.
     */
    private static boolean gone(LivingEntity living) {
        return living == null || living.m_21224_() || living.m_213877_();
    }

    /** Vrai si le boss a ete vaincu, et non retire d'une autre maniere. */
    private static boolean killed(LivingEntity living, boolean slain) {
        // True when the boss was removed through vanish, when it died, or when it was removed with
        // the KILLED reason. Any other removal ends the event without a win.
        return slain || living != null && (living.m_21224_() || living.m_146911_() == Entity.RemovalReason.KILLED);
    }

    /**
     * Entered from the countdown once the timer runs out.
     */
    private static void beginFight(ServerLevel level) {
        List<ServerPlayer> players = onlinePlayers();
        enraged = false;
        RaidRegen.reset();
        RaidArena.finishBuild(level, radius());
        // The boss normally landed at 75 %; it is spawned again only if it was never spawned or
        // has been removed.
        if ((boss == null || boss.m_213877_()) && !spawnBoss(level)) {
            stop();
            return;
        }
        // The headcount is taken again now, so players who joined during the countdown raise the
        // boss's health.
        playersAtStart = Math.max(1, players.size());
        playersScaled = playersAtStart;
        scaleBoss(boss, bossSpec);
        wake(boss);
        Vec3 at = boss.m_20182_();
        RaidFx.far(level, ParticleTypes.f_235902_, at.f_82479_, at.f_82480_ + boss.m_20206_() * 0.5, at.f_82481_, 1,
                0.0, 0.0, 0.0, 0.0);
        for (ServerPlayer player : players) {
            player.f_19789_ = 0.0F;
            player.m_21153_(player.m_21233_());
            RaidFx.fade(player, 0, 0, 8, RaidFx.FLASH);
            RaidFx.shake(player, 0.5F, 12);
            RaidFx.sound(player, SoundEvents.f_12355_.m_203334_(), 1.0F, 1.0F);
            RaidFx.sound(player, SoundEvents.f_215769_, 0.7F, 0.8F);
        }
        state = State.FIGHT;
        // Minutes become ticks, from the mega setting or the plain one: 10 minutes gives 12000.
        timer = (mega ? config.megaFightMinutes : config.fightMinutes) * 60 * 20;
        stageStart = timer;
        // Team lives start full, never negative.
        livesLeft = Math.max(0, config.teamLives);
        phase = 0;
        lowestBossHealth = boss.m_21223_();
        retargetAt = ticks + Math.max(1, config.retargetSeconds) * 20;
        // The lives warning only appears when team lives are used.
        if (config.teamLives > 0) {
            broadcast(ChatLine.line("L'équipe a ", lives(livesLeft),
                    ". Au-delà, un joueur à terre y reste."));
        }
    }

    /**
     * Singular for 0 and 1, as in "1 vie", plural from 2.
     */
    private static String lives(int count) {
        return count + (count > 1 ? " vies" : " vie");
    }

    private static void broadcast(Component line) {
        for (ServerPlayer player : onlinePlayers()) {
            player.m_213846_(line);
        }
    }

    /** Vie du boss selon l'effectif, plafonnee a un million, et son armure de config. */
    private static void scaleBoss(LivingEntity living, RaidConfig.Boss spec) {
        // Entities without a health attribute are left alone.
        AttributeInstance health = living.m_21051_(Attributes.f_22276_);
        if (health == null) {
            return;
        }
        // A configured baseHealth wins. Otherwise the entity's base health is cached the first
        // time, so later calls scale from the same number.
        double base = spec.baseHealth > 0.0 ? spec.baseHealth
                : unscaledHealth.computeIfAbsent(living, e -> health.m_22115_());
        // If neither source is positive, the current maximum is used.
        if (base <= 0.0) {
            base = living.m_21233_();
        }
        // Example: base 300, healthPerPlayer 0.5, 4 players gives 300 × 2.5 = 750. In mega, a
        // scale of 1.5 gives 1125, multiplied again during the duo.
        double scaled = base * (1.0 + spec.healthPerPlayer * (playersScaled - 1));
        if (mega) {
            scaled *= config.megaHealthScale * (boss2Spec != null ? config.megaDuoHealthScale : 1.0);
        }
        // Capped at one million, then the entity is set to full health.
        health.m_22100_(Math.min(scaled, 1_000_000.0));
        living.m_21153_(living.m_21233_());
        AttributeInstance armor = living.m_21051_(Attributes.f_22284_);
        // A negative configured armor keeps the entity's own armor.
        if (armor != null && spec.armor >= 0.0) {
            armor.m_22100_(spec.armor);
        }
    }

    /** Monte la vie des boss quand un joueur rejoint le combat en cours. */
    private static void rescaleForLateJoin() {
        // Only during a fight with a live boss.
        if (state != State.FIGHT || boss == null || boss.m_21224_()) {
            return;
        }
        int count = (int) participants.values().stream().filter(p -> p.online).count();
        // Health only goes up: no change unless the online count exceeds the count already used.
        if (count <= playersScaled) {
            return;
        }
        rescale(boss, bossSpec, count);
        if (boss2 != null) {
            rescale(boss2, boss2Spec, count);
        }
        // The new count becomes the reference for later joins and summon scaling.
        playersScaled = count;
    }

    /** Change l'effectif de reference en gardant la part de vie restante. */
    private static void rescale(LivingEntity living, RaidConfig.Boss spec, int count) {
        AttributeInstance health = living.m_21051_(Attributes.f_22276_);
        if (health == null) {
            return;
        }
        // Keeps the same fraction of health. The max of 1 avoids dividing by zero.
        float share = living.m_21223_() / Math.max(1.0F, living.m_21233_());
        // Example: 750 at 4 players with 0.5 per player gives 750 / 2.5 = 300. At 6 players that
        // becomes 300 × 3.5 = 1050, and at 40 % health the boss is set to 420. Mega factors stay
        // inside the base, so they carry over.
        double perPlayer = health.m_22115_() / (1.0 + spec.healthPerPlayer * (playersScaled - 1));
        health.m_22100_(Math.min(perPlayer * (1.0 + spec.healthPerPlayer * (count - 1)), 1_000_000.0));
        // Never below 1 health, so a rescale cannot kill.
        living.m_21153_(Math.max(1.0F, share * living.m_21233_()));
    }

    /** Champs de barre de boss propres a chaque classe d'entite. */
    private static final ClassValue<List<Field>> BAR_FIELDS = new ClassValue<>() {
        // Computed once per entity class and cached by ClassValue. The search walks up the class
        // hierarchy, stopping at Entity.
        @Override
        protected List<Field> computeValue(Class<?> owner) {
            List<Field> found = new ArrayList<>();
            for (Class<?> type = owner; type != null && type != Entity.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    // Only instance fields whose type is a ServerBossEvent or a subclass of it.
                    if (ServerBossEvent.class.isAssignableFrom(field.getType())
                            && !Modifier.isStatic(field.getModifiers())) {
                        try {
                            field.setAccessible(true);
                            found.add(field);
                        } catch (RuntimeException e) {
                            // Champ inaccessible: ignore.
                        }
                    }
                }
            }
            // Fields that cannot be made accessible are skipped; the list is frozen.
            return List.copyOf(found);
        }
    };

    /** Cache la barre de boss de l'entite elle-meme, seule celle du raid reste. */
    private static void hideOwnBossBar(LivingEntity living) {
        // Each bar found is emptied and hidden, except the raid's own; read failures are ignored.
        for (Field field : BAR_FIELDS.get(living.getClass())) {
            try {
                if (field.get(living) instanceof ServerBossEvent own && own != bar) {
                    own.m_7706_();
                    own.m_8321_(false);
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                // Barre illisible: laissee telle quelle.
            }
        }
    }

    private static void tickFight(ServerLevel level) {
        // Defense clears loose objects every 2 seconds and hands the rest of the fight to Defense.
        if (mode == Mode.DEFENSE) {
            if (ticks % 40 == 0) {
                RaidArena.clearLoose(level, radius(), false);
            }
            Defense.tickFight(level);
            return;
        }
        // While the breather runs, nothing else happens; spawnStage runs on the tick it reaches
        // zero.
        if (breather > 0) {
            if (--breather == 0) {
                spawnStage(level);
            }
            return;
        }
        // In the duo, a boss that was killed is reported and its slot cleared; one removed in any
        // other way stops the event.
        if (boss2 != null) {
            if (gone(boss2)) {
                if (!killed(boss2, boss2Slain)) {
                    stop();
                    return;
                }
                broadcast(ChatLine.line("", boss2Spec.name, " est tombé, il reste ", bossSpec.name, "."));
                boss2 = null;
                boss2Spec = null;
            } else if (gone(boss)) {
                if (!killed(boss, bossSlain)) {
                    stop();
                    return;
                }
                broadcast(ChatLine.line("", bossSpec.name, " est tombé, il reste ", boss2Spec.name, "."));
                // The survivor moves into the main slot, so the single-boss code below handles it,
                // and phase tracking restarts.
                boss = boss2;
                bossSpec = boss2Spec;
                bossSlain = boss2Slain;
                boss2 = null;
                boss2Spec = null;
                phase = 0;
                lowestBossHealth = boss.m_21223_();
            }
        }
        // A main boss that was killed either clears the stage, while rounds remain, or wins;
        // removed any other way, it stops the event.
        if (gone(boss)) {
            if (!killed(boss, bossSlain)) {
                stop();
            } else if (mega && stage + 1 < megaRounds()) {
                stageCleared(level);
            } else {
                end(level, true);
            }
            return;
        }
        // Once a second, bosses are pulled back and summons are scaled and thinned.
        if (ticks % 20 == 0) {
            leash(level, boss, bossSpec);
            if (boss2 != null) {
                leash(level, boss2, boss2Spec);
            }
            thinSummons(level);
        }
        // Every 10 ticks the bosses' own bars are hidden again, in case the entity shows them
        // again.
        if (ticks % 10 == 0) {
            hideOwnBossBar(boss);
            if (boss2 != null) {
                hideOwnBossBar(boss2);
            }
        }
        // Phase tracking reads only the main boss.
        trackPhase();
        holdDown(boss, bossSpec);
        if (boss2 != null) {
            holdDown(boss2, boss2Spec);
        }
        // Retargeting is off when retargetSeconds is 0 or less; otherwise it runs at fixed
        // intervals of at least one second.
        if (config.retargetSeconds > 0 && ticks >= retargetAt) {
            retarget(level, boss);
            if (boss2 != null) {
                retarget(level, boss2);
            }
            retargetAt = ticks + Math.max(1, config.retargetSeconds) * 20;
        }
        RaidRegen.tickFight(level, boss, config, ticks,
                onlinePlayers().stream().filter(p -> p.m_9236_() == level).toList(),
                RaidRegen.factor(config, participants.values()), radius());
        // Enrage starts once the time left is at or below enrageSeconds and stays on.
        if (config.enrageSeconds > 0 && timer <= config.enrageSeconds * 20) {
            enrage(level);
        }
        if (ticks % 40 == 0) {
            RaidArena.clearLoose(level, radius(), false);
        }
        // Only settled online participants count toward a team wipe.
        List<Participant> online = participants.values().stream().filter(p -> p.online && p.settleIn <= 0).toList();
        // A wipe needs everyone down, each one either out for good or with team lives turned off.
        // With lives on, a downed player who can still get up keeps the fight going.
        if (!online.isEmpty() && online.stream().allMatch(p -> p.downed && (p.out || config.teamLives <= 0))) {
            end(level, false);
            return;
        }
        // Plus personne en ligne: le combat s'arrete au bout d'une minute.
        if (online.isEmpty() && participants.values().stream().noneMatch(p -> p.online) && timer > 1200) {
            // Only shortens the timer: 1200 ticks is one minute, and a timer already below that
            // runs on unchanged.
            timer = 1200;
        }
        // Time up counts as a loss.
        if (--timer <= 0) {
            end(level, false);
        }
    }

    /** Passe a la phase suivante quand le boss regagne plus de 40 % de sa vie. */
    private static void trackPhase() {
        // Example: max 1000. Health falls to 300, then the boss heals to 750; 450 is more than
        // 400, so the phase goes up and the low mark moves to 750. The phase never passes phases -
        // 1.
        float health = boss.m_21223_();
        if (health - lowestBossHealth > boss.m_21233_() * 0.4F && phase < Math.max(1, bossSpec.phases) - 1) {
            phase++;
            lowestBossHealth = health;
            EvbenoEvents.LOGGER.info("[EvbenoEvents] Raid boss {} entered phase {}.", bossSpec.id, phase + 1);
        }
        lowestBossHealth = Math.min(lowestBossHealth, health);
    }

    /** Tire une nouvelle cible, paladins et guerriers trois fois plus souvent. */
    private static void retarget(ServerLevel level, LivingEntity living) {
        // Only Mob bosses have a target to change.
        if (!(living instanceof Mob mob)) {
            return;
        }
        LivingEntity current = mob.m_5448_();
        List<ServerPlayer> standing = new ArrayList<>();
        List<Integer> weights = new ArrayList<>();
        int total = 0;
        for (Participant participant : participants.values()) {
            ServerPlayer player = participant.online && !participant.downed && participant.settleIn <= 0
                    ? server.m_6846_().m_11259_(participant.id) : null;
            // The current target is excluded when there are two or more participants, so the boss
            // switches.
            if (player != null && player.m_9236_() == level && (player != current || participants.size() <= 1)) {
                int weight = !"paladin".equals(participant.kit) && !"guerrier".equals(participant.kit) ? 1 : 3;
                standing.add(player);
                weights.add(weight);
                total += weight;
            }
        }
        if (standing.isEmpty()) {
            return;
        }
        // Weighted draw. With weights 1, 3, 1 (total 5), roll 0 picks the first, 1 to 3 the
        // second, and 4 the third.
        int roll = level.f_46441_.m_188503_(total);
        for (int i = 0; i < standing.size(); i++) {
            roll -= weights.get(i);
            if (roll < 0) {
                mob.m_6710_(standing.get(i));
                return;
            }
        }
    }

    private static void enrage(ServerLevel level) {
        // The one-time effects run on the first call only.
        boolean first = !enraged;
        if (first) {
            enraged = true;
            if (bar != null) {
                bar.m_6451_(BossEvent.BossBarColor.RED);
            }
            for (ServerPlayer player : onlinePlayers()) {
                RaidFx.tint(player, RaidFx.RED, 0.3F, 50);
                RaidFx.shake(player, 1.0F, 35);
                RaidFx.sound(player, SoundEvents.f_11894_, 0.9F, 0.7F);
            }
            Vec3 at = boss.m_20182_();
            for (int i = 0; i < 4; i++) {
                double angle = Math.PI / 2 * i + Math.PI / 4;
                RaidFx.bolt(level, at.f_82479_ + Math.cos(angle) * 5.0, 101.0, at.f_82481_ + Math.sin(angle) * 5.0);
            }
            RaidFx.far(level, ParticleTypes.f_123812_, at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, 1, 0.0, 0.0, 0.0,
                    0.0);
        }
        // Effects last 60 ticks and are renewed every 40, so they never lapse.
        if (first || ticks % 40 == 0) {
            boss.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 60, 1, false, false));
            boss.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 0, false, false));
            if (boss2 != null) {
                boss2.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 60, 1, false, false));
                boss2.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 0, false, false));
            }
        }
        // Every 6 ticks, a ring of 10 particles turns around the boss, scaled to its width, never
        // narrower than 1.5.
        if (ticks % 6 == 0) {
            Vec3 at = boss.m_20182_();
            double width = Math.max(1.5, boss.m_20205_() * 0.9);
            for (int i = 0; i < 10; i++) {
                double angle = ticks * 0.15 + 2 * Math.PI * i / 10.0;
                RaidFx.far(level, ParticleTypes.f_123744_, at.f_82479_ + Math.cos(angle) * width, at.f_82480_ + 0.2,
                        at.f_82481_ + Math.sin(angle) * width, 1, 0.0, 0.05, 0.0, 0.02);
            }
            RaidFx.far(level, ParticleTypes.f_123756_, at.f_82479_, at.f_82480_ + boss.m_20206_() * 0.6, at.f_82481_, 1,
                    width * 0.5, 0.3, width * 0.5, 0.0);
        }
    }

    /** Empeche le boss de monter au-dessus de sa hauteur maximale. */
    private static void holdDown(LivingEntity living, RaidConfig.Boss spec) {
        // A max height of 0 or less means no ceiling.
        if (spec.maxHeight <= 0.0) {
            return;
        }
        double top = RaidArena.center().f_82480_ + spec.maxHeight;
        // The boss is clamped to the ceiling and its upward speed removed, so it does not bounce
        // against it.
        if (living.m_20186_() > top) {
            living.m_6034_(living.m_20185_(), top, living.m_20189_());
            Vec3 motion = living.m_20184_();
            living.m_20334_(motion.f_82479_, Math.min(0.0, motion.f_82480_), motion.f_82481_);
        }
    }

    /** Ramene au centre un boss sorti de l'arene. */
    private static void leash(ServerLevel level, LivingEntity living, RaidConfig.Boss spec) {
        // A boss in another level is left alone.
        if (living.m_9236_() != level) {
            return;
        }
        Vec3 pos = living.m_20182_();
        // Too far means beyond radius + 16 from the centre, or outside y 90 to 150. The boss is
        // moved back to its spawn height at the centre and stopped.
        boolean away = !RaidArena.inArena(pos, radius() + 16) || pos.f_82480_ < 90.0 || pos.f_82480_ > 150.0;
        if (away) {
            Vec3 center = RaidArena.center();
            living.m_6021_(center.f_82479_, center.f_82480_ + spec.spawnHeight, center.f_82481_);
            living.m_20256_(Vec3.f_82478_);
        }
    }

    /** Vrai pour un familier dont le maitre est connecte. */
    private static boolean playerOwned(Entity entity) {
        // An owner who is offline does not count, so their pet counts as a summon.
        return entity instanceof OwnableEntity ownable && ownable.m_21805_() != null && server != null
                && server.m_6846_().m_11259_(ownable.m_21805_()) != null;
    }

    /** Renforce les invocations et retire les plus anciennes au-dela du plafond. */
    private static void thinSummons(ServerLevel level) {
        // A negative cap on the main boss turns thinning off.
        if (bossSpec.summonCap < 0) {
            return;
        }
        // In the duo, caps add up, but the second boss's cap counts only when it is zero or more.
        int cap = summonCap(bossSpec) + (boss2Spec != null && boss2Spec.summonCap >= 0 ? summonCap(boss2Spec) : 0);
        int reach = radius() + 16;
        // The box spans -reach to reach on x and z, and 88 to 152 on y.
        AABB box = new AABB(-reach, 88.0, -reach, reach, 152.0, reach);
        // Any living mob other than the bosses and players' pets counts, whoever spawned it.
        List<Mob> summons = new ArrayList<>(level.m_6443_(Mob.class, box,
                mob -> mob != boss && mob != boss2 && mob.m_6084_() && !playerOwned(mob)));
        summons.forEach(Raid::hideOwnBossBar);
        for (Mob summon : summons) {
            scaleSummon(summon);
        }
        // Summons are scaled before the cap is checked, so the survivors are already scaled.
        if (summons.size() <= cap) {
            return;
        }
        // Sorted by descending f_19797_, oldest first, then the first size - cap entries are
        // removed. Example: cap 10 with 13 found removes 3.
        summons.sort(Comparator.comparingInt((Mob mob) -> mob.f_19797_).reversed());
        for (int i = 0; i < summons.size() - cap; i++) {
            vanish(summons.get(i));
        }
    }

    private static int summonCap(RaidConfig.Boss spec) {
        return spec.summonCap;
    }

    /** Une seule fois par invocation, grace a l'etiquette posee. */
    private static void scaleSummon(Mob summon) {
        // With one player the scaling is skipped without tagging, so the same summon is scaled
        // later if the headcount rises.
        int extra = Math.max(0, playersScaled - 1);
        if (extra == 0 || !summon.m_20049_("recraftevents_summon_scaled")) {
            return;
        }
        AttributeInstance health = summon.m_21051_(Attributes.f_22276_);
        if (health != null) {
            // Example: 3 extra players and 0.2 per player multiplies health by 1.6, then the
            // summon is healed to full.
            health.m_22100_(health.m_22115_() * (1.0 + Math.max(0.0, bossSpec.summonHealthPerPlayer) * extra));
            summon.m_21153_(summon.m_21233_());
        }
        // Same rule for damage: 0.25 per player and 3 extra players give a factor of 1.75.
        Mobs.damage(summon, 1.0 + Math.max(0.0, bossSpec.summonDamagePerPlayer) * extra);
    }

    /** Met le joueur a terre, en spectateur, et decompte une vie d'equipe. */
    static void down(ServerPlayer player, Participant participant, boolean fell) {
        // After a fall, or when down outside radius - 1 or below y 100, the body is placed at a
        // random ring spot.
        Vec3 at = player.m_20182_();
        if (fell || !RaidArena.inArena(at, radius() - 1) || at.f_82480_ < 100.0) {
            at = spot(player.m_217043_().m_188503_(12), 12);
        }
        participant.downed = true;
        participant.downs++;
        // Lives are used only in a boss fight with team lives on. A down with none left makes the
        // player out, and they stay down.
        if (state == State.FIGHT && mode == Mode.BOSS && config.teamLives > 0) {
            if (livesLeft > 0) {
                livesLeft--;
                broadcast(ChatLine.line("", participant.name, " est à terre. Il reste ", lives(livesLeft),
                        " à l'équipe."));
            } else {
                participant.out = true;
                broadcast(ChatLine.line("", participant.name, " est tombé pour de bon, l'équipe n'a plus de ",
                        "vie", "."));
            }
        }
        participant.downedAt = at;
        participant.downedTicks = 0;
        participant.reviveTicks = 0;
        // Healed and cleansed as they go down, so they rise cleanly from standUp.
        player.m_21153_(player.m_21233_());
        player.m_20095_();
        player.m_21219_();
        player.f_19789_ = 0.0F;
        player.m_143403_(GameType.SPECTATOR);
        // Pinned at the spot in spectator mode, with pitch 60 so they look down.
        move(player, RaidArena.level(server), at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, player.m_146908_(), 60.0F);
        RaidFx.vignette(player, RaidFx.RED, getUpTicks());
        RaidFx.shake(player, 0.6F, 12);
        RaidFx.sound(player, SoundEvents.f_11738_, 1.0F, 0.7F);
        RaidFx.far(RaidArena.level(server), ParticleTypes.f_123746_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 25,
                0.4, 0.4, 0.4, 0.05);
    }

    /** Ticks avant de se relever seul, plus courts quand personne ne peut aider. */
    private static int getUpTicks() {
        // Help means any settled, standing, online participant.
        boolean helpLeft = participants.values().stream().anyMatch(p -> p.online && !p.downed && p.settleIn <= 0);
        // Example: downedSeconds 30 and aloneGetUpSeconds 10 give 600 ticks with help and 200
        // without.
        return 20 * (helpLeft ? config.downedSeconds : Math.min(config.downedSeconds, config.aloneGetUpSeconds));
    }

    private static void tickDowned(ServerLevel level, ServerPlayer player, Participant participant) {
        // Outside the fight, a downed player stands up at once.
        if (state != State.FIGHT) {
            standUp(level, player, participant, null);
            return;
        }
        Vec3 at = participant.downedAt;
        // The view is forced back to the player's own body.
        if (player.m_8954_() != player) {
            player.m_9213_(player);
        }
        // Moving more than 0.5 blocks away (0.25 squared) snaps the player back to the spot.
        if (player.m_20182_().m_82531_(at.f_82479_, at.f_82480_ + 0.2, at.f_82481_) > 0.25) {
            player.f_8906_.m_9774_(at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, player.m_146908_(), player.m_146909_());
        }
        if (ticks % 5 == 0) {
            level.m_8767_(ParticleTypes.f_123745_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 6, 0.35, 0.05, 0.35,
                    0.01);
            RaidFx.column(level, RaidFx.dust(participant.out ? 5592405 : RaidFx.RED, 1.6F), at.f_82479_,
                    at.f_82480_ + 0.3, at.f_82481_, 14.0, 0.7);
        }
        // Out players only show their marker, in grey instead of red.
        if (participant.out) {
            return;
        }
        // Un allie accroupi a moins de 2,5 blocs releve le joueur.
        ServerPlayer reviver = null;
        // The first crouching, settled ally within 2.5 blocks (6.25 squared) revives.
        for (Participant other : participants.values()) {
            if (other == participant || !other.online || other.downed || other.settleIn > 0) {
                continue;
            }
            ServerPlayer candidate = server.m_6846_().m_11259_(other.id);
            if (candidate != null && candidate.m_9236_() == level && candidate.m_6144_()
                    && candidate.m_20182_().m_82557_(at) <= 6.25) {
                reviver = candidate;
                break;
            }
        }
        // Ticks a revive needs, at least 1.
        int needed = Math.max(1, config.reviveSeconds * 20);
        if (reviver != null) {
            participant.reviveTicks++;
            float progress = Math.min(1.0F, (float) participant.reviveTicks / needed);
            for (int side = 0; side < 2; side++) {
                double angle = participant.reviveTicks * 0.5 + Math.PI * side;
                RaidFx.far(level, RaidFx.dust(8191851, 1.2F), at.f_82479_ + Math.cos(angle) * 0.8,
                        at.f_82480_ + 0.2 + progress * 2.2, at.f_82481_ + Math.sin(angle) * 0.8, 1, 0.0, 0.0, 0.0, 0.0);
            }
            if (participant.reviveTicks % 5 == 0) {
                level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                        SoundEvents.f_12211_.m_203334_(), SoundSource.PLAYERS, 0.7F,
                        0.5F + 1.5F * progress);
            }
            if (participant.reviveTicks >= needed) {
                standUp(level, player, participant, reviver);
                return;
            }
        } else {
            // Progress drains by 2 per tick without a reviver, so a short break does not reset it
            // all.
            participant.reviveTicks = Math.max(0, participant.reviveTicks - 2);
        }
        // The self get-up runs alongside, and getUpTicks is read again each tick, so it shortens
        // the moment nobody can help.
        if (++participant.downedTicks >= getUpTicks()) {
            standUp(level, player, participant, null);
        }
    }

    private static void standUp(ServerLevel level, ServerPlayer player, Participant participant, ServerPlayer reviver) {
        participant.downed = false;
        // Standing up also clears out, so a player made out can come back at the end or between
        // stages.
        participant.out = false;
        participant.reviveTicks = 0;
        Vec3 at = participant.downedAt == null ? RaidArena.center() : participant.downedAt;
        player.m_143403_(GameType.ADVENTURE);
        move(player, level, at.f_82479_, at.f_82480_, at.f_82481_, player.m_146908_(), 0.0F);
        player.f_19789_ = 0.0F;
        // Half health, at least 1, plus a short effect.
        player.m_21153_(Math.max(1.0F, player.m_21233_() * 0.5F));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 4, false, false));
        RaidFx.vignette(player, RaidFx.RED, 0);
        // Outside the fight, no effects and no credit.
        if (state != State.FIGHT) {
            return;
        }
        RaidFx.fade(player, 0, 0, 10, 1895825407);
        RaidFx.standUpBurst(level, at);
        level.m_5594_(null, BlockPos.m_274446_(at), SoundEvents.f_12513_, SoundSource.PLAYERS,
                reviver != null ? 0.5F : 0.3F, 1.4F);
        // Only a revive by another player adds to that player's revive count.
        if (reviver != null) {
            Participant helper = participants.get(reviver.m_20148_());
            if (helper != null) {
                helper.revives++;
            }
            RaidFx.sound(reviver, SoundEvents.f_11871_, 0.8F, 1.2F);
        }
    }

    /** Compte les degats des inscrits, et en defense les victimes et leurs points. */
    public static void onBossHurt(LivingEntity entity, DamageSource source, float lost) {
        // Only during a fight, on a boss (or, in defense, an attacker), for positive loss.
        if (state != State.FIGHT || !isBoss(entity) || lost <= 0.0F) {
            return;
        }
        if (source.m_7639_() instanceof ServerPlayer player) {
            Participant participant = participants.get(player.m_20148_());
            if (participant != null) {
                participant.damage += lost;
                // In defense, a wave mob dead after this hit gives a kill and points: mini-boss
                // points for a mini-boss, plain points otherwise.
                if (mode == Mode.DEFENSE && entity != boss && entity.m_21224_()) {
                    participant.kills++;
                    participant.bonus += Defense.isMiniBoss(entity) ? Defense.config().bossKillPoints
                            : Defense.config().killPoints;
                    DefenseShop.onKill(participant, Defense.isMiniBoss(entity));
                }
            }
        }
    }

    /** Empile ou depile le lanceur d'un sort. */
    public static void spellImpact(LivingEntity caster, boolean begin) {
        // The end pops the last caster, so nested spells unwind in order; an end with an empty
        // stack is ignored.
        if (begin) {
            casters.addLast(caster);
        } else if (!casters.isEmpty()) {
            casters.removeLast();
        }
    }

    /** Reduit le soin qu'un inscrit se donne a lui-meme pendant le combat. */
    public static float scaleHeal(LivingEntity entity, float amount) {
        // Reduced only when the last caster heals itself, is registered, and a fight is running.
        boolean own = state == State.FIGHT && !casters.isEmpty() && casters.peekLast() == entity
                && participants.containsKey(entity.m_20148_());
        if (!own) {
            return amount;
        }
        // Example: selfHealFactor 0.5 turns a 6-point self-heal into 3. Only the first reduction
        // is logged.
        float scaled = amount * (float) config.selfHealFactor;
        if (!selfHealLogged) {
            selfHealLogged = true;
            EvbenoEvents.LOGGER.info("[EvbenoEvents] Raid self heal scaled from {} to {}.", amount, scaled);
        }
        return scaled;
    }

    /** Compte les soins donnes a un autre inscrit. */
    public static void onHealed(LivingEntity entity, float gained) {
        if (state != State.FIGHT || gained <= 0.0F || casters.isEmpty()
                || !(entity instanceof ServerPlayer target)) {
            return;
        }
        // Credit goes to the last caster when they heal another registered player and are not
        // downed.
        if (casters.peekLast() instanceof ServerPlayer healer
                && healer != target && participants.containsKey(target.m_20148_())) {
            Participant participant = participants.get(healer.m_20148_());
            if (participant != null && !participant.downed) {
                participant.healing += gained;
            }
        }
    }

    public static boolean tracksHeals() {
        // Fight running and a spell in progress.
        return state == State.FIGHT && !casters.isEmpty();
    }

    private static List<Participant> ranking() {
        List<Participant> ranked = new ArrayList<>(participants.values());
        // Highest score first; the stable sort keeps join order for ties.
        ranked.sort(Comparator.comparingInt((Participant p) -> p.score(config.revivePoints)).reversed());
        return ranked;
    }

    private static void end(ServerLevel level, boolean won) {
        // ENDED with 200 ticks for the finale.
        state = State.ENDED;
        timer = END_TICKS;
        victory = won;
        Vec3 center = RaidArena.center();
        if (mode == Mode.DEFENSE) {
            Defense.onEnd(level, won);
        }
        // The finale is at the boss, or at the centre when there is no boss or it stands within 4
        // blocks of the edge or beyond.
        finale = boss != null ? boss.m_20182_() : center;
        if (!RaidArena.inArena(finale, radius() - 4)) {
            finale = center;
        }
        List<Participant> ranked = ranking();
        podium.clear();
        // Up to three podium places, by score.
        for (int i = 0; i < Math.min(3, ranked.size()); i++) {
            podium.add(ranked.get(i).id);
        }
        // Downed players are stood up so nobody is left in spectator mode.
        for (Participant participant : participants.values()) {
            ServerPlayer player = server.m_6846_().m_11259_(participant.id);
            if (player != null && participant.downed) {
                standUp(level, player, participant, null);
            }
        }
        // On a loss, the main boss is removed with smoke; after a win it is already gone.
        if (boss != null && !boss.m_213877_() && !won) {
            Vec3 at = boss.m_20182_();
            RaidFx.far(level, ParticleTypes.f_123755_, at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, 80, 1.2, 1.5, 1.2,
                    0.05);
            RaidFx.far(level, ParticleTypes.f_123746_, at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, 40, 1.0, 1.5, 1.0,
                    0.05);
            boss.m_146870_();
        }
        // A second boss still present is always removed.
        if (boss2 != null && !boss2.m_213877_()) {
            Vec3 at = boss2.m_20182_();
            RaidFx.far(level, ParticleTypes.f_123755_, at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, 80, 1.2, 1.5, 1.2,
                    0.05);
            boss2.m_146870_();
        }
        // Each player's camera starts 2.5 blocks behind and 1 above their eyes; victory orbits the
        // finale, defeat rises over the centre.
        for (ServerPlayer player : onlinePlayers()) {
            Vec3 eye = player.m_146892_();
            Vec3 behind = eye.m_82546_(player.m_20154_().m_82542_(2.5, 0.0, 2.5)).m_82520_(0.0, 1.0, 0.0);
            List<Vec3> path = new ArrayList<>();
            path.add(behind);
            if (won) {
                // Camera en orbite autour du lieu de la victoire.
                double angle = Math.atan2(eye.f_82481_ - finale.f_82481_, eye.f_82479_ - finale.f_82479_);
                path.addAll(mode == Mode.DEFENSE ? RaidFx.orbit(finale, angle, 1.0, 12.0, 26.0, 4.0, 16.0, 10)
                        : RaidFx.orbit(finale, angle, 1.0, 14.0, 20.0, 3.0, 13.0, 10));
                RaidFx.camera(player, 140, finale.m_82520_(0.0, 2.0, 0.0), path);
                RaidFx.fade(player, 0, 0, 12, RaidFx.FLASH);
                RaidFx.sound(player, SoundEvents.f_12496_, 1.0F, 1.0F);
                RaidFx.sound(player, SoundEvents.f_12275_, 0.6F, 0.8F);
                continue;
            }
            // Defaite: la camera s'eleve au-dessus de l'arene.
            Vec3 over = eye.m_165921_(center, 0.4);
            path.add(behind.m_82520_(0.0, 3.0, 0.0));
            path.add(new Vec3(over.f_82479_, center.f_82480_ + 12.0, over.f_82481_));
            path.add(new Vec3(over.f_82479_, center.f_82480_ + 24.0, over.f_82481_));
            RaidFx.camera(player, 140, center, path);
            RaidFx.tint(player, 656914, 0.5F, 140);
            RaidFx.sound(player, SoundEvents.f_12556_, 0.6F, 0.5F);
        }
        // Events hand the rewards to the sink; otherwise the config commands run for online
        // players.
        if (rewardSink != null) {
            holdRewards(ranked, won);
        } else {
            reward(ranked, won, mode == Mode.DEFENSE ? Defense.config().rewards : config.rewards);
        }
        recap(ranked, won);
        EvbenoEvents.LOGGER.info("[EvbenoEvents] {} {}: {}",
                mode == Mode.DEFENSE ? "Village defense" : "Raid against " + bossSpec.id,
                won ? "won" : "lost",
                ranked.stream()
                        .map(p -> p.name + "=" + p.score(config.revivePoints)
                                + (mode == Mode.DEFENSE ? " (" + p.kills + " kills)" : ""))
                        .toList());
    }

    private static void tickFinale(ServerLevel level) {
        if (finale == null) {
            return;
        }
        // age runs from 0 to 199 because timer is decremented after this call.
        int age = END_TICKS - timer;
        // Defense has its own finale, with podium beams only after a win.
        if (mode == Mode.DEFENSE) {
            Defense.tickFinale(level, age, victory);
            if (victory && age % 4 == 0) {
                podiumBeams(level);
            }
            return;
        }
        if (!victory) {
            if (age < 60 && age % 4 == 0) {
                RaidFx.far(level, ParticleTypes.f_123755_, finale.f_82479_, finale.f_82480_ + 1.0, finale.f_82481_, 10,
                        1.0, 1.2, 1.0, 0.03);
            }
            return;
        }
        // Fireworks every 10 ticks until age 160 make 16 rockets, fired 3 blocks inside the edge.
        if (age < 40 && age % 5 == 0) {
            RaidFx.far(level, ParticleTypes.f_123767_, finale.f_82479_, finale.f_82480_ + 1.5, finale.f_82481_, 40, 1.0,
                    1.0, 1.0, 0.5);
        }
        if (age % 10 == 0 && age < 160) {
            Vec3 center = RaidArena.center();
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double radius = radius() - 3;
            int n = FIREWORK_COLORS.length;
            RaidFx.firework(level, center.f_82479_ + Math.cos(angle) * radius, 102.0,
                    center.f_82481_ + Math.sin(angle) * radius, level.f_46441_,
                    FIREWORK_COLORS[level.f_46441_.m_188503_(n)], FIREWORK_COLORS[level.f_46441_.m_188503_(n)]);
        }
        if (age % 4 == 0) {
            podiumBeams(level);
        }
    }

    /** Colonne de lumiere au-dessus des trois premiers. */
    private static void podiumBeams(ServerLevel level) {
        // Beams are 12, 9 and 6 blocks tall by place, shown only to podium players in the arena.
        for (int i = 0; i < podium.size(); i++) {
            ServerPlayer player = server.m_6846_().m_11259_(podium.get(i));
            if (player != null && player.m_9236_() == level) {
                RaidFx.column(level, RaidFx.dust(PODIUM_COLORS[i], 1.6F), player.m_20185_(), player.m_20186_() + 2.3,
                        player.m_20189_(), 12 - 3 * i, 0.5);
            }
        }
    }

    /**
     * One recap line: title, value read from a participant, and unit.
     */
    private record Stat(String label, ToDoubleFunction<Participant> value, String unit) {}

    /** Bilan du combat: meilleurs de chaque statistique, puis la ligne de chacun. */
    private static void recap(List<Participant> ranked, boolean won) {
        // Nothing to report when nobody is registered.
        if (ranked.isEmpty()) {
            return;
        }
        List<Stat> stats = new ArrayList<>(List.of(
                new Stat("Plus de dégâts", p -> p.damage, " dégâts"),
                new Stat("Plus de soins", p -> p.healing, " soins"),
                new Stat("Plus encaissé", p -> p.tanked, " dégâts reçus"),
                new Stat("Plus de relevés", p -> p.revives, " relevés")));
        if (mode == Mode.DEFENSE) {
            stats.add(new Stat("Plus de victimes", p -> p.kills, " ennemis"));
        }
        List<Component> lines = new ArrayList<>();
        lines.add(ChatLine.line(mode == Mode.DEFENSE ? "Bilan de la défense, " : "Bilan du raid, ",
                won ? "victoire" : "défaite", "."));
        for (Stat stat : stats) {
            // The best player for each stat, and the line shows only when the top value is at
            // least 1.
            Participant best = ranked.stream().max(Comparator.comparingDouble(stat.value())).orElse(null);
            double value = best == null ? 0.0 : stat.value().applyAsDouble(best);
            if (value >= 1.0) {
                lines.add(ChatLine.plain().text("  " + stat.label() + " ").key(best.name)
                        .text(" (" + Math.round(value) + stat.unit() + ")").build());
            }
        }
        // Every online participant gets the shared lines, then their own rank and totals.
        for (int i = 0; i < ranked.size(); i++) {
            Participant participant = ranked.get(i);
            ServerPlayer player = server.m_6846_().m_11259_(participant.id);
            if (player != null) {
                lines.forEach(player::m_213846_);
                ChatLine own = ChatLine.info().text("Toi, ").key(i + 1 + "e sur " + ranked.size()).text(" avec ")
                        .key("" + Math.round(participant.damage)).text(" dégâts, ")
                        .key("" + Math.round(participant.healing)).text(" soins, ")
                        .key("" + Math.round(participant.tanked)).text(" reçus, ").key("" + participant.revives)
                        .text(" relevés, ").key("" + participant.downs)
                        .text(participant.downs > 1 ? " chutes" : " chute");
                if (mode == Mode.DEFENSE) {
                    own.text(", ").key("" + participant.kills).text(" ennemis");
                }
                player.m_213846_(own.text(".").build());
            }
        }
    }

    /** Lance les commandes de recompense pour les joueurs connectes. */
    private static void reward(List<Participant> ranked, boolean won, RaidConfig.Rewards rewards) {
        // Only online players; rank is 1-based. Participation always, the win set after a win, and
        // the top set for the first three.
        for (int i = 0; i < ranked.size(); i++) {
            Participant participant = ranked.get(i);
            ServerPlayer player = server.m_6846_().m_11259_(participant.id);
            if (player != null) {
                run(rewards.participation, participant, i + 1);
                if (won) {
                    run(rewards.win, participant, i + 1);
                    if (i < 3) {
                        run(rewards.top, participant, i + 1);
                    }
                }
            }
        }
    }

    /** Confie les commandes de recompense au destinataire de l'evenement. */
    private static void holdRewards(List<Participant> ranked, boolean won) {
        // Unlike reward, offline participants are included.
        for (int i = 0; i < ranked.size(); i++) {
            Participant participant = ranked.get(i);
            List<String> lines = new ArrayList<>(resolve(eventRewards.participation, participant, i + 1));
            if (won) {
                lines.addAll(resolve(eventRewards.win, participant, i + 1));
                if (i < 3) {
                    lines.addAll(resolve(eventRewards.top, participant, i + 1));
                }
            }
            if (!lines.isEmpty()) {
                rewardSink.grant(participant.id, participant.name, lines);
            }
        }
    }

    /** Remplace {player} et {rank}, sans la barre oblique de tete. */
    private static List<String> resolve(List<String> commands, Participant participant, int rank) {
        // Example: "/give {player} gem {rank}" for the player in second place becomes "give <their
        // name> gem 2".
        List<String> lines = new ArrayList<>();
        for (String command : commands) {
            String line = command.replace("{player}", participant.name).replace("{rank}", String.valueOf(rank));
            lines.add(line.startsWith("/") ? line.substring(1) : line);
        }
        return lines;
    }

    private static void run(List<String> commands, Participant participant, int rank) {
        for (String line : resolve(commands, participant, rank)) {
            // Each line runs as the server's own command source.
            server.m_129892_().m_230957_(server.m_129893_().m_81324_(), line);
        }
    }

    /**
     * Reconnecting to an open event in the raid level resumes; in any other case the belongings go
     * back.
     */
    static void onJoin(ServerPlayer player) {
        Participant participant = participants.get(player.m_20148_());
        if (participant != null) {
            if (state != State.CLOSED && state != State.ENDED && inRaidLevel(player)) {
                participant.online = true;
                showBars(player);
                RaidFx.fade(player, 0, 6, 18, RaidFx.BLACK);
                return;
            }
            giveBack(player, participant);
            return;
        }
        // Non-participants with a vault on disk are restored on the next tick.
        if (PlayerVault.exists(server, player.m_20148_())) {
            pendingRestore.add(player.m_20148_());
        }
    }

    /**
     * The player is kept while offline during a fight, so they can resume. In the lobby, countdown
     * or end scene they are dropped, and their vault comes back through pendingRestore when they
     * reconnect.
     */
    static void onDisconnect(ServerPlayer player) {
        Participant participant = participants.get(player.m_20148_());
        if (participant == null) {
            return;
        }
        participant.online = false;
        participant.reviveTicks = 0;
        hideBars(player);
        if (state == State.LOBBY || state == State.COUNTDOWN || state == State.ENDED) {
            participants.remove(player.m_20148_());
        }
    }

    /** Un inscrit sorti de la dimension du raid recupere son inventaire. */
    static void onChangedWorld(ServerPlayer player, ServerLevel from) {
        // Ignored during a restore and for moves that did not start in the raid dimension.
        if (restoring || from.m_46472_() != RaidArena.DIMENSION) {
            return;
        }
        Participant participant = participants.get(player.m_20148_());
        if (participant != null) {
            giveBack(player, participant);
        }
    }

    /**
     * Inside the open arena, anything that is not a player or a player's pet vanishes instead of
     * dying; vanish is also what marks a boss as slain.
     */
    static boolean allowDeath(LivingEntity entity, DamageSource source, float amount) {
        // Hors joueurs et familiers, tout disparait au lieu de mourir dans l'arene.
        if (!(entity instanceof Player) && !playerOwned(entity)
                && state != State.CLOSED && isRaidLevel(entity.m_9236_())) {
            vanish(entity);
            return false;
        }
        // Only registered players in the raid level are kept alive below.
        if (!(entity instanceof ServerPlayer player) || !inRaidLevel(player)) {
            return true;
        }
        Participant participant = participants.get(player.m_20148_());
        if (participant == null) {
            return true;
        }
        // Un inscrit ne meurt pas: il tombe a terre en combat, sinon il est remis sur pied.
        if (state == State.FIGHT && !participant.downed) {
            EvbenoEvents.LOGGER.info(
                    "[EvbenoEvents] {} downed by {} ({} damage, max health {}, armor {}).",
                    player.m_36316_().getName(),
                    source.m_7639_() == null ? source.m_19385_()
                            : EntityType.m_20613_(source.m_7639_().m_6095_()),
                    String.format(Locale.ROOT, "%.1f", amount), player.m_21233_(), player.m_21230_());
            // Goes down instead of dying, and it is logged.
            down(player, participant, false);
        } else {
            // Already down or outside the fight: health refilled, and the death is cancelled.
            player.m_21153_(player.m_21233_());
            if (participant.downed) {
                return false;
            }
            // In the end scene the player stays where they are; before the fight they go back to
            // the lobby.
            Vec3 lobby = state == State.ENDED ? player.m_20182_() : RaidArena.lobby();
            move(player, RaidArena.level(server), lobby.f_82479_, lobby.f_82480_, lobby.f_82481_, 180.0F, 0.0F);
        }
        return false;
    }

    /** Retire l'entite dans un nuage, en notant la chute des boss. */
    private static void vanish(LivingEntity entity) {
        // These flags let killed() tell a defeat from a silent removal.
        if (entity == boss) {
            bossSlain = true;
        }
        if (entity == boss2) {
            boss2Slain = true;
        }
        if (entity.m_9236_() instanceof ServerLevel level) {
            RaidFx.far(level, ParticleTypes.f_123759_, entity.m_20185_(),
                    entity.m_20186_() + entity.m_20206_() / 2.0F, entity.m_20189_(),
                    12, entity.m_20205_() / 2.0F, entity.m_20206_() / 3.0F,
                    entity.m_20205_() / 2.0F, 0.03);
        }
        entity.m_146870_();
    }

    static boolean allowDamage(LivingEntity entity, DamageSource source) {
        // Players outside the raid, or unregistered, take damage as usual.
        if (!(entity instanceof ServerPlayer player) || !inRaidLevel(player)
                || !participants.containsKey(player.m_20148_())) {
            return true;
        }
        // Pas de degats hors combat.
        if (state != State.FIGHT) {
            return false;
        }
        // Damage of the type tagged here never reaches participants.
        if (source.m_269533_(DamageTypeTags.f_268549_)) {
            return false;
        }
        // Pas de degats entre inscrits.
        Entity attacker = source.m_7639_();
        if (attacker instanceof ServerPlayer other && participants.containsKey(other.m_20148_())) {
            return false;
        }
        // In defense, Defense has the final say.
        return mode != Mode.DEFENSE || Defense.allowHit(player, source);
    }

    /**
     * Cadence les degats portes aux boss et ajuste ceux que recoivent les
     * inscrits, plafonnes a une part de leur vie maximale.
     */
    public static float capHit(LivingEntity entity, DamageSource source, float amount) {
        // Boss hits are paced only in a boss fight and only for damage without the bypass tag; the
        // same tag also skips the player adjustments below.
        if (state == State.FIGHT && mode == Mode.BOSS
                && !source.m_269533_(DamageTypeTags.f_268738_)) {
            if (entity == boss) {
                return pace(entity, bossSpec, amount);
            }
            if (boss2 != null && entity == boss2) {
                return pace(entity, boss2Spec, amount);
            }
        }
        if (state != State.FIGHT || !(entity instanceof ServerPlayer player)
                || !participants.containsKey(player.m_20148_())
                || source.m_269533_(DamageTypeTags.f_268738_)) {
            return amount;
        }
        // Any positive hit stamps lastHurt, before the scaling.
        if (amount > 0.0F) {
            participants.get(player.m_20148_()).lastHurt = ticks;
        }
        // The duo's second boss uses its own damage scale.
        RaidConfig.Boss striker = boss2 != null && source.m_7639_() == boss2
                ? boss2Spec : bossSpec;
        if (mode == Mode.BOSS && striker != null && striker.damageScale > 0.0) {
            amount *= (float) striker.damageScale;
        }
        if (mode == Mode.BOSS && mega) {
            amount *= (float) config.megaDamageScale;
        }
        if (mode == Mode.DEFENSE) {
            amount *= (float) Defense.damageScale(source);
        }
        // Example: 12 damage with damageScale 1.5 gives 18, mega 1.2 gives 21.6, and a share of
        // 0.35 on 20 max health caps it at 7.
        double share = mode == Mode.DEFENSE ? Defense.config().maxHitShare : config.maxHitShare;
        float taken = share > 0.0
                ? (float) Math.min(amount, player.m_21233_() * share) : amount;
        if (taken > 0.0F) {
            participants.get(player.m_20148_()).tanked += taken;
        }
        return taken;
    }

    /**
     * Limite les degats sur un boss a la part de vie prevue pour le temps
     * ecoule de son round et de sa phase.
     */
    private static float pace(LivingEntity target, RaidConfig.Boss spec, float amount) {
        // A minute setting of 0 turns pacing off.
        int minutes = mega ? config.megaStageMinutes : config.minFightMinutes;
        if (minutes <= 0 || amount <= 0.0F) {
            return amount;
        }
        // Ticks fought since this boss arrived.
        double fought = stageStart - timer;
        int phases = Math.max(1, spec.phases);
        // Example: 5 minutes (6000 ticks), 2 phases, 1500 fought, phase 0: share = 1500/6000 × 2 +
        // 0.03 = 0.53. With max 1000 and 600 left, room is 530 − 400 = 130.
        double share = Math.min(1.0, fought / (minutes * 20.0 * 60.0) * phases - phase + 0.03);
        double room = target.m_21233_() * share
                - (target.m_21233_() - target.m_21223_());
        if (amount <= room) {
            return amount;
        }
        // Au-dela de la part prevue, seule une fraction passe, et au plus un dixieme de vie.
        double counted = Math.max(0.0, room);
        double slowed = counted + (amount - counted) * Math.max(0.0, config.aheadOfPace);
        double ceiling = room + target.m_21233_() * 0.10;
        return (float) Math.max(0.0, Math.min(slowed, ceiling));
    }

    // --- Tenue d'etat et ravitaillement ------------------------------------

    private static void tickPending() {
        // Inventaires en attente des joueurs reconnectes.
        if (!pendingRestore.isEmpty()) {
            // Each id is tried once. Players who left or rejoined the raid are dropped.
            for (UUID id : new ArrayList<>(pendingRestore)) {
                ServerPlayer player = server.m_6846_().m_11259_(id);
                pendingRestore.remove(id);
                if (player == null || participants.containsKey(id)) {
                    continue;
                }
                PlayerVault vault = PlayerVault.read(server, id);
                if (vault != null) {
                    restoreVault(player, vault);
                }
            }
        }
        // Vie rendue quelques ticks apres la restitution.
        if (pendingHealth.isEmpty()) {
            return;
        }
        // Countdown per entry; health is applied once it reaches zero, capped at the current
        // maximum.
        for (Map.Entry<UUID, float[]> entry : new ArrayList<>(pendingHealth.entrySet())) {
            float[] value = entry.getValue();
            value[1]--;
            if (value[1] > 0.0F) {
                continue;
            }
            pendingHealth.remove(entry.getKey());
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            if (player != null && value[0] > 0.0F) {
                player.m_21153_(Math.min(value[0], player.m_21233_()));
            }
        }
    }

    /** Retire les objets de kit restes chez les joueurs hors raid. */
    private static void purgeStrayKit() {
        // Participants, anyone in the raid level, and mini-game players are skipped.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (participants.containsKey(player.m_20148_()) || inRaidLevel(player)
                    || MiniGames.holds(player)) {
                continue;
            }
            Inventory inventory = player.m_150109_();
            for (int i = 0; i < inventory.m_6643_(); i++) {
                if (PlayerVault.isKit(inventory.m_8020_(i))) {
                    inventory.m_6836_(i, ItemStack.f_41583_);
                }
            }
            for (AccessoriesBridge.Slot slot : AccessoriesBridge.slots(player)) {
                if (PlayerVault.isKit(slot.get())) {
                    slot.set(ItemStack.f_41583_);
                }
            }
            // Also cleared in the container m_36327_.
            for (int i = 0; i < player.m_36327_().m_6643_(); i++) {
                if (PlayerVault.isKit(player.m_36327_().m_8020_(i))) {
                    player.m_36327_().m_6836_(i, ItemStack.f_41583_);
                }
            }
        }
    }

    // --- Barre et HUD ------------------------------------------------------

    private static void updateBar() {
        // Defense updates its own bars and sets the main bar only in the lobby and countdown.
        if (mode == Mode.DEFENSE) {
            if (bar == null) {
                return;
            }
            Defense.updateBars(bar, state == State.FIGHT);
            if (state == State.LOBBY) {
                bar.m_6456_(ChatLine.plain().key(Defense.title()).build());
                // The lobby bar fills as the auto start nears and stays full without one.
                bar.m_142711_(autoStart < 0 ? 1.0F : Math.max(0.0F, Math.min(1.0F,
                        1.0F - (float) autoStart / autoStartTotal)));
            } else if (state == State.COUNTDOWN) {
                bar.m_6456_(ChatLine.plain().key(Defense.title()).build());
                bar.m_142711_(Math.max(0.0F, Math.min(1.0F, 1.0F - (float) timer / countdownTotal)));
            }
            return;
        }
        if (bar == null || bossSpec == null) {
            return;
        }
        switch (state) {
            case LOBBY -> {
                bar.m_6456_(ChatLine.plain().key(mega ? "MEGA RAID" : bossSpec.name).build());
                bar.m_142711_(autoStart < 0 ? 1.0F
                        : Math.max(0.0F, Math.min(1.0F, 1.0F - (float) autoStart / autoStartTotal)));
            }
            case COUNTDOWN -> {
                bar.m_6456_(ChatLine.plain().key(mega ? "MEGA RAID" : bossSpec.name).build());
                bar.m_142711_(Math.max(0.0F, Math.min(1.0F, 1.0F - (float) timer / countdownTotal)));
            }
            case FIGHT -> {
                // During the breather the bar shows the next boss's clock.
                if (breather > 0) {
                    bar.m_6456_(ChatLine.plain().text(duoRound()
                                    ? "Duo final dans " : "Prochain boss dans ").key(clock(breather)).build());
                    bar.m_142711_(1.0F);
                    break;
                }
                // Updated every 10 ticks, and not while the main boss slot is empty.
                if (boss == null || ticks % 10 != 0) {
                    break;
                }
                ChatLine name = ChatLine.plain();
                if (mega) {
                    name.text(duoRound() ? "Duo final  "
                            : "Boss " + (stage + 1) + " sur 3  ");
                }
                name.key(bossSpec.name);
                float health = boss.m_21223_();
                float max = boss.m_21233_();
                // The duo shows both names and their combined health.
                if (boss2 != null) {
                    name.text(" et ").key(boss2Spec.name);
                    health += boss2.m_21223_();
                    max += boss2.m_21233_();
                }
                bar.m_6456_(name.text("  ").key(clock(timer)).build());
                bar.m_142711_(Math.max(0.0F, Math.min(1.0F, health / Math.max(1.0F, max))));
            }
            default -> {
            }
        }
    }

    // --- Remise a zero -----------------------------------------------------

    private static void reset() {
        // Bosses still present are removed first.
        RaidMusic.clear();
        if (boss != null && !boss.m_213877_()) {
            boss.m_146870_();
        }
        boss = null;
        bossSlain = false;
        if (boss2 != null && !boss2.m_213877_()) {
            boss2.m_146870_();
        }
        boss2 = null;
        boss2Spec = null;
        boss2Slain = false;
        mega = false;
        stages.clear();
        stage = 0;
        breather = 0;
        rewardSink = null;
        eventRewards = null;
        RaidRegen.reset();
        RaidArena.cancelBuild();
        ServerLevel level = server == null ? null : RaidArena.level(server);
        if (level != null) {
            // Runs while heldRadius is still set, so the arena actually used is cleared and
            // unloaded.
            RaidArena.clearAll(level, radius());
            RaidArena.keepLoaded(level, radius(), false);
        }
        if (bar != null) {
            bar.m_7706_();
        }
        bar = null;
        Defense.reset();
        // The held radius goes only after those arena calls.
        heldRadius = 0;
        participants.clear();
        bossSpec = null;
        arena = null;
        autoStart = -1;
        landedAt = -1;
        enraged = false;
        finale = null;
        podium.clear();
        casters.clear();
        selfHealLogged = false;
        state = State.CLOSED;
        mode = Mode.BOSS;
        timer = 0;
    }

    private static void showBars(ServerPlayer player) {
        if (bar != null) {
            // Nothing to show while no bar exists.
            bar.m_6543_(player);
        }
        if (mode == Mode.DEFENSE) {
            Defense.showBars(player);
        }
    }

    private static void hideBars(ServerPlayer player) {
        if (bar != null) {
            bar.m_6539_(player);
        }
        Defense.hideBars(player);
    }

    // --- Accesseurs --------------------------------------------------------

    static List<ServerPlayer> players() {
        return onlinePlayers();
    }

    static Collection<Participant> participants() {
        return participants.values();
    }

    static Participant participant(ServerPlayer player) {
        return participants.get(player.m_20148_());
    }

    static ServerBossEvent bar() {
        return bar;
    }

    static int ticks() {
        return ticks;
    }

    /** Termine le combat en cours. */
    static void finish(ServerLevel level, boolean won) {
        // Does nothing outside a fight, so end never runs twice.
        if (state == State.FIGHT) {
            end(level, won);
        }
    }

    static void standUpAll(ServerLevel level) {
        for (Participant participant : participants.values()) {
            ServerPlayer player = server.m_6846_().m_11259_(participant.id);
            if (player != null && participant.online && participant.downed) {
                standUp(level, player, participant, null);
                // Full health on top of standUp's half.
                player.m_21153_(player.m_21233_());
            }
        }
    }

    private static List<ServerPlayer> onlinePlayers() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Participant participant : participants.values()) {
            // Participants the server does not know, and offline ones, are left out.
            ServerPlayer player = server.m_6846_().m_11259_(participant.id);
            if (player != null && participant.online) {
                players.add(player);
            }
        }
        return players;
    }

    private static List<Participant> onlineParticipants() {
        // Filters on the online flag only, without looking up the player.
        return participants.values().stream().filter(p -> p.online).toList();
    }

    private static String clock(int ticks) {
        // Example: 1250 ticks is 62 seconds, shown as "1:02"; negative values show "0:00".
        int seconds = Math.max(0, ticks / 20);
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
