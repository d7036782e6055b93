/*
 * Tests the star shower, the cap on fallen stars and the star merchant through commands on a laid
 * test land, with Dev as the player. Each test starts from AutoLand.lay. Each ends by stopping the
 * shower, passing null for both config files, reloading them and clearing the land, so a config
 * written by one test does not reach the next. Shards are counted with StarMerchantShop.shards on
 * Dev, and differences between two counts credit a gain to one action.
 */
package fr.evbeno.events.starfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.events.Session;
import fr.evbeno.events.auto.AutoLand;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StarfallTest {

    @BeforeEach
    void land() {
        AutoLand.lay();
    }

    @AfterEach
    void back() {
        Session.run("/starfall stop");
        AutoLand.config("starfall.json", null);
        AutoLand.config("starmerchant.json", null);
        Session.run("/starfall reload");
        AutoLand.clear();
    }

    private static int shards() {
        return StarMerchantShop.shards(AutoLand.player("Dev"));
    }

    @Test
    void showerLandsStarsGivingShardsWhenTouchedUsedOrHit() {
        // A 60 s shower starts, and a second start with 5 is refused by the minimum of 10. After
        // 191, one star has landed and sent Dev the starfall payload, and no shard has been picked
        // up yet.
        String out = Session.run("/starfall start 60", "/starfall start 5", "!wait 191", "/starfall status");
        assertTrue(out.contains("Star shower, 60 s left, 0 landed"), out);
        assertTrue(out.contains("Integer must not be less than 10, found 5"), out);
        assertTrue(out.contains("[Dev] payload recraftevents:starfall"), out);
        assertTrue(out.contains("1 landed, 1 on the ground, 0 shard(s) picked up."), out);
        // Two more stars land by command, the second a golden one near Dev. After 31, the entities
        // within 80 list three fallen stars with their positions.
        out = Session.run("/starfall land", "/starfall land Dev golden", "!wait 31", "!entities 80");
        assertTrue(out.contains("A star is falling near Dev."), out);
        List<Integer> stars = AutoLand.ids(out, "recraftevents:fallen_star");
        assertEquals(3, stars.size(), out);

        // Each star is collected a different way: use, attack, then walking onto it. Each shard
        // delta must be positive.
        Session.run("!use entity " + stars.get(0));
        int used = shards();
        Session.run("!attack " + stars.get(1));
        int hit = shards() - used;
        // The third star's x and z are taken from its "… at x y z" entity line; the pattern lets x
        // and z be negative, but not y.
        Matcher at = Pattern.compile("entity " + stars.get(2) + " .* at (-?[\\d.]+) ([\\d.]+) (-?[\\d.]+)").matcher(out);
        assertTrue(at.find());
        // Puts Dev on the star at y 64 and waits 1 so the touch is handled.
        Session.run("!tp " + at.group(1) + " 64 " + at.group(3), "!wait 1");
        int touched = shards() - used - hit;
        assertTrue(used > 0 && hit > 0 && touched > 0, used + " " + hit + " " + touched);
        out = Session.run("/starfall status", "/starfall stop");
        // All three stars have landed and none is left on the ground, and the picked-up total
        // equals Dev's shards now.
        assertTrue(out.contains("3 landed, 0 on the ground, " + shards() + " shard(s) picked up."), out);
        assertTrue(out.contains("No star shower. 0 fallen star(s) on the ground."), out);
    }

    @Test
    void noStarLandsPastTheCap() {
        // With a cap of one star, the first land succeeds and the second finds no spot.
        AutoLand.config("starfall.json", "{\"maxStars\": 1}");
        String out = Session.run("/starfall reload", "/starfall land", "/starfall land Dev");
        assertTrue(out.contains("starfall.json and starmerchant.json read again."), out);
        assertTrue(out.contains("A star is falling near Dev.") && out.contains("No spot found for a star near Dev."), out);
        // the falling star lands after the test otherwise, where the next one finds it
        Session.run("!wait 300", "/kill @e[type=recraftevents:fallen_star]");
    }

    @Test
    void merchantShopTakesShardsAndRunsTheOfferCommands() {
        // Two offers: Diamant for 2 shards, running a give, and Rebox for 1, running a rebox
        // command; {player} stands for the buyer's name.
        AutoLand.config("starmerchant.json", "{\"offers\": [{\"name\": \"Diamant\", \"icon\": \"minecraft:diamond\", "
                + "\"shards\": 2, \"commands\": [\"give {player} minecraft:diamond\"]}, "
                + "{\"name\": \"Rebox\", \"shards\": 1, \"commands\": [\"rebox give {player} tier1\"]}]}");
        // Places the merchant, moves Dev beside it and lists entities within 5 to get its id.
        String out = Session.run("/starfall reload", "/starfall merchant place", "!tp 2 64 0.5", "!entities 5");
        assertTrue(out.contains("Star merchant placed."), out);
        int merchant = AutoLand.ids(out, "recraftevents:star_merchant").get(0);
        var diamond = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("minecraft:diamond"));
        var dev = AutoLand.player("Dev");

        // With no shards, clicking slot 12 gives nothing; holding 3, the same click takes 2 and
        // gives one diamond.
        out = Session.run("!use entity " + merchant, "!click 12");
        assertTrue(out.contains("[Dev] menu: Marchand d'étoiles"), out);
        assertEquals(0, dev.m_150109_().m_18947_(diamond));
        Session.run("!hold recraftevents:star_shard 3", "!click 12");
        assertEquals(1, shards());
        assertEquals(1, dev.m_150109_().m_18947_(diamond));
        // Slot 13 is Rebox at 1 shard, which Dev has, but the merchant refuses it, and the shard
        // count stays at 1.
        out = Session.run("!click 13");
        assertTrue(out.contains("Le marchand ne peut pas te donner ça pour le moment."), out);
        assertEquals(1, shards());

        // The second remove finds no merchant within 5 blocks.
        out = Session.run("!close", "/starfall merchant remove", "/starfall merchant remove");
        assertTrue(out.contains("Star merchant removed.") && out.contains("No star merchant within 5 blocks."), out);
    }
}
