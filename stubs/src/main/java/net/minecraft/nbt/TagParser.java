// Stand-in for Minecraft 1.20.1's TagParser (not available here): only the members this mod calls.
package net.minecraft.nbt;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.regex.Pattern;
import net.minecraft.network.chat.Component;

/** Parses SNBT text ({a:1b,b:"x",c:[1,2],d:[I;1,2]}). */
public class TagParser {
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE_PLAIN = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);

    private final StringReader reader;
    private final String text;
    private int pos;

    public TagParser(StringReader reader) {
        this.reader = reader;
        this.text = reader.getString();
        this.pos = reader.getCursor();
    }

    private TagParser(String text) {
        this.reader = null;
        this.text = text;
        this.pos = 0;
    }

    /** Parses a whole string as one compound; text after it is an error. */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser p = new TagParser(text);
        CompoundTag tag = p.readCompound();
        p.skipWs();
        if (p.pos < text.length()) throw p.error("Unexpected trailing data");
        return tag;
    }

    /** Reads one compound from the reader, leaving its cursor after it. */
    public CompoundTag m_129373_() throws CommandSyntaxException {
        CompoundTag tag = readCompound();
        if (reader != null) reader.setCursor(pos);
        return tag;
    }

    /**
     * Errors carry literal English text here, while Minecraft's parser raises translatable
     * messages.
     */
    private CommandSyntaxException error(String message) {
        if (reader != null) reader.setCursor(Math.min(pos, text.length()));
        StringReader at = reader != null ? reader : new StringReader(text);
        if (reader == null) at.setCursor(Math.min(pos, text.length()));
        return new SimpleCommandExceptionType(Component.m_237113_(message))
                .createWithContext(at);
    }

    private void skipWs() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private boolean has() { return pos < text.length(); }

    private char peek() { return text.charAt(pos); }

    private void expect(char c) throws CommandSyntaxException {
        skipWs();
        if (!has() || peek() != c) throw error("Expected '" + c + "'");
        pos++;
    }

    private static boolean unquotedChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private String readUnquoted() {
        int start = pos;
        while (has() && unquotedChar(peek())) pos++;
        return text.substring(start, pos);
    }

    private String readQuoted() throws CommandSyntaxException {
        char quote = peek();
        pos++;
        StringBuilder sb = new StringBuilder();
        while (has()) {
            char c = text.charAt(pos++);
            if (c == '\\') {
                if (!has()) break;
                char n = text.charAt(pos++);
                if (n != quote && n != '\\') throw error("Invalid escape sequence '\\" + n + "'");
                sb.append(n);
            } else if (c == quote) {
                return sb.toString();
            } else {
                sb.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String readKey() throws CommandSyntaxException {
        skipWs();
        if (!has()) throw error("Expected key");
        if (peek() == '"' || peek() == '\'') return readQuoted();
        String key = readUnquoted();
        if (key.isEmpty()) throw error("Expected key");
        return key;
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWs();
        while (has() && peek() != '}') {
            int keyStart = pos;
            String key = readKey();
            if (key.isEmpty()) { pos = keyStart; throw error("Expected non-empty key"); }
            expect(':');
            tag.m_128365_(key, readValue());
            skipWs();
            if (has() && peek() == ',') { pos++; skipWs(); continue; }
            break;
        }
        expect('}');
        return tag;
    }

    private Tag readValue() throws CommandSyntaxException {
        skipWs();
        if (!has()) throw error("Expected value");
        char c = peek();
        if (c == '{') return readCompound();
        if (c == '[') return readListOrArray();
        if (c == '"' || c == '\'') return StringTag.m_129297_(readQuoted());
        String s = readUnquoted();
        if (s.isEmpty()) throw error("Expected value");
        return typed(s);
    }

    private static Tag typed(String s) {
        try {
            if (FLOAT.matcher(s).matches()) return NumericTag.ofFloat(Float.parseFloat(s.substring(0, s.length() - 1)));
            if (BYTE.matcher(s).matches()) return NumericTag.ofByte(Byte.parseByte(s.substring(0, s.length() - 1)));
            if (LONG.matcher(s).matches()) return NumericTag.ofLong(Long.parseLong(s.substring(0, s.length() - 1)));
            if (SHORT.matcher(s).matches()) return NumericTag.ofShort(Short.parseShort(s.substring(0, s.length() - 1)));
            if (INT.matcher(s).matches()) return NumericTag.ofInt(Integer.parseInt(s));
            if (DOUBLE.matcher(s).matches()) return NumericTag.ofDouble(Double.parseDouble(s.substring(0, s.length() - 1)));
            if (DOUBLE_PLAIN.matcher(s).matches()) return NumericTag.ofDouble(Double.parseDouble(s));
        } catch (NumberFormatException outOfRange) {
            return StringTag.m_129297_(s);
        }
        if (s.equalsIgnoreCase("true")) return NumericTag.ofByte((byte) 1);
        if (s.equalsIgnoreCase("false")) return NumericTag.ofByte((byte) 0);
        return StringTag.m_129297_(s);
    }

    private Tag readListOrArray() throws CommandSyntaxException {
        expect('[');
        skipWs();
        if (pos + 1 < text.length() && text.charAt(pos + 1) == ';' && "BIL".indexOf(peek()) >= 0) {
            char kind = peek();
            pos += 2;
            java.util.List<Number> values = new java.util.ArrayList<>();
            skipWs();
            while (has() && peek() != ']') {
                Tag t = readValue();
                // Any number is accepted and narrowed with byteValue, intValue or longValue, so
                // [B;300] stores 44; Minecraft rejects an element whose tag type is not the
                // array's own (bytes in B, ints in I, longs in L).
                if (!(t instanceof NumericTag n)) throw error("Array of type " + kind + " cannot hold " + t);
                values.add(n.number());
                skipWs();
                if (has() && peek() == ',') { pos++; skipWs(); continue; }
                break;
            }
            expect(']');
            int n = values.size();
            if (kind == 'B') { byte[] v = new byte[n]; for (int i = 0; i < n; i++) v[i] = values.get(i).byteValue(); return new ArrayTag(v); }
            if (kind == 'I') { int[] v = new int[n]; for (int i = 0; i < n; i++) v[i] = values.get(i).intValue(); return new ArrayTag(v); }
            long[] v = new long[n];
            for (int i = 0; i < n; i++) v[i] = values.get(i).longValue();
            return new ArrayTag(v);
        }
        ListTag list = new ListTag();
        while (has() && peek() != ']') {
            Tag t = readValue();
            if (!list.isEmpty() && list.m_7264_() != t.m_7060_()) throw error("Can't insert " + t + " into a list of another type");
            list.add(t);
            skipWs();
            if (has() && peek() == ',') { pos++; skipWs(); continue; }
            break;
        }
        expect(']');
        return list;
    }
}
