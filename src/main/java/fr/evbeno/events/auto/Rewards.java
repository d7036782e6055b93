/*
 * Turns reward settings into effects for a player: runs command lines, rolls weighted loot tables
 * into item stacks, and hands stacks over through inventory or as scattered item entities. Loot
 * describes one table entry. roll sums the weights, walks the table on each roll and asks the
 * chosen entry to build its stack. Entries whose item cannot be found are skipped.
 */
package fr.evbeno.events.auto;

import com.mojang.brigadier.StringReader;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.item.BrokenModels;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

public final class Rewards {

	private Rewards() {
	}

	/**
	 * Public mutable entry. Count defaults to 1 and weight to 10, and nbt is optional tag text.
	 */
	public static final class Loot {
		public String id;
		public int min = 1;
		public int max = 1;
		public int weight = 10;
		public String nbt;

		public Loot() {
		}

		public Loot(String id, int min, int max, int weight) {
			this.id = id;
			this.min = min;
			this.max = max;
			this.weight = weight;
		}

		public Loot nbt(String nbt) {
			this.nbt = nbt;
			return this;
		}

		/**
		 * The id goes through BrokenModels.swap before the registry lookup. A null or unknown id
		 * logs and returns an empty stack. The count is drawn between max(1, min) and max(1,
		 * max(min, max)), so min 3, max 1 always gives 3. Bad tag text is logged and the stack is
		 * kept without it.
		 */
		ItemStack create(RandomSource random) {
			ResourceLocation key = id == null ? null : ResourceLocation.m_135820_(BrokenModels.swap(id));
			Item item = key == null ? Items.f_41852_ : BuiltInRegistries.f_257033_.m_7745_(key);
			if (item == Items.f_41852_) {
				EvbenoEvents.LOGGER.warn("[EvbenoEvents] Reward item {} is not installed.", id);
				return ItemStack.f_41583_;
			}

			ItemStack stack = new ItemStack(item, Mth.m_216271_(random, Math.max(1, min), Math.max(1, Math.max(min, max))));
			if (nbt != null && !nbt.isBlank()) {
				try {
					stack.m_41751_(new TagParser(new StringReader(nbt)).m_129373_());
				} catch (Exception notTags) {
					EvbenoEvents.LOGGER.warn("[EvbenoEvents] Reward item {} has an nbt that does not parse.", id);
				}
			}
			return stack;
		}
	}

	/**
	 * Each non-blank line gets {player} replaced by the player's name and a leading slash removed,
	 * then runs through the server's command source. A failing line is logged and the loop carries
	 * on.
	 */
	public static void commands(MinecraftServer server, List<String> commands, ServerPlayer player) {
		for (String command : commands) {
			if (command == null || command.isBlank()) {
				continue;
			}
			String line = command.replace("{player}", player.m_36316_().getName());
			if (line.startsWith("/")) {
				line = line.substring(1);
			}
			try {
				server.m_129892_().m_230957_(server.m_129893_().m_81324_(), line);
				EvbenoEvents.LOGGER.info("[EvbenoEvents] Reward for {}: /{}", player.m_36316_().getName(), line);
			} catch (Exception e) {
				EvbenoEvents.LOGGER.error("[EvbenoEvents] Reward command failed: /{}", line, e);
			}
		}
	}

	/**
	 * Example: weights 10 and 30 give total 40; pick 25 becomes 15 after the first entry and -15
	 * after the second, which is chosen. Negative weights count as 0, and a zero total returns an
	 * empty list. Rolls whose entry yields an empty stack add nothing, so the result can be
	 * shorter than rolls.
	 */
	public static List<ItemStack> roll(List<Loot> table, int rolls, RandomSource random) {
		List<ItemStack> stacks = new ArrayList<>();
		int total = 0;
		for (Loot loot : table) {
			total += Math.max(0, loot.weight);
		}
		if (total <= 0) {
			return stacks;
		}
		for (int i = 0; i < rolls; i++) {
			int pick = random.m_188503_(total);
			for (Loot loot : table) {
				pick -= Math.max(0, loot.weight);
				if (pick < 0) {
					ItemStack stack = loot.create(random);
					if (!stack.m_41619_()) {
						stacks.add(stack);
					}
					break;
				}
			}
		}
		return stacks;
	}

	public static void give(ServerPlayer player, List<ItemStack> stacks) {
		for (ItemStack stack : stacks) {
			// When m_36054_ returns false, the stack goes to m_36176_ instead.
			if (!player.m_150109_().m_36054_(stack)) {
				player.m_36176_(stack, false);
			}
		}
	}

	/**
	 * Each stack spawns at the given point in a random horizontal direction. Horizontal speed is
	 * strength times 0.4 to 1.0, e.g. 0.2 to 0.5 at strength 0.5, and upward speed is 0.25 to
	 * 0.55.
	 */
	public static void burst(ServerLevel level, Vec3 at, List<ItemStack> stacks, double strength) {
		RandomSource random = level.f_46441_;
		for (ItemStack stack : stacks) {
			ItemEntity item = new ItemEntity(level, at.f_82479_, at.f_82480_, at.f_82481_, stack);
			double angle = random.m_188500_() * Math.PI * 2;
			double speed = strength * (0.4 + random.m_188500_() * 0.6);
			item.m_20334_(Math.cos(angle) * speed, 0.25 + random.m_188500_() * 0.3, Math.sin(angle) * speed);
			item.m_32010_(10);
			level.m_7967_(item);
		}
	}
}
