package fr.evbeno.events.dungeon.cinematic;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.dungeon.config.DungeonConfig;
import fr.evbeno.events.dungeon.text.Msg;
import fr.evbeno.events.platform.ServerPlayNetworking;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

/** Envoi de cinématiques aux joueurs + cinématiques procédurales du donjon. */
public final class Cinematics {

    public static final ResourceLocation CHANNEL = EvbenoEvents.rl("dungeon_cinematic");

    private Cinematics() {
    }

    public static void send(ServerPlayer player, Cinematic c) {
        // Config : cinématiques désactivées → plus de mouvement de caméra ni de blocage, textes et fondus conservés.
        if (!DungeonConfig.general().cinematics && !c.keys.isEmpty()) {
            // This changes the caller's object. With no points left, the client never moves the
            // camera, because it needs at least two. Text and fades still play.
            c.keys.clear();
            c.angles.clear();
            c.freeze = false;
        }
        // The check comes after the config strip and before the effect, so a player without the
        // channel gets neither the packet nor the effect.
        if (!ServerPlayNetworking.canSend(player, CHANNEL)) {
            return; // sans le mod client : on laisse simplement le joueur libre
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        c.write(buf);
        ServerPlayNetworking.send(player, CHANNEL, buf);
        // The extra 20 ticks keep the effect running a little past the cinematic's end.
        if (c.freeze) {
            // Effet vanilla pendant toute la cinématique figée.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, c.duration + 20, 4, false, false));
        }
    }

    /** Le portail s'ouvre : la caméra tourne autour du joueur en s'éloignant. */
    public static Cinematic portal(ServerPlayer player, String themeName, int color, int duration) {
        Cinematic c = new Cinematic();
        c.duration = duration;
        // There is no return to the player, and there is a fade-out. The client therefore holds a
        // black screen for HOLD_BLACK ticks afterwards.
        c.fadeOut = 25;
        c.returnToPlayer = false;
        c.title = "Le portail s'ouvre...";
        c.subtitle = themeName;
        c.titleColor = Msg.keyRgb();
        Vec3 eye = player.m_146892_();
        c.lookAt = eye.m_82520_(0, -0.4, 0);
        // Arc autour des yeux du joueur, en s'élevant et en s'éloignant.
        double baseAngle = Math.toRadians(player.m_146908_() + 90);
        // Five points 60° apart span 240°. The radius grows from 2.5 to 5.7 and the height from
        // 0.6 to 5.4 above the eyes. Angles are zero because lookAt drives orientation.
        for (int i = 0; i <= 4; i++) {
            double ang = baseAngle + i * Math.PI / 3;
            double r = 2.5 + i * 0.8;
            c.key(eye.m_82520_(Math.cos(ang) * r, 0.6 + i * 1.2, Math.sin(ang) * r), 0, 0);
        }
        return c;
    }

    /** Arrivée dans la salle : balayage panoramique de la salle. */
    public static Cinematic arrival(Vec3 hallCenter, String themeName, String subtitle, int color) {
        Cinematic c = new Cinematic();
        c.duration = 130;
        c.fadeIn = 25;
        c.title = themeName;
        c.subtitle = subtitle;
        c.titleColor = Msg.keyRgb();
        c.lookAt = hallCenter.m_82520_(0, 1.5, 0);
        // Descente en arc depuis le haut d'un coin jusqu'à hauteur d'homme.
        c.key(hallCenter.m_82520_(14, 16, 14), 0, 0);
        // These are fixed offsets from the centre, so the path does not scale with the size of the
        // room.
        c.key(hallCenter.m_82520_(-4, 11, 12), 0, 0);
        c.key(hallCenter.m_82520_(-9, 6, 2), 0, 0);
        c.key(hallCenter.m_82520_(-4, 3.5, -5), 0, 0);
        return c;
    }

    /** Entrée dans la salle du boss / mini-boss : survol autour du mob avant le combat. */
    public static Cinematic bossIntro(Vec3 target, double height, String name, String subtitle, int color,
                                     int duration, boolean miniboss) {
        Cinematic c = new Cinematic();
        c.duration = duration;
        c.title = name;
        c.subtitle = subtitle;
        c.titleColor = Msg.keyRgb();
        c.lookAt = target.m_82520_(0, height * 0.6, 0);
        // Départ à un angle aléatoire, rotation par pas de 72° en se rapprochant et en s'élevant.
        double r = Math.max(5, height * 2.2);
        // This draws from Math.random, not the level's RandomSource.
        double start = Math.random() * Math.PI * 2;
        // The boss gets 6 points over a full 360°, the mini-boss 4 points over 216°. For example,
        // height 3 gives r 6.6, shrinking by 0.528 per step to about 3.96 at step 5. Point height
        // goes from 0.30 to 0.90 of the mob height.
        int steps = miniboss ? 3 : 5;
        for (int i = 0; i <= steps; i++) {
            double ang = start + i * (Math.PI * 2 / 5);
            double rr = r - i * (r * 0.08);
            c.key(target.m_82520_(Math.cos(ang) * rr, height * (0.30 + 0.12 * i), Math.sin(ang) * rr), 0, 0);
        }
        return c;
    }

    /** Bandeau : juste le texte, pas de mouvement. */
    public static Cinematic banner(String title, String subtitle, int color, int duration) {
        Cinematic c = new Cinematic();
        c.duration = duration;
        // There are no points, so the camera never moves. With freeze off, send applies no effect.
        c.freeze = false;
        c.title = title;
        c.subtitle = subtitle;
        c.titleColor = Msg.keyRgb();
        return c;
    }
}
