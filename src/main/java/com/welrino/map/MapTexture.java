package com.welrino.map;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Thin wrapper around a {@link DynamicTexture}: the map's shared texture storage.
 * Pixels are written into the texture's native image and uploaded, then blitted.
 */
public final class MapTexture {

    private static final Map<Identifier, DynamicTexture> TEXTURES = new HashMap<>();

    private MapTexture() {
    }

    /** Uploads ARGB pixels (row-major, w*h) into the texture, creating or resizing it. */
    public static void upload(Identifier id, int w, int h, int[] pixels) {
        DynamicTexture texture = TEXTURES.get(id);
        // A texture is recreated whenever the size changes; the old one is released first so the
        // manager doesn't keep it.
        if (texture == null || texture.getPixels() == null
                || texture.getPixels().getWidth() != w || texture.getPixels().getHeight() != h) {
            if (texture != null) {
                Minecraft.getInstance().getTextureManager().release(id);
            }
            texture = new DynamicTexture(id::toString, w, h, false);
            Minecraft.getInstance().getTextureManager().register(id, texture);
            TEXTURES.put(id, texture);
        }
        NativeImage image = texture.getPixels();
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int x = 0; x < w; x++) {
                // Copies one pixel at a time into the image; pixels must hold at least w*h
                // entries.
                image.setPixel(x, y, pixels[row + x]);
            }
        }
        texture.upload();
    }

    /** Blits the texture filling (x, y, w, h); texW/texH is the buffer size in texels. */
    public static void draw(GuiGraphicsExtractor g, Identifier id, int x, int y, int w, int h, int texW, int texH) {
        // Draws nothing until the first upload has created the texture.
        if (!TEXTURES.containsKey(id)) return;
        g.blit(RenderPipelines.GUI_TEXTURED, id, x, y, 0f, 0f, w, h, texW, texH, texW, texH);
    }
}
