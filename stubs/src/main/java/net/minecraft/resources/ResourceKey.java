// Stand-in for Minecraft 26.2's class of this name: only the members the mod calls.
package net.minecraft.resources;

public class ResourceKey<T> {
    private final Identifier identifier;

    public ResourceKey(Identifier identifier) {
        this.identifier = identifier;
    }

    public Identifier identifier() {
        return identifier;
    }

    @Override
    public boolean equals(Object o) {
        // Equality ignores the registry, unlike the game.
        return o instanceof ResourceKey<?> other && identifier.equals(other.identifier);
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + identifier + "]";
    }
}
