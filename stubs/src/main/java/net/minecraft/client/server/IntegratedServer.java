// Stand-in for Minecraft 26.2's class of this name: a singleplayer world in a folder.
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.world.level.storage.LevelResource;

public class IntegratedServer {
    private final Path worldDir;

    public IntegratedServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    /** The world folder (ROOT is the only resource). */
    public Path getWorldPath(LevelResource resource) {
        return worldDir;
    }
}
