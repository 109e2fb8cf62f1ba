// Stand-in for Fabric Loader's interface of this name: only the members the mod calls.
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
