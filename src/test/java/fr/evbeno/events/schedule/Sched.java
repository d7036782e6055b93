package fr.evbeno.events.schedule;

import fr.evbeno.events.Session;
import fr.evbeno.events.auto.JsonFile;
import fr.evbeno.events.platform.FabricLoader;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** What the schedule tests share: the session, schedule.json as staff edit it, Dev's diamonds. */
final class Sched {

    private Sched() {
    }

    static String run(String... lines) {
        return Session.run(lines);
    }

    static ServerPlayer player(String name) {
        return Session.host().server().m_6846_().m_11255_(name);
    }

    /** A file of the mod's config folder (the session's, so it is started first). */
    static Path config(String name) {
        Session.host();
        return FabricLoader.getInstance().getConfigDir().resolve("recraftevents").resolve(name);
    }

    /** Writes schedule.json as the defaults changed by {@code edit}, then reloads it as staff do. */
    static String reload(Consumer<ScheduleConfig> edit) {
        ScheduleConfig config = ScheduleConfig.defaults();
        edit.accept(config);
        JsonFile.save(config("schedule.json"), config);
        return run("/recraftevent schedule reload");
    }

    /** Back to the default schedule.json, off as the session starts it. */
    static void restore() {
        reload(c -> c.enabled = false);
    }

    /** The schedule's wall clock, plus some minutes, as "HH:mm". */
    static String clock(int plusMinutes) {
        return ZonedDateTime.now(EventSchedule.timezone()).plusMinutes(plusMinutes)
                .format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    static String today() {
        return ZonedDateTime.now(EventSchedule.timezone()).toLocalDate().toString();
    }

    static Path tempDir() {
        try {
            return Files.createTempDirectory("shared");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void delete(Path dir) {
        try (Stream<Path> files = Files.walk(dir)) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Item diamond() {
        return BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("minecraft:diamond"));
    }

    static int diamonds(String name) {
        return player(name).m_150109_().m_18947_(diamond());
    }

    /** Takes back the diamonds a reward gave. */
    static void dropDiamonds(String name) {
        Inventory inventory = player(name).m_150109_();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (inventory.m_8020_(i).m_41720_() == diamond()) {
                inventory.m_6836_(i, ItemStack.f_41583_);
            }
        }
    }
}
