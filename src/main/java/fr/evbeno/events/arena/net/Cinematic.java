/*
 * Collects a cutscene's duration, fade and title timings and a list of camera keyframes through
 * chainable builder calls, then serializes them into one packet on the arena_cinematic channel for
 * a single player.
 */
package fr.evbeno.events.arena.net;

import fr.evbeno.events.arena.ArenaEvents;
import fr.evbeno.events.arena.config.ArenaConfig;
import fr.evbeno.events.platform.ServerPlayNetworking;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * One cutscene, built on the server and streamed to the client as a list of
 * keyframes to interpolate.
 */
public final class Cinematic {

	public static final ResourceLocation CHANNEL = ArenaEvents.rl("arena_cinematic");

	public final int duration;
	public int fadeIn;
	public int fadeOutStart = -1;
	public Component title = Component.m_237119_();
	public Component subtitle = Component.m_237119_();
	public int titleAt;

	public final List<Key> keys = new ArrayList<>();

	public Cinematic(int duration) {
		this.duration = duration;
	}

	/** Add a keyframe ; yaw and pitch are derived from pointing at the focus. */
	public Cinematic key(int tick, Vec3 position, Vec3 lookAt) {
		// Yaw comes only from the horizontal offset, minus 90, and pitch from the height against
		// the horizontal distance flat, negated.
		Vec3 d = lookAt.m_82546_(position);
		double flat = Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_);
		float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.2957763671875) - 90.0F;
		float pitch = (float) -(Mth.m_14136_(d.f_82480_, flat) * 57.2957763671875);
		// Keys are sent in call order without any sorting by tick.
		keys.add(new Key(tick, position, yaw, pitch));
		return this;
	}

	public Cinematic title(Component title, Component subtitle, int at) {
		this.title = title;
		this.subtitle = subtitle;
		this.titleAt = at;
		return this;
	}

	public void send(ServerPlayer player) {
		if (!ArenaConfig.get().cinematics || !ServerPlayNetworking.canSend(player, CHANNEL)) {
			return; // cinematics disabled, or the client cannot receive the channel
		}
		FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
		// The field order below is the wire format: header values, title parts, key count, then
		// per key its tick, three position doubles and two angle floats; the reader must consume
		// them in exactly this order.
		buf.m_130130_(duration);
		buf.m_130130_(fadeIn);
		buf.m_130130_(fadeOutStart);
		buf.m_130083_(title);
		buf.m_130083_(subtitle);
		buf.m_130130_(titleAt);
		buf.m_130130_(keys.size());
		for (Key key : keys) {
			buf.m_130130_(key.tick);
			buf.writeDouble(key.pos.f_82479_);
			buf.writeDouble(key.pos.f_82480_);
			buf.writeDouble(key.pos.f_82481_);
			buf.writeFloat(key.yaw);
			buf.writeFloat(key.pitch);
		}
		ServerPlayNetworking.send(player, CHANNEL, buf);
	}

	public record Key(int tick, Vec3 pos, float yaw, float pitch) {}
}
