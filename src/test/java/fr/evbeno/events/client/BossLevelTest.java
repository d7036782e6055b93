package fr.evbeno.events.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.events.raid.Raid;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/** Raid.askedByBossLevel answers from who asks, as ProminentBossLevelMixin needs. */
public class BossLevelTest {

    /** Stands for a talent mod's boss check: its proxy lies outside this mod, its method names a boss. */
    public interface Asker {
        boolean bossLevelCheck();

        boolean playerLevel();
    }

    @Test
    void onlyACallerOutsideTheModWithBossInItsNameAsksForABossLevel() {
        Asker asker = (Asker) Proxy.newProxyInstance(Asker.class.getClassLoader(), new Class<?>[] {Asker.class},
                (proxy, method, args) -> Raid.askedByBossLevel());
        assertTrue(asker.bossLevelCheck());
        assertFalse(asker.playerLevel());
        assertFalse(Raid.askedByBossLevel());
    }
}
