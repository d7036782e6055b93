// Stand-in for Minecraft 1.20.1's EntitySelectorParser (not available here): reads an entity argument.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Errors;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.commands.arguments.ResourceIds;
import net.minecraft.resources.ResourceLocation;

/** Reads a player name, a UUID, or {@code @x[option=value,...]}. */
public final class EntitySelectorParser {
    private EntitySelectorParser() {}

    public static EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead()) throw Errors.at(reader, "Expected a player name, a UUID or a selector");
        if (reader.peek() == '@') return parseSelector(reader);
        int start = reader.getCursor();
        String text = readWord(reader);
        if (text.isEmpty()) throw Errors.at(reader, "Expected a player name, a UUID or a selector");
        if (text.length() > 16 && text.indexOf('-') > 0) {
            try {
                return new EntitySelector(EntitySelector.Kind.UUID, null, UUID.fromString(text));
            } catch (IllegalArgumentException e) {
                reader.setCursor(start);
                throw Errors.at(reader, "Invalid name or UUID");
            }
        }
        if (text.length() > 16) {
            reader.setCursor(start);
            throw Errors.at(reader, "Invalid name or UUID");
        }
        return new EntitySelector(EntitySelector.Kind.NAME, text, null);
    }

    private static String readWord(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    }

    private static EntitySelector parseSelector(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        reader.skip();
        if (!reader.canRead()) throw Errors.at(reader, "Missing selector type");
        char c = reader.read();
        EntitySelector.Kind kind = switch (c) {
            case 's' -> EntitySelector.Kind.SELF;
            case 'p' -> EntitySelector.Kind.NEAREST_PLAYER;
            case 'r' -> EntitySelector.Kind.RANDOM_PLAYER;
            case 'a' -> EntitySelector.Kind.ALL_PLAYERS;
            case 'e' -> EntitySelector.Kind.ALL_ENTITIES;
            default -> null;
        };
        if (kind == null) {
            reader.setCursor(start);
            throw Errors.at(reader, "Unknown selector type '@" + c + "'");
        }
        EntitySelector selector = new EntitySelector(kind, null, null);
        if (kind == EntitySelector.Kind.NEAREST_PLAYER || kind == EntitySelector.Kind.RANDOM_PLAYER) selector.limit = 1;
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            parseOptions(reader, selector);
        }
        return selector;
    }

    private static void parseOptions(StringReader reader, EntitySelector selector) throws CommandSyntaxException {
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            int optionStart = reader.getCursor();
            String option = reader.readUnquotedString();
            reader.skipWhitespace();
            reader.expect('=');
            reader.skipWhitespace();
            boolean negated = reader.canRead() && reader.peek() == '!';
            if (negated) {
                reader.skip();
                reader.skipWhitespace();
            }
            switch (option) {
                case "limit" -> {
                    int limit = reader.readInt();
                    if (limit < 1) {
                        reader.setCursor(optionStart);
                        throw Errors.at(reader, "Limit must be at least 1");
                    }
                    selector.limit = limit;
                }
                case "sort" -> {
                    String sort = reader.readUnquotedString();
                    try {
                        selector.sort = EntitySelector.Sort.valueOf(sort.toUpperCase(Locale.ROOT));
                    } catch (IllegalArgumentException e) {
                        reader.setCursor(optionStart);
                        throw Errors.at(reader, "Invalid or unknown sort type '" + sort + "'");
                    }
                }
                case "distance" -> readDistance(reader, selector);
                case "type" -> {
                    // Any well-formed id is accepted here, even one that names no entity type, and
                    // a second positive type is accepted too. Minecraft rejects an unknown entity
                    // type, rejects a second positive type, and also takes #tags.
                    ResourceLocation type = ResourceIds.read(reader);
                    (negated ? selector.notTypes : selector.types).add(type);
                }
                case "tag" -> (negated ? selector.notTags : selector.tags).add(reader.readUnquotedString());
                case "name" -> (negated ? selector.notNames : selector.names).add(reader.readString());
                // Minecraft also has options such as x, y, z, dx, team, gamemode, level, scores,
                // nbt and predicate. This stub takes only limit, sort, distance, type, tag and
                // name, and rejects every other option as unknown.
                default -> {
                    reader.setCursor(optionStart);
                    throw Errors.at(reader, "Unknown option '" + option + "'");
                }
            }
            reader.skipWhitespace();
            if (reader.canRead() && reader.peek() == ',') {
                reader.skip();
                reader.skipWhitespace();
                continue;
            }
            if (!reader.canRead() || reader.peek() != ']') throw Errors.at(reader, "Expected end of options");
        }
        reader.expect(']');
    }

    /** {@code N}, {@code N..}, {@code ..N} or {@code A..B}. */
    private static void readDistance(StringReader reader, EntitySelector selector) throws CommandSyntaxException {
        int start = reader.getCursor();
        // A minus sign is read here, so a negative distance such as -3..5 is stored as it stands.
        // Minecraft rejects a negative distance.
        while (reader.canRead() && (Character.isDigit(reader.peek()) || reader.peek() == '.' || reader.peek() == '-')) {
            reader.skip();
        }
        String text = reader.getString().substring(start, reader.getCursor());
        try {
            int dots = text.indexOf("..");
            if (dots < 0) {
                selector.minDistance = selector.maxDistance = Double.parseDouble(text);
            } else {
                String low = text.substring(0, dots);
                String high = text.substring(dots + 2);
                if (low.isEmpty() && high.isEmpty()) throw new NumberFormatException();
                if (!low.isEmpty()) selector.minDistance = Double.parseDouble(low);
                if (!high.isEmpty()) selector.maxDistance = Double.parseDouble(high);
            }
        } catch (NumberFormatException e) {
            reader.setCursor(start);
            throw Errors.at(reader, "Invalid distance '" + text + "'");
        }
    }
}
