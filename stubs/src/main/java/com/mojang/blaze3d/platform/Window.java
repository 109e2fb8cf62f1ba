// Stand-in for Minecraft 26.2's class of this name: a fixed window of 1920x1080 at GUI scale 3.
package com.mojang.blaze3d.platform;

public final class Window {
    public int getGuiScale() {
        return 3;
    }

    public int getGuiScaledWidth() {
        return 640;
    }

    public int getGuiScaledHeight() {
        return 360;
    }
}
