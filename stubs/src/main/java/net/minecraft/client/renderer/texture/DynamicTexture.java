// Stand-in for Minecraft 26.2's class of this name: a texture whose pixels are kept in a NativeImage.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {
    private final Supplier<String> label;
    private final NativeImage pixels;

    public DynamicTexture(Supplier<String> label, int width, int height, boolean useMipmaps) {
        this.label = label;
        this.pixels = new NativeImage(width, height);
    }

    public NativeImage getPixels() {
        return pixels;
    }

    /** The blit reads the pixels directly, so there is nothing to upload. */
    public void upload() {
    }

    @Override
    public String toString() {
        return "DynamicTexture[" + label.get() + "]";
    }
}
