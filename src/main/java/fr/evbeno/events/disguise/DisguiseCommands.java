package fr.evbeno.events.disguise;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import fr.evbeno.events.text.ChatLine;

import java.util.Collection;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.CompoundTagArgument;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.commands.arguments.blocks.BlockStateArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

/**
 * {@code /disguise} and {@code /undisguise}.
 *
 * <p>{@code /disguise <targets> entity <type> [nbt]}, {@code /disguise <targets> copy <source>} and
 * {@code /disguise <targets> block <state>}, each followed by optional flags.</p>
 *
 * <p>{@code /disguise query <targets>} prints what the targets are disguised as, and
 * {@code /undisguise <targets>} clears their disguises. All of them need permission level two.</p>
 */
public final class DisguiseCommands {

    private DisguiseCommands() {}

    /** The flag groups, in order: after a flag of one group, only later groups still apply. */
    private static final List<List<Flag>> OPTION_LEVELS = List.of(
            List.of(new Flag("hitbox", o -> o.withHitbox(true)),
                    new Flag("nohitbox", o -> o.withHitbox(false))),
            List.of(new Flag("quiet", o -> o.withSounds(false))),
            List.of(new Flag("notick", o -> o.withAnimate(false))),
            List.of(new Flag("solid", o -> o.withSolid(true)),
                    new Flag("nosolid", o -> o.withSolid(false))));

    /**
     * The flags given after the disguise.
     *
     * @param solid {@code null} is answered per kind by {@link #solid}
     */
    private record Options(boolean hitbox, boolean sounds, boolean animate, Boolean solid) {

        /**
         * Hitbox, sounds and animation are on by default. Solid stays null so the disguise kind
         * decides it.
         */
        static final Options DEFAULT = new Options(true, true, true, null);

        /**
         * Each method returns a new Options, so the shared DEFAULT and the options baked into
         * other command paths never change.
         */
        Options withHitbox(boolean value) {
            return new Options(value, sounds, animate, solid);
        }

        Options withSounds(boolean value) {
            return new Options(hitbox, value, animate, solid);
        }

        Options withAnimate(boolean value) {
            return new Options(hitbox, sounds, value, solid);
        }

        Options withSolid(boolean value) {
            return new Options(hitbox, sounds, animate, value);
        }
    }

    /** A flag keyword and its effect on the options. */
    private record Flag(String name, UnaryOperator<Options> apply) {}

    /** Builds the disguise from the parsed command. */
    @FunctionalInterface
    private interface Prepare {
        /**
         * @throws CommandSyntaxException when the requested disguise cannot be used
         */
        Prepared prepare(CommandContext<CommandSourceStack> ctx, Options options)
                throws CommandSyntaxException;
    }

    private static final DynamicCommandExceptionType ERROR_UNRENDERABLE_ENTITY = new DynamicCommandExceptionType(id
            -> ChatLine.line("Cannot disguise as ", id, "."));

    private static final DynamicCommandExceptionType ERROR_UNRENDERABLE_BLOCK = new DynamicCommandExceptionType(id
            -> ChatLine.line("Block ", id, " has no solid model to draw."));

    /** A ready-to-wear disguise and what it is called in the chat. */
    private record Prepared(Disguise disguise, String label) {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                CommandBuildContext buildContext) {
        // Each disguise source takes the optional flags after it.
        ArgumentBuilder<CommandSourceStack, ?> type = options(Commands.m_82129_("type",
                ResourceArgument.m_247102_(buildContext, Registries.f_256939_)),
                (ctx, opts) -> entity(ctx, opts, false));
        // Only this branch has an "nbt" argument, so only it passes true. Reading "nbt" on the
        // bare type path would throw.
        type.then(options(Commands.m_82129_("nbt", CompoundTagArgument.m_87657_()),
                (ctx, opts) -> entity(ctx, opts, true)));

        ArgumentBuilder<CommandSourceStack, ?> source = options(
                Commands.m_82129_("source", EntityArgument.m_91449_()), DisguiseCommands::copy);

        ArgumentBuilder<CommandSourceStack, ?> state = options(
                Commands.m_82129_("state", BlockStateArgument.m_234650_(buildContext)), DisguiseCommands::block);

        // Brigadier builds a child when it is passed to then(). Type, source and state must
        // therefore carry all their children before they are attached here.
        dispatcher.register(Commands.m_82127_("disguise")
                .requires(caller -> caller.m_6761_(2))
                .then(Commands.m_82127_("query").then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                        .executes(ctx -> query(ctx.getSource(),
                                EntityArgument.m_91477_(ctx, "targets")))))
                // the targets, then what to wear, then the flags
                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                        .then(Commands.m_82127_("entity").then(type))
                        .then(Commands.m_82127_("copy").then(source))
                        .then(Commands.m_82127_("block").then(state))));

        dispatcher.register(Commands.m_82127_("undisguise")
                .requires(caller -> caller.m_6761_(2))
                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                        .executes(ctx -> undisguise(ctx.getSource(),
                                EntityArgument.m_91477_(ctx, "targets")))));
    }

    /**
     * Makes the node executable and attaches the flags below it; each group can be used
     * once, in the order of {@link #OPTION_LEVELS}.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> options(ArgumentBuilder<CommandSourceStack, ?> node,
                                                                   Prepare prepare) {
        // Flags start from the defaults at the first group.
        attachOptions(node, Options.DEFAULT, prepare, 0);
        return node;
    }

    /**
     * Each path of optional flags gets its own node, and that node's options are fixed when the
     * tree is built. With groups of 2, 1, 1 and 2 flags, every source node carries 3 × 2 × 2 × 3 =
     * 36 executable paths.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> attachOptions(ArgumentBuilder<CommandSourceStack, ?> node,
                                                                         Options options, Prepare prepare, int start) {
        // Running at this node uses exactly the flags picked on the way down.
        node.executes(ctx -> run(ctx, prepare, options));
        // Groups before start are never offered again. After "quiet" only "notick", "solid" and
        // "nosolid" remain, and no group repeats.
        for (int level = start; level < OPTION_LEVELS.size(); level++) {
            for (Flag flag : OPTION_LEVELS.get(level)) {
                // The child is fully built by the recursion before then() receives it.
                node.then(attachOptions(Commands.m_82127_(flag.name()), flag.apply().apply(options),
                        prepare, level + 1));
            }
        }
        return node;
    }

    /** An entity disguise by type, with the given nbt if any. */
    private static Prepared entity(CommandContext<CommandSourceStack> ctx, Options options, boolean hasNbt)
            throws CommandSyntaxException {
        Holder.Reference<EntityType<?>> type = ResourceArgument.m_246781_(ctx, "type", Registries.f_256939_);
        ResourceLocation id = type.m_205785_().m_135782_();

        // This one entity type is refused before any nbt is read.
        if (type.m_203334_() == EntityType.f_20532_) {
            throw ERROR_UNRENDERABLE_ENTITY.create(id);
        }

        // An empty tag makes the entity be built as a plain instance of its type.
        CompoundTag nbt = hasNbt ? CompoundTagArgument.m_87660_(ctx, "nbt") : new CompoundTag();
        // A disguise by type carries no captured entity data; only copies do.
        Disguise disguise = new Disguise(DisguiseKind.ENTITY, id, nbt, EntityDataSnapshot.NONE,
                options.hitbox(), options.sounds(), options.animate(), solid(options, DisguiseKind.ENTITY));
        return new Prepared(disguise, id.toString());
    }

    /**
     * An entity disguise copied from an existing entity.
     */
    private static Prepared copy(CommandContext<CommandSourceStack> ctx, Options options)
            throws CommandSyntaxException {
        Entity source = EntityArgument.m_91452_(ctx, "source");

        // Players cannot be copied.
        if (source instanceof Player) {
            // The chat line reads "Cannot disguise as a player."
            throw ERROR_UNRENDERABLE_ENTITY.create("a player");
        }

        Disguise disguise = DisguiseFactory.copyOf(source, options.hitbox(), options.sounds(),
                options.animate(), solid(options, DisguiseKind.ENTITY));
        // The label is the copied type id followed by the source's name in parentheses.
        String label = disguise.id() + " (copy of " + source.m_7755_().getString() + ')';
        return new Prepared(disguise, label);
    }

    /**
     * A block disguise from a block state; blocks with no model to draw are refused.
     */
    private static Prepared block(CommandContext<CommandSourceStack> ctx, Options options)
            throws CommandSyntaxException {
        BlockState state = BlockStateArgument.m_116123_(ctx, "state").m_114669_();
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());

        // Refused states fail the whole command before any target is touched.
        if (!DisguiseFactory.isDrawable(state)) {
            throw ERROR_UNRENDERABLE_BLOCK.create(id);
        }

        Disguise disguise = DisguiseFactory.ofBlock(state, options.hitbox(), options.sounds(),
                options.animate(), solid(options, DisguiseKind.BLOCK));
        return new Prepared(disguise, id.toString());
    }

    /** Unless a flag says otherwise, only block disguises are solid. */
    private static boolean solid(Options options, DisguiseKind kind) {
        // An explicit solid or nosolid flag wins. Otherwise block disguises are solid and entity
        // disguises are not.
        return options.solid() != null ? options.solid() : kind == DisguiseKind.BLOCK;
    }

    private static int run(CommandContext<CommandSourceStack> ctx, Prepare prepare, Options options)
            throws CommandSyntaxException {
        // The disguise is prepared once, before any target changes. A refusal therefore leaves
        // every target as it was, and all targets share one Disguise instance.
        Prepared prepared = prepare.prepare(ctx, options);
        // Every disguise path sits under the "targets" argument, so it is always present here.
        return apply(ctx.getSource(), EntityArgument.m_91477_(ctx, "targets"),
                prepared.disguise(), prepared.label());
    }

    /**
     * Returns the number of players disguised. Skipped targets are not counted, so it is zero when
     * none fit.
     */
    private static int apply(CommandSourceStack source, Collection<ServerPlayer> targets,
                             Disguise disguise, String what) {
        // Targets without room for the disguise's hitbox are skipped.
        int disguised = 0;
        int skipped = 0;

        for (ServerPlayer player : targets) {
            // Room is checked only when the hitbox follows the disguise. With nohitbox every
            // target is disguised.
            if (disguise.matchHitbox() && !Disguises.fits(player, disguise)) {
                skipped++;
                continue;
            }

            DisguiseManager.set(player, disguise);
            disguised++;
        }

        // The message lambda needs effectively final copies of the counters.
        final int count = disguised;
        final int noRoom = skipped;

        source.m_288197_(() -> {
            ChatLine line = ChatLine.info().text("Disguised ").key(count + " player" + plural(count))
                    .text(" as ").key(what);

            // The skipped part appears only when at least one target had no room.
            if (noRoom > 0) {
                line.text(" (").key(noRoom + " skipped").text(", no room for the hitbox)");
            }

            return line.text(".").build();
        }, true);
        return disguised;
    }

    /**
     * The message and the result count only players who actually had a disguise.
     */
    private static int undisguise(CommandSourceStack source, Collection<ServerPlayer> targets) {
        int cleared = 0;

        for (ServerPlayer player : targets) {
            if (DisguiseManager.clear(player)) {
                cleared++;
            }
        }

        final int count = cleared;
        source.m_288197_(() -> ChatLine.line("Undisguised ", count + " player" + plural(count), "."), true);
        return cleared;
    }

    /**
     * Sends one line per target and returns how many of them are disguised.
     */
    private static int query(CommandSourceStack source, Collection<ServerPlayer> targets) {
        int disguised = 0;

        for (ServerPlayer player : targets) {
            Disguise disguise = DisguiseManager.get(player.m_20148_());
            // Targets without a disguise are listed as "none".
            Component line = ChatLine.line("", player.m_36316_().getName(), "=",
                    disguise == null ? "none" : disguise.describe());
            source.m_288197_(() -> line, false);

            if (disguise != null) {
                disguised++;
            }
        }

        return disguised;
    }

    private static String plural(int count) {
        // Only exactly one is singular: "0 players", "1 player", "2 players".
        return count == 1 ? "" : "s";
    }
}
