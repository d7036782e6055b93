// Stand-in for Minecraft 1.20.1's SummonCommand (not available here): /summon, used by the mod's command lines.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Errors;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.CompoundTagArgument;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

/** {@code /summon <entity> [x y z] [nbt]} (permission level 2): adds a new entity to the source's level. */
public final class SummonCommand {
    private SummonCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
        dispatcher.register(Commands.m_82127_("summon").requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("entity", ResourceArgument.m_247102_(context, Registries.f_256939_))
                        .executes(c -> spawn(c.getSource(), ResourceArgument.m_246781_(c, "entity", Registries.f_256939_),
                                c.getSource().m_81371_(), null))
                        .then(Commands.m_82129_("pos", Vec3Argument.vec3())
                                .executes(c -> spawn(c.getSource(),
                                        ResourceArgument.m_246781_(c, "entity", Registries.f_256939_),
                                        Vec3Argument.getVec3(c, "pos"), null))
                                .then(Commands.m_82129_("nbt", CompoundTagArgument.m_87657_())
                                        .executes(c -> spawn(c.getSource(),
                                                ResourceArgument.m_246781_(c, "entity", Registries.f_256939_),
                                                Vec3Argument.getVec3(c, "pos"), CompoundTagArgument.m_87660_(c, "nbt")))))));
    }

    private static int spawn(CommandSourceStack source, Holder.Reference<EntityType<?>> type, Vec3 pos, CompoundTag nbt)
            throws CommandSyntaxException {
        Entity entity = type.m_203334_().m_20615_(source.m_81372_());
        if (entity == null) throw Errors.plain("Unable to summon entity " + type.m_205785_().m_135782_());
        if (nbt != null) entity.m_20258_(nbt);
        entity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, entity.m_146908_(), entity.m_146909_());
        if (!source.m_81372_().m_7967_(entity)) throw Errors.plain("Unable to summon entity (duplicate UUID)");
        source.m_288197_(() -> Component.m_237113_("Summoned new " + entity.m_7755_().getString()), true);
        return 1;
    }
}
