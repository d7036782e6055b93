// Stand-in for Minecraft 1.20.1's ShaderInstance (not available here): a named shader.
package net.minecraft.client.renderer;

public class ShaderInstance {

    private final String name;

    public ShaderInstance(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
