// Stand-in helper (not a Minecraft class): looks up client assets named by renderers, for the stand-ins only.
package net.minecraft.client.resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds {@code assets/<namespace>/<path>} on the class path. Vanilla ({@code minecraft:}) assets
 * are taken as present. A missing file is logged once.
 */
public final class ClientResources {

    private static final Logger LOGGER = LoggerFactory.getLogger("client");
    private static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();

    private ClientResources() {
    }

    static String path(ResourceLocation id) {
        return "assets/" + id.m_135827_() + "/" + id.m_135815_();
    }

    public static boolean exists(ResourceLocation id) {
        if ("minecraft".equals(id.m_135827_())) return true;
        return ClientResources.class.getClassLoader().getResource(path(id)) != null;
    }

    /** True when present; logs a missing one once. */
    public static boolean require(ResourceLocation id, String what) {
        if (id == null) return false;
        if (exists(id)) return true;
        if (REPORTED.add(what + " " + id)) {
            LOGGER.warn("[client] missing {}: {} ({})", what, id, path(id));
        }
        return false;
    }

    /** Logs a problem once (same text only once). */
    public static void warnOnce(String message) {
        if (REPORTED.add(message)) LOGGER.warn("[client] {}", message);
    }

    /** Parses a JSON asset, or null when absent or unreadable (logged once). */
    public static JsonElement json(ResourceLocation id, String what) {
        if (!require(id, what)) return null;
        try (InputStream in = ClientResources.class.getClassLoader().getResourceAsStream(path(id))) {
            if (in == null) return null;
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            warnOnce("unreadable " + what + " " + id + ": " + e);
            return null;
        }
    }
}
