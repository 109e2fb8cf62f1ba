// Stand-in for Fabric Loader's interface of this name: only the members the mod calls.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
