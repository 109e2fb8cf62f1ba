// Stand-in for Minecraft 26.2's interface of this name: only the members the mod calls.
package net.minecraft.core;

public interface Holder<T> {
    T value();

    interface Reference<T> extends Holder<T> {
    }
}
