package fr.evbeno.events.auto;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.platform.FabricLoader;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.Supplier;

/**
 * Fichier de config pretty-print.
 *
 * L'écriture est atomique (fichier .tmp renommé par-dessus) : une coupure au
 * milieu de l'écriture ne laisse pas de fichier tronqué. Un fichier illisible
 * est signalé dans le log et les valeurs par défaut sont utilisées.
 */
public final class JsonFile {

    private static final Gson GSON = new GsonBuilder()
        .setPrettyPrinting()
        .disableHtmlEscaping()
        .create();

    private JsonFile() {}

    /**
     * Charge {@code name} dans le dossier de config du mod, ou l'initialise
     * avec les valeurs par défaut s'il n'existe pas encore.
     */
    public static <T> T load(String name, Class<T> type, Supplier<T> defaults) {
        // All files live in a recraftevents folder under the config dir; save(String, Object)
        // resolves the same path.
        Path path = FabricLoader.getInstance().getConfigDir().resolve("recraftevents").resolve(name);
        if (Files.exists(path)) {
            T config;
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                config = GSON.fromJson(reader, type);
            } catch (Exception e) {
                EvbenoEvents.LOGGER.error("[EvbenoEvents] {} could not be read, defaults used.", name, e);
                return defaults.get();
            }
            // A file that parses to null falls through and is overwritten with the defaults.
            if (config != null) {
                // On réécrit la version normalisée : les clés manquantes y
                // sont ajoutées sans perdre de réglage.
                save(path, config);
                return config;
            }
        }

        T config = defaults.get();
        save(path, config);
        return config;
    }

    /** Réécrit {@code name} sur le même chemin que {@link #load}. */
    public static void save(String name, Object config) {
        save(FabricLoader.getInstance().getConfigDir().resolve("recraftevents").resolve(name), config);
    }

    public static void save(Path path, Object config) {
        try {
            Files.createDirectories(path.getParent());
            // The temp file sits next to the target, so the move stays within one directory.
            Path temp = path.resolveSibling(path.getFileName() + ".tmp");
            try (Writer writer = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
                GSON.toJson(config, writer);
            }
            try {
                Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                // Système de fichiers sans move atomique : un move simple
                // reste préférable à rien.
                Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            // Write failures are only logged; load still returns its config.
            EvbenoEvents.LOGGER.error("[EvbenoEvents] {} could not be written.", path.getFileName(), e);
        }
    }
}
