// Stand-in for Minecraft 1.20.1's GameProfile (not available here): only the members this mod calls.
package com.mojang.authlib;

import java.util.Objects;
import java.util.UUID;

/** A player's account: UUID and name. */
public class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isComplete() {
        return id != null && name != null && !name.isBlank();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof GameProfile p && Objects.equals(id, p.id) && Objects.equals(name, p.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        return "GameProfile{id=" + id + ", name=" + name + "}";
    }
}
