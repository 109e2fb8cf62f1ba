// Stand-in for Minecraft 26.2's class of this name: opening a path prints it.
package net.minecraft.util;

import java.nio.file.Path;

public class Util {
    private Util() {
    }

    /**
     * Always Linux here; the game detects the running system.
     */
    public static OS getPlatform() {
        return OS.LINUX;
    }

    public enum OS {
        LINUX;

        public void openPath(Path path) {
            System.out.println("[open] " + path);
        }
    }
}
