// Stand-in for Minecraft 26.2's class of this name: an image of ARGB pixels kept in memory.
package com.mojang.blaze3d.platform;

public final class NativeImage {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPixel(int x, int y, int argb) {
        check(x, y);
        pixels[y * width + x] = argb;
    }

    public int getPixel(int x, int y) {
        check(x, y);
        return pixels[y * width + x];
    }

    private void check(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image (" + width + "x" + height + ")");
        }
    }
}
