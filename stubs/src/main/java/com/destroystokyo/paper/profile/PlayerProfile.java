// Stand-in for the Paper server API's PlayerProfile: a player's id and name (no skin data).
package com.destroystokyo.paper.profile;

import java.util.Objects;
import java.util.UUID;

/**
 * Only id and name; Paper's profile is an interface that also carries skin properties.
 */
public class PlayerProfile {
    private final UUID id;
    private final String name;

    public PlayerProfile(UUID id, String name) {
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
        return id != null && name != null;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PlayerProfile p && Objects.equals(p.id, id) && Objects.equals(p.name, name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        return "PlayerProfile{id=" + id + ",name=" + name + "}";
    }
}
