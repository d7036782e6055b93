// Stand-in for Minecraft 1.20.1's EntitySelector (not available here): what an entity argument names.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Errors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * A player name, a UUID, or a selector ({@code @s @p @r @a @e} with options {@code limit, sort,
 * distance, type, tag, name}); resolved against the server each time a command runs.
 */
public class EntitySelector {
    /** What the selector starts from. */
    public enum Kind { NAME, UUID, SELF, NEAREST_PLAYER, RANDOM_PLAYER, ALL_PLAYERS, ALL_ENTITIES }

    /** How matches are ordered before the limit applies. */
    public enum Sort { ARBITRARY, NEAREST, FURTHEST, RANDOM }

    private static final ResourceLocation PLAYER = new ResourceLocation("minecraft", "player");

    final Kind kind;
    final String name;
    final UUID uuid;
    int limit = Integer.MAX_VALUE;
    Sort sort = Sort.ARBITRARY;
    Double minDistance;
    Double maxDistance;
    final List<ResourceLocation> types = new ArrayList<>();
    final List<ResourceLocation> notTypes = new ArrayList<>();
    final List<String> tags = new ArrayList<>();
    final List<String> notTags = new ArrayList<>();
    final List<String> names = new ArrayList<>();
    final List<String> notNames = new ArrayList<>();

    EntitySelector(Kind kind, String name, UUID uuid) {
        this.kind = kind;
        this.name = name;
        this.uuid = uuid;
    }

    /** Whether the selector names at most one entity. */
    public boolean isSingle() {
        return limit <= 1 || kind == Kind.NAME || kind == Kind.UUID || kind == Kind.SELF;
    }

    /** Whether only players can match. */
    public boolean includesOnlyPlayers() {
        return kind == Kind.NAME || kind == Kind.NEAREST_PLAYER || kind == Kind.RANDOM_PLAYER
                || kind == Kind.ALL_PLAYERS || types.size() == 1 && types.get(0).equals(PLAYER);
    }

    /** Whether it is an {@code @} selector (which needs permission level 2). */
    public boolean usesSelector() {
        return kind != Kind.NAME && kind != Kind.UUID;
    }

    public List<Entity> findEntities(CommandSourceStack source) throws CommandSyntaxException {
        checkPermission(source);
        MinecraftServer server = source.m_81377_();
        List<Entity> found = new ArrayList<>();
        switch (kind) {
            case NAME -> {
                ServerPlayer player = server.m_6846_().m_11255_(name);
                if (player != null) found.add(player);
            }
            case UUID -> {
                for (ServerLevel level : server.m_129785_()) {
                    Entity entity = level.m_8791_(uuid);
                    if (entity != null) {
                        found.add(entity);
                        break;
                    }
                }
            }
            case SELF -> {
                if (source.m_81373_() != null) found.add(source.m_81373_());
            }
            case NEAREST_PLAYER, RANDOM_PLAYER, ALL_PLAYERS -> found.addAll(server.m_6846_().m_11314_());
            case ALL_ENTITIES -> {
                for (ServerLevel level : server.m_129785_()) {
                    // With a distance the search keeps to the source's level.
                    if (hasDistance() && level != source.m_81372_()) continue;
                    for (Entity entity : level.m_8583_()) found.add(entity);
                }
            }
        }
        found.removeIf(entity -> !matches(entity, source));
        order(found, source.m_81371_());
        return found.size() > limit ? new ArrayList<>(found.subList(0, limit)) : found;
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : findEntities(source)) {
            if (entity instanceof ServerPlayer player) players.add(player);
        }
        return players;
    }

    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        List<Entity> found = findEntities(source);
        if (found.isEmpty()) throw Errors.plain("No entity was found");
        if (found.size() > 1) throw Errors.plain("Only one entity is allowed, but the provided selector allows more than one");
        return found.get(0);
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> found = findPlayers(source);
        if (found.size() != 1) throw Errors.plain("No player was found");
        return found.get(0);
    }

    private void checkPermission(CommandSourceStack source) throws CommandSyntaxException {
        if (usesSelector() && !source.m_6761_(2)) throw Errors.plain("Selector not allowed");
    }

    private boolean hasDistance() {
        return minDistance != null || maxDistance != null;
    }

    private boolean matches(Entity entity, CommandSourceStack source) {
        // Only removed entities are dropped in this stub; in Minecraft the selector parser gives
        // @e an Entity::isAlive check, which also leaves out living entities whose health has
        // reached zero.
        if (entity.m_213877_()) return false;
        if (hasDistance()) {
            if (entity.m_9236_() != source.m_81372_()) return false;
            double d2 = entity.m_20238_(source.m_81371_());
            if (minDistance != null && d2 < minDistance * minDistance) return false;
            if (maxDistance != null && d2 > maxDistance * maxDistance) return false;
        }
        if (!types.isEmpty() || !notTypes.isEmpty()) {
            ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
            for (ResourceLocation wanted : types) if (!wanted.equals(type)) return false;
            if (notTypes.contains(type)) return false;
        }
        for (String tag : tags) {
            if (tag.isEmpty() ? !entity.m_19880_().isEmpty() : !entity.m_19880_().contains(tag)) return false;
        }
        for (String tag : notTags) {
            if (tag.isEmpty() ? entity.m_19880_().isEmpty() : entity.m_19880_().contains(tag)) return false;
        }
        String entityName = entity.m_7755_().getString();
        for (String wanted : names) if (!wanted.equals(entityName)) return false;
        for (String refused : notNames) if (refused.equals(entityName)) return false;
        return true;
    }

    private void order(List<Entity> found, Vec3 from) {
        Sort effective = sort;
        if (sort == Sort.ARBITRARY && kind == Kind.NEAREST_PLAYER) effective = Sort.NEAREST;
        if (sort == Sort.ARBITRARY && kind == Kind.RANDOM_PLAYER) effective = Sort.RANDOM;
        switch (effective) {
            case NEAREST -> found.sort(Comparator.comparingDouble(e -> e.m_20238_(from)));
            case FURTHEST -> found.sort(Comparator.comparingDouble((Entity e) -> e.m_20238_(from)).reversed());
            case RANDOM -> Collections.shuffle(found, ThreadLocalRandom.current());
            default -> { }
        }
    }

    @Override
    public String toString() {
        return switch (kind) {
            case NAME -> name;
            case UUID -> uuid.toString();
            default -> "@" + kind.name().toLowerCase(Locale.ROOT);
        };
    }
}
