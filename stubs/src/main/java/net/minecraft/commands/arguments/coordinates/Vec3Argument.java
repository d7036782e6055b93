// Stand-in for Minecraft 1.20.1's Vec3Argument (not available here): a position typed in a command.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Errors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

/** {@code x y z}, each a number or {@code ~[offset]} from the source's position. */
public class Vec3Argument implements ArgumentType<Vec3Argument.Coordinates> {
    /** Three coordinates, each absolute or relative to the source. */
    public record Coordinates(double x, boolean relX, double y, boolean relY, double z, boolean relZ) {
        public Vec3 resolve(CommandSourceStack source) {
            Vec3 from = source.m_81371_();
            return new Vec3(relX ? from.f_82479_ + x : x, relY ? from.f_82480_ + y : y, relZ ? from.f_82481_ + z : z);
        }
    }

    public static Vec3Argument vec3() {
        return new Vec3Argument();
    }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).resolve(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double[] values = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    reader.setCursor(start);
                    throw Errors.at(reader, "Incomplete position (expected 3 coordinates)");
                }
                reader.skip();
            }
            if (reader.canRead() && reader.peek() == '~') {
                reader.skip();
                relative[i] = true;
                values[i] = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0;
            } else {
                // Minecraft adds 0.5 to an absolute x or z typed without a decimal point (1 gives
                // 1.5) and also accepts ^ local coordinates. This stub does neither: 1 stays 1.0,
                // and ^ fails as a number.
                values[i] = reader.readDouble();
            }
        }
        return new Coordinates(values[0], relative[0], values[1], relative[1], values[2], relative[2]);
    }
}
