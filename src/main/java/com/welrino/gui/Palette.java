package com.welrino.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * The colour picker's named colour palette: colour groups, each with six colours.
 */
public final class Palette {

    private Palette() {}

    /** A named colour group: an id and six colours. */
    public record Group(String id, int[] shades) {}

    /** Blend a colour toward a target by "amount" (0 = unchanged, 1 = fully the target) for the shade ramp. */
    static int mix(int rgb, int target, float amount) {
        int out = 0;
        // Walks the red, green and blue bytes (shifts 16, 8, 0) one at a time, so the alpha byte
        // of the result is always 0.
        for (int sh = 16; sh >= 0; sh -= 8) {
            int a = (rgb >> sh) & 0xFF, b = (target >> sh) & 0xFF;
            // Each channel stays in 0..255 as long as amount is in 0..1; for example mixing 0x80
            // toward 0xFF at 0.5 gives round(128 + 63.5) = 192.
            out |= Math.round(a + (b - a) * amount) << sh;
        }
        return out;
    }

    /** Six shades from one base colour: light -&gt; base -&gt; dark. */
    static int[] shades(int base) {
        // Index 3 is always the unchanged base; callers that want the group's own colour can rely
        // on that slot.
        return new int[] {
            mix(base, 0xFFFFFF, 0.60f), // tint   (lightest)
            mix(base, 0xFFFFFF, 0.35f), // light
            mix(base, 0xFFFFFF, 0.15f), // soft
            base,                       // base
            mix(base, 0x000000, 0.28f), // dark
            mix(base, 0x000000, 0.52f), // deep   (darkest)
        };
    }

    /** An RGB colour from hue (wrapped into 0..1), saturation and value (0..1). */
    public static int hsv(float hue, float saturation, float value) {
        // Java's % keeps the sign of the dividend, so -0.25 becomes -0.25 here and 0.75 on the
        // next line.
        float h = hue % 1f;
        if (h < 0) h += 1f;
        // h is below 1, so i is 0..5; the i % 6 below and the default case still cover any
        // rounding at the edge.
        int i = (int) Math.floor(h * 6);
        float f = h * 6 - i;
        float p = value * (1 - saturation);
        float q = value * (1 - f * saturation);
        float t = value * (1 - (1 - f) * saturation);
        float r, g, b;
        switch (i % 6) {
            case 0 -> { r = value; g = t; b = p; }
            case 1 -> { r = q; g = value; b = p; }
            case 2 -> { r = p; g = value; b = t; }
            case 3 -> { r = p; g = q; b = value; }
            case 4 -> { r = t; g = p; b = value; }
            default -> { r = value; g = p; b = q; }
        }
        // Channels are rounded from 0..1 to 0..255 with no alpha byte; saturation or value outside
        // 0..1 would spill into the neighbouring channel.
        return Math.round(r * 255) << 16 | Math.round(g * 255) << 8 | Math.round(b * 255);
    }

    /** The RGB colour's hue, saturation and value (hue 0..1, sat 0..1, val 0..1). */
    public static float[] toHsv(int rgb) {
        float r = ((rgb >> 16) & 255) / 255f, g = ((rgb >> 8) & 255) / 255f, b = (rgb & 255) / 255f;
        float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        float d = max - min, h;
        // Greys (no channel spread) get hue 0, and black gets saturation 0 from the max == 0 guard
        // below, which avoids dividing by zero.
        if (d == 0) h = 0;
        else if (max == r) h = ((g - b) / d) / 6f;
        else if (max == g) h = ((b - r) / d + 2) / 6f;
        else h = ((r - g) / d + 4) / 6f;
        // The red branch yields -1/6..0 when blue exceeds green; wrapping keeps hue in 0..1 to
        // match what hsv accepts.
        if (h < 0) h += 1f;
        return new float[] { h, max == 0 ? 0 : d / max, max };
    }

    /**
     * Each row must be {String, Integer}; build casts both, so any other type throws
     * ClassCastException during class initialisation.
     */
    private static final Object[][] HUE_BASES = { // {id, base} -- each expanded into six shades
        {"red", 0xE53935}, {"orange", 0xFB8C00}, {"yellow", 0xFDD835}, {"gold", 0xD4A017},
        {"light_green", 0x8BC34A}, {"green", 0x43A047}, {"dark_green", 0x1B5E20}, {"turquoise", 0x26A69A},
        {"cyan", 0x00BCD4}, {"light_blue", 0x4FC3F7}, {"blue", 0x1E88E5}, {"dark_blue", 0x1A237E},
        {"violet", 0x7E57C2}, {"purple", 0x9C27B0}, {"pink", 0xE91E63}, {"rose", 0xF48FB1},
        {"brown", 0x795548}, {"beige", 0xD7C4A3} };

    /** All colour groups: the hue families, then the neutrals, then the Minecraft groups. */
    public static final Group[] GROUPS = build();

    private static Group[] build() {
        List<Group> all = new ArrayList<>();
        // Every group, fixed or generated, holds exactly six colours, as the Group record
        // promises.
        for (Object[] row : HUE_BASES) all.add(new Group((String) row[0], shades((int) row[1])));
        // Neutrals, each with six fixed shades from light to dark.
        all.add(new Group("white", new int[] { 0xFFFFFF, 0xFAFAFA, 0xF5F5F5, 0xEEEEEE, 0xE6E6E6, 0xDDDDDD }));
        all.add(new Group("silver", new int[] { 0xE8E8EE, 0xD5D6DC, 0xC0C0C8, 0xA9AAB2, 0x92939B, 0x7C7D85 }));
        all.add(new Group("gray", new int[] { 0xBDBDBD, 0xAAAAAA, 0x9E9E9E, 0x8A8A8A, 0x757575, 0x616161 }));
        all.add(new Group("dark_gray", new int[] { 0x555555, 0x4A4A4A, 0x3D3D3D, 0x303030, 0x262626, 0x1F1F1F }));
        all.add(new Group("black", new int[] { 0x1A1A1A, 0x141414, 0x101018, 0x0B0B0F, 0x060606, 0x000000 }));
        // Minecraft: chat colours and block colours as six-colour cards.
        all.add(new Group("minecraft_chat", new int[] { 0xFF5555, 0xFFAA00, 0xFFFF55, 0x55FF55, 0x55FFFF, 0x5555FF }));
        all.add(new Group("minecraft_chat2", new int[] { 0xFF55FF, 0xAA00AA, 0x0000AA, 0x00AAAA, 0x00AA00, 0xAA0000 }));
        all.add(new Group("minecraft_blocks", new int[] { 0x7CBD6B, 0x866043, 0x9C9C9C, 0x4AEDD9, 0x17DD62, 0xD91E1E }));
        return all.toArray(new Group[0]);
    }
}
