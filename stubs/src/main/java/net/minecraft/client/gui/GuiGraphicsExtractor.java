// Stand-in for Minecraft 26.2's class of this name: draws straight into an ARGB image at twice the
// GUI size and keeps the strings drawn in the frame.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private static final int SCALE = 2;
    private static final int BACKDROP = 0xFF5B7A99;
    private static final java.awt.Font MONO = font("DejaVu Sans Mono", java.awt.Font.MONOSPACED);
    private static final java.awt.Font SANS = font("DejaVu Sans", java.awt.Font.SANS_SERIF);
    private static final Map<Integer, Glyph> GLYPHS = new ConcurrentHashMap<>();

    private final int guiWidth;
    private final int guiHeight;
    private final BufferedImage image;
    private final Graphics2D g2;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(32);
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private final List<Run> runs = new ArrayList<>();

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        this.image = new BufferedImage(guiWidth * SCALE, guiHeight * SCALE, BufferedImage.TYPE_INT_ARGB);
        this.g2 = image.createGraphics();
        g2.setColor(new Color(BACKDROP, true));
        g2.fillRect(0, 0, image.getWidth(), image.getHeight());
        g2.setComposite(AlphaComposite.SrcOver);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    }

    private static java.awt.Font font(String family, String fallback) {
        java.awt.Font f = new java.awt.Font(family, java.awt.Font.PLAIN, 1);
        if (!f.getFamily().equals(family)) f = new java.awt.Font(fallback, java.awt.Font.PLAIN, 1);
        return f.deriveFont(8f);
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** Layers only matter for the game's batching; here everything is drawn in call order. */
    public void nextStratum() {
    }

    // --- shapes ---

    public void fill(int x1, int y1, int x2, int y2, int color) {
        if ((color >>> 24) == 0) return;
        begin();
        g2.setColor(new Color(color, true));
        g2.fill(rect(x1, y1, x2, y2));
    }

    /** Vertical gradient from the top colour to the bottom colour. */
    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {
        if ((top >>> 24) == 0 && (bottom >>> 24) == 0) return;
        begin();
        g2.setPaint(new GradientPaint(0, Math.min(y1, y2), new Color(top, true), 0, Math.max(y1, y2), new Color(bottom, true)));
        g2.fill(rect(x1, y1, x2, y2));
    }

    /** A one-pixel frame around the box at (x, y) of size w x h. */
    public void outline(int x, int y, int w, int h, int color) {
        fill(x, y, x + w, y + 1, color);
        fill(x, y + h - 1, x + w, y + h, color);
        fill(x, y + 1, x + 1, y + h - 1, color);
        fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    private static Rectangle2D rect(int x1, int y1, int x2, int y2) {
        return new Rectangle2D.Float(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    // --- scissor ---

    /** Clips drawing to the box (in the current pose) until disableScissor; nested boxes intersect. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Vector2f a = pose.transformPosition(x1, y1, new Vector2f());
        Vector2f b = pose.transformPosition(x2, y2, new Vector2f());
        int left = Math.round(Math.min(a.x, b.x) * SCALE);
        int top = Math.round(Math.min(a.y, b.y) * SCALE);
        int right = Math.round(Math.max(a.x, b.x) * SCALE);
        int bottom = Math.round(Math.max(a.y, b.y) * SCALE);
        Rectangle box = new Rectangle(left, top, right - left, bottom - top);
        if (!scissors.isEmpty()) box = box.intersection(scissors.peek());
        if (box.width < 0 || box.height < 0) box = new Rectangle(left, top, 0, 0);
        scissors.push(box);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    // --- text ---

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null || text.isEmpty()) return;
        // As in the game, a colour without alpha bits but with RGB is drawn opaque.
        if ((color >>> 24) == 0 && (color & 0xFFFFFF) != 0) color |= 0xFF000000;
        if ((color >>> 24) == 0) return;
        record(font, text, x, y);
        begin();
        if (shadow) {
            int shade = (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2);
            glyphs(text, x + 1, y + 1, shade);
        }
        glyphs(text, x, y, color);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    /** Each character sits in its own 6 x 9 cell, so drawn widths match Font.width. */
    private void glyphs(String text, int x, int y, int color) {
        g2.setColor(new Color(color, true));
        int cell = 0;
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i)), cell++) {
            int cp = text.codePointAt(i);
            if (Character.isWhitespace(cp)) continue;
            Glyph glyph = GLYPHS.computeIfAbsent(cp, Glyph::new);
            g2.setFont(glyph.font);
            g2.drawString(glyph.text, x + cell * 6 + glyph.offset, y + 7f);
        }
    }

    // --- textures ---

    /** Draws the w x h region at (u, v) of a texture of size texW x texH, repeating past its edge. */
    public void blit(RenderPipeline pipeline, Identifier id, int x, int y, float u, float v, int w, int h,
                     int texW, int texH, int color) {
        blit(id, x, y, u, v, w, h, w, h, texW, texH, color);
    }

    /** Draws the uW x vH region at (u, v) of a texture of size texW x texH, stretched to w x h. */
    public void blit(RenderPipeline pipeline, Identifier id, int x, int y, float u, float v, int w, int h,
                     int uW, int vH, int texW, int texH) {
        blit(id, x, y, u, v, w, h, uW, vH, texW, texH, 0xFFFFFFFF);
    }

    /** Sprites come from the game's atlas, which isn't here: a faint box stands in for them. */
    public void blitSprite(RenderPipeline pipeline, Identifier id, int x, int y, int w, int h, int color) {
        placeholder(x, y, w, h, color);
    }

    private void blit(Identifier id, int x, int y, float u, float v, int w, int h, int uW, int vH,
                      int texW, int texH, int color) {
        if (w <= 0 || h <= 0 || uW <= 0 || vH <= 0) return;
        NativeImage src = pixels(id);
        if (src == null) {
            placeholder(x, y, w, h, color);
            return;
        }
        BufferedImage region = new BufferedImage(uW, vH, BufferedImage.TYPE_INT_ARGB);
        int[] out = ((DataBufferInt) region.getRaster().getDataBuffer()).getData();
        int[] columns = new int[uW];
        for (int i = 0; i < uW; i++) {
            columns[i] = Math.floorMod((int) Math.floor((u + i + 0.5f) * src.getWidth() / texW), src.getWidth());
        }
        for (int j = 0; j < vH; j++) {
            int sy = Math.floorMod((int) Math.floor((v + j + 0.5f) * src.getHeight() / texH), src.getHeight());
            for (int i = 0; i < uW; i++) {
                out[j * uW + i] = tint(src.getPixel(columns[i], sy), color);
            }
        }
        begin();
        g2.drawImage(region, x, y, w, h, null);
    }

    private static NativeImage pixels(Identifier id) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return null;
        AbstractTexture texture = mc.getTextureManager().getTexture(id);
        return texture instanceof DynamicTexture dynamic ? dynamic.getPixels() : null;
    }

    private static int tint(int argb, int color) {
        if (color == 0xFFFFFFFF) return argb;
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int c = ((argb >>> shift) & 0xFF) * ((color >>> shift) & 0xFF) / 255;
            out |= c << shift;
        }
        return out;
    }

    private void placeholder(int x, int y, int w, int h, int color) {
        int alpha = (color >>> 24) * 0x30 / 255;
        if (w > 0 && h > 0 && alpha > 0) fill(x, y, x + w, y + h, alpha << 24 | 0xC0C0C0);
    }

    // --- state ---

    private void begin() {
        g2.setPaint(null);
        g2.setTransform(new AffineTransform());
        g2.setClip(scissors.isEmpty() ? null : scissors.peek());
        AffineTransform t = AffineTransform.getScaleInstance(SCALE, SCALE);
        t.concatenate(new AffineTransform(pose.m00(), pose.m01(), pose.m10(), pose.m11(), pose.m20(), pose.m21()));
        g2.setTransform(t);
    }

    // --- what was drawn ---

    /**
     * Text pieces drawn on one row next to each other (the mod draws some lines glyph by glyph) are
     * joined into one run; a repeated draw of the same glyph at (nearly) the same place is skipped.
     */
    private void record(Font font, String text, int x, int y) {
        Vector2f p = pose.transformPosition(x, y, new Vector2f());
        float scale = (float) Math.hypot(pose.m00(), pose.m01());
        Rectangle2D box = new Rectangle2D.Float(p.x * SCALE, p.y * SCALE, font.width(text) * scale * SCALE, 9 * scale * SCALE);
        Rectangle clip = scissors.isEmpty() ? new Rectangle(0, 0, image.getWidth(), image.getHeight())
                : scissors.peek().intersection(new Rectangle(0, 0, image.getWidth(), image.getHeight()));
        if (clip.isEmpty() || !box.intersects(clip)) return;
        float width = font.width(text) * scale;
        // The mod interleaves rows (outline copies, then the face, glyph by glyph), so the last few
        // runs are searched for the one on this row.
        for (int i = runs.size() - 1; i >= Math.max(0, runs.size() - 4); i--) {
            Run run = runs.get(i);
            if (Math.abs(run.y - p.y) >= 0.01f || Math.abs(run.scale - scale) >= 0.01f) continue;
            if (text.equals(run.piece) && Math.abs(p.x - run.pieceX) <= scale + 0.01f) return;
            float gap = (p.x - run.endX) / (6 * scale);
            if (gap > -0.01f && gap < 3.5f) {
                run.text.append(" ".repeat(Math.round(gap))).append(text);
                run.piece = text;
                run.pieceX = p.x;
                run.endX = p.x + width;
                return;
            }
            break;
        }
        runs.add(new Run(text, p.x, p.y, scale, width));
    }

    /** The strings drawn in this frame, in drawing order; the mod's hand-drawn shadow copies are left out. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (Run run : runs) {
            boolean shadowCopy = false;
            for (Run other : runs) {
                if (other != run && other.text.toString().contentEquals(run.text)
                        && Math.abs(run.x - other.x - run.scale) < 0.01f && Math.abs(run.y - other.y - run.scale) < 0.01f) {
                    shadowCopy = true;
                    break;
                }
            }
            if (!shadowCopy) out.add(run.text.toString());
        }
        return out;
    }

    /** Writes the frame as a PNG (parent directories are created). */
    public void save(Path png) {
        try {
            Path parent = png.toAbsolutePath().getParent();
            if (parent != null) Files.createDirectories(parent);
            ImageIO.write(image, "png", png.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A character with the AWT font that has it, centred in its 6-pixel cell. */
    private static final class Glyph {
        final String text;
        final java.awt.Font font;
        final float offset;

        Glyph(int codepoint) {
            text = new String(Character.toChars(codepoint));
            font = MONO.canDisplay(codepoint) || !SANS.canDisplay(codepoint) ? MONO : SANS;
            float advance = (float) font.getStringBounds(text, new java.awt.font.FontRenderContext(null, true, true)).getWidth();
            offset = Math.max(0, (6 - advance) / 2);
        }
    }

    private static final class Run {
        final StringBuilder text;
        final float x;
        final float y;
        final float scale;
        String piece;
        float pieceX;
        float endX;

        Run(String text, float x, float y, float scale, float width) {
            this.text = new StringBuilder(text);
            this.x = x;
            this.y = y;
            this.scale = scale;
            this.piece = text;
            this.pieceX = x;
            this.endX = x + width;
        }
    }
}
