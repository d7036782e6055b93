// Stand-in helper (not in Minecraft): the translation table read from the mod's lang file on the class path.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Translations from assets/recraftevents/lang/en_us.json; a missing key translates to itself. */
public final class Lang {
    static final String FILE = "assets/recraftevents/lang/en_us.json";
    private static Map<String, String> table;

    private Lang() {}

    private static synchronized Map<String, String> table() {
        if (table == null) {
            Map<String, String> map = new HashMap<>();
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) cl = Lang.class.getClassLoader();
            try (InputStream in = cl.getResourceAsStream(FILE)) {
                if (in != null) {
                    JsonObject obj = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                        if (e.getValue().isJsonPrimitive()) map.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            } catch (Exception e) {
                System.err.println("[lang] cannot read " + FILE + ": " + e);
            }
            table = map;
        }
        return table;
    }

    /** The translation of the key, or the key itself. */
    public static String get(String key) { return table().getOrDefault(key, key); }

    /** The translation with %s / %n$s / %% filled from the args (components give their plain text). */
    public static String format(String key, Object[] args) {
        String pattern = get(key);
        if (args == null) args = new Object[0];
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) { out.append(c); continue; }
            char d = pattern.charAt(i + 1);
            if (d == '%') { out.append('%'); i++; continue; }
            if (d == 's') { out.append(arg(args, next++)); i++; continue; }
            int j = i + 1;
            while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
            if (j > i + 1 && j + 2 < pattern.length() + 1 && pattern.startsWith("$s", j)) {
                out.append(arg(args, Integer.parseInt(pattern.substring(i + 1, j)) - 1));
                i = j + 1;
                continue;
            }
            out.append(c);
        }
        return out.toString();
    }

    private static String arg(Object[] args, int index) {
        // In this stub an index past the args adds an empty string, unlike Minecraft's
        // TranslatableContents, which treats that as a format error and shows the translated
        // pattern unfilled.
        if (index < 0 || index >= args.length) return "";
        Object a = args[index];
        return a instanceof Component c ? c.getString() : String.valueOf(a);
    }
}
