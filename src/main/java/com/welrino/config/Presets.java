/*
 * Defines the built-in UI colour schemes, each carrying sixteen palette colours, a frame style, a
 * HUD opacity and a rounded flag. settingValues turns a scheme into ordered setting-key to text
 * pairs and blends some secondary colours from the core ones with mix; for DARK it swaps each
 * value for that setting's default. apply parses those texts through the matching Settings entries
 * and records the scheme name with ConfigManager. current rebuilds every scheme's map and compares
 * it against the live serialized settings to find which scheme is fully in effect, falling back to
 * CUSTOM.
 */
package com.welrino.config;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Eingebaute UI-Farbschemata. {@link #apply()} schreibt alle Werte eines Schemas
 * ueber die normalen Setter; {@link #current()} erkennt, welches Schema gerade
 * vollstaendig eingestellt ist.
 */
public enum Presets {

    /**
     * Arguments follow the constructor order: bg, header, sidebar, button, selected, hover, text,
     * heading, subtitle, accent, border, hudBg, hudText, day, night, time, then frame, hudOpacity
     * and rounded.
     */
    CLASSIC   (0x2B2B2B, 0x3C3C3C, 0x323232, 0x6F6F6F, 0x4E8A3E, 0x8B8B8B,
               0xFFFFFF, 0xFFFF55, 0xA0A0A0, 0x55FF55, 0, 0,
               0xFFFFFF, 0xFFFF55, 0x5555FF, 0x55FFFF,
               Opt.FrameStyle.MINECRAFT, 140, false),
    DARK      (0x111319, 0x171A22, 0x14161D, 0x252A36, 0x5865F2, 0x3A4256,
               0xF1F3F8, 0xFFC857, 0x8A93A8, 0x6C7CFF, 0x2A2F3C, 0x0E1016,
               0xFFFFFF, 0xFFC73A, 0x7A8CFF, 0x5BB8F0,
               Opt.FrameStyle.ROUNDED, 200, true),
    LIGHT     (0xEDEFF3, 0xD9DEE8, 0xE2E6EE, 0xC4CAD6, 0x7FB6FF, 0xAFC6F0,
               0x1C2230, 0x2D5BD3, 0x5C6577, 0x2D7CF0, 0x9AA3B5, 0xF4F6FA,
               0x1C2230, 0xE6A100, 0x4A5DD8, 0x1E8FD8,
               Opt.FrameStyle.FLAT, 200, true),
    FOREST    (0x14201A, 0x1F3326, 0x182A20, 0x3F5E47, 0x4E8A3E, 0x6C9A6E,
               0xE6F2E3, 0xB7E36B, 0x8FAE92, 0x6FCF5B, 0x0B140E, 0x0F1C14,
               0xE6F2E3, 0xD7E36B, 0x6FA8C9, 0x8BD48E,
               Opt.FrameStyle.MINECRAFT, 170, true),
    EMERALD   (0x0E1F19, 0x12362A, 0x0F2A21, 0x1F6B50, 0x17A673, 0x34C58F,
               0xE8FFF6, 0x50FFB0, 0x84B8A4, 0x17D88B, 0x062019, 0x0A1F18,
               0xE8FFF6, 0x7DFFBF, 0x4FD1C5, 0x17D88B,
               Opt.FrameStyle.ROUNDED, 170, true),
    NETHER    (0x1E0B0B, 0x3A1212, 0x2A0E0E, 0x6B2020, 0xB0361E, 0x8E3B2E,
               0xFFE3D6, 0xFF8A3D, 0xC48B7C, 0xFF5A1F, 0x0D0303, 0x1A0707,
               0xFFE3D6, 0xFFB347, 0xD84A4A, 0xFF7A3D,
               Opt.FrameStyle.MINECRAFT, 180, false),
    END       (0x14121E, 0x231E36, 0x1B1729, 0x3B335A, 0x8E6FD8, 0x6B5BA8,
               0xF0ECD0, 0xE8E3A2, 0xA59FC0, 0xC08CFF, 0x07060C, 0x100E18,
               0xF0ECD0, 0xE8E3A2, 0xB57CFF, 0x9E8CFF,
               Opt.FrameStyle.ROUNDED, 170, true),
    ICE       (0x13202A, 0x1D3445, 0x182A37, 0x3E6A88, 0x5AB4E8, 0x7EC4EB,
               0xEAF7FF, 0xA6E4FF, 0x8AB0C6, 0x8EDCFF, 0x0A141B, 0x102030,
               0xEAF7FF, 0xFFF3B0, 0x8EDCFF, 0xBFEFFF,
               Opt.FrameStyle.ROUNDED, 150, true),
    OCEAN     (0x0B1A2B, 0x10304D, 0x0E253D, 0x1D4E7A, 0x1F7FC4, 0x3B8FD0,
               0xE3F1FF, 0x5CD2FF, 0x7FA2C2, 0x2FA8FF, 0x05101C, 0x0A1A2C,
               0xE3F1FF, 0xFFD27A, 0x3D7BFF, 0x2FE0D0,
               Opt.FrameStyle.ROUNDED, 170, true),
    SUNSET    (0x241321, 0x40203A, 0x321A2E, 0x6E3456, 0xE0663B, 0xB4507A,
               0xFFEFE6, 0xFFB25C, 0xC99AA8, 0xFF7A45, 0x120810, 0x221220,
               0xFFEFE6, 0xFFB25C, 0xC86BD8, 0xFF8A70,
               Opt.FrameStyle.ROUNDED, 170, true),
    PURPLE_NEON(0x0E0716, 0x1E0E33, 0x170A27, 0x3A1A66, 0xB026FF, 0x7A3CFF,
               0xF4E8FF, 0xFF4DF0, 0x9C86C4, 0x00F0FF, 0xB026FF, 0x0E0716,
               0xF4E8FF, 0xFF4DF0, 0x00F0FF, 0xB026FF,
               Opt.FrameStyle.FLAT, 190, false),
    REDSTONE  (0x1A1212, 0x2E1A1A, 0x241616, 0x5A2A2A, 0xC21E1E, 0x8A3A3A,
               0xF5E6E6, 0xFF3B3B, 0xA88C8C, 0xFF2020, 0x000000, 0x150D0D,
               0xF5E6E6, 0xFF6B6B, 0x9E1E1E, 0xFF3B3B,
               Opt.FrameStyle.MINECRAFT, 180, false),
    GOLD      (0x1C170C, 0x33280F, 0x28200D, 0x6B5520, 0xC9A227, 0x9C8240,
               0xFFF6DB, 0xFFD700, 0xBFA978, 0xFFC400, 0x0E0B04, 0x1A1508,
               0xFFF6DB, 0xFFD700, 0xC9A227, 0xFFE680,
               Opt.FrameStyle.MINECRAFT, 170, true),
    MINIMAL   (0x111111, 0x161616, 0x141414, 0x2A2A2A, 0x3A3A3A, 0x333333,
               0xE0E0E0, 0xFFFFFF, 0x8A8A8A, 0xBBBBBB, 0x111111, 0x000000,
               0xE0E0E0, 0xBBBBBB, 0xBBBBBB, 0xBBBBBB,
               Opt.FrameStyle.FLAT, 90, true),
    TRANSPARENT(0x101014, 0x18181F, 0x14141A, 0x34343F, 0x4F7CFF, 0x4A4A5A,
               0xFFFFFF, 0xFFFFFF, 0xB0B0B0, 0x4F7CFF, 0, 0,
               0xFFFFFF, 0xFFC73A, 0x7A8CFF, 0x5BB8F0,
               Opt.FrameStyle.FLAT, 0, true),
    RETRO_PIXEL(0x1D1B2A, 0x2E2A45, 0x25223A, 0x55507A, 0x29ADFF, 0x7E78B0,
                0xFFF1E8, 0xFFEC27, 0xC2C3C7, 0x00E436, 0x000000, 0x1D2B53,
                0xFFF1E8, 0xFFEC27, 0x29ADFF, 0x00E436,
                Opt.FrameStyle.MINECRAFT, 220, false),
    MODERN_DARK(0x0F1115, 0x171A21, 0x13161C, 0x262B36, 0x2F6FED, 0x323A4C,
                0xECEFF4, 0xFFFFFF, 0x8B93A5, 0x2F6FED, 0x252A35, 0x0F1115,
                0xECEFF4, 0xF5C451, 0x8C9EFF, 0x52B6F0,
                Opt.FrameStyle.ROUNDED, 200, true),
    MEDIEVAL  (0x2A1F14, 0x3F2E1C, 0x332518, 0x6B5236, 0x8C6A2E, 0x8A6E4E,
               0xF2E6CF, 0xE8C26A, 0xB8A27E, 0xD9A84E, 0x120C06, 0x241A10,
               0xF2E6CF, 0xE8C26A, 0x9DB0D0, 0xC9A66B,
               Opt.FrameStyle.MINECRAFT, 200, false),
    /** Benutzerdefiniert: liefert keine eigenen Werte. */
    CUSTOM    (0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
               Opt.FrameStyle.MINECRAFT, 0, true);

    // ------------------------------------------------------------- Palette
    public final int bg;
    public final int header;
    public final int sidebar;
    public final int button;
    public final int selected;
    public final int hover;
    public final int text;
    public final int heading;
    public final int subtitle;
    public final int accent;
    public final int border;
    public final int hudBg;
    public final int hudText;
    public final int day;
    public final int night;
    public final int time;
    // ------------------------------------------------------- Form & Effekte
    /** Standardform der Elementflaechen. */
    public final Opt.FrameStyle frame;
    /** Standard-HUD-Farbdeckkraft. */
    public final int hudOpacity;
    /** Ob das Schema abgerundete Ecken vorsieht. */
    public final boolean rounded;

    /**
     * Only stores the arguments; every value reaches the settings later through settingValues.
     */
    private Presets(int bg, int header, int sidebar, int button, int selected, int hover,
                    int text, int heading, int subtitle, int accent, int border,
                    int hudBg, int hudText, int day, int night, int time,
                    Opt.FrameStyle frame, int hudOpacity, boolean rounded) {
        this.bg = bg;
        this.header = header;
        this.sidebar = sidebar;
        this.button = button;
        this.selected = selected;
        this.hover = hover;
        this.text = text;
        this.heading = heading;
        this.subtitle = subtitle;
        this.accent = accent;
        this.border = border;
        this.hudBg = hudBg;
        this.hudText = hudText;
        this.day = day;
        this.night = night;
        this.time = time;
        this.frame = frame;
        this.hudOpacity = hudOpacity;
        this.rounded = rounded;
    }

    /** Anzeigename ueber den Sprachschluessel. */
    public String labelKey() {
        // Locale.ROOT keeps the lowercasing independent of the default locale, so PURPLE_NEON
        // always yields "dnc.preset.purple_neon".
        return "dnc.preset." + name().toLowerCase(Locale.ROOT);
    }

    public boolean isCustom() {
        return this == CUSTOM;
    }

    /**
     * Blends the three low bytes of a and b channel by channel as av + (bv - av) * t, rounded. Any
     * top byte is dropped, so the result's top byte is 0. Example: mix(0x000000, 0xFFFFFF, 0.5F)
     * gives round(127.5) = 128 per channel, so 0x808080. For t between 0 and 1 each channel stays
     * within 0..255 and cannot spill into its neighbour.
     */
    private static int mix(int a, int b, float t) {
        int result = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int av = (a >> shift) & 0xFF;
            int bv = (b >> shift) & 0xFF;
            result |= Math.round(av + (bv - av) * t) << shift;
        }
        return result;
    }

    /**
     * Alle Schemawerte als serialisierte Texte ({@link Setting#key} → Wert).
     *
     * <p>Einige Nebenfarben (Icons, Trenner, Eingaben, Auswahllisten, deaktivierte
     * Elemente) werden aus den Kernfarben gemischt. Fuer {@link #CUSTOM} ist die
     * Liste leer.</p>
     */
    public Map<String, String> settingValues() {
        // The LinkedHashMap keeps insertion order, so apply sets values and current compares them
        // in the order written below. CUSTOM gets an empty map.
        Map<String, String> m = new LinkedHashMap<>();
        if (isCustom()) {
            return m;
        }
        put(m, S.UI_BG, bg);
        put(m, S.UI_HEADER, header);
        put(m, S.UI_SIDEBAR, sidebar);
        put(m, S.UI_BUTTON, button);
        put(m, S.UI_SELECTED, selected);
        put(m, S.UI_HOVER, hover);
        put(m, S.UI_TEXT, text);
        put(m, S.UI_HEADING, heading);
        put(m, S.UI_SUBTITLE, subtitle);
        // The progress and slider settings both take the accent colour.
        put(m, S.UI_PROGRESS, accent);
        put(m, S.UI_SLIDER, accent);
        put(m, S.UI_BORDER, border);
        // Icons sit 40% of the way from text toward subtitle; the separator is bg with 12% of text
        // blended in.
        put(m, S.UI_ICON, mix(text, subtitle, 0.40F));
        put(m, S.UI_SEPARATOR, mix(bg, text, 0.12F));
        // Mixing with 0 darkens bg toward black. A bg channel of 64 becomes round(64 * 0.55) =
        // round(35.2) = 35.
        put(m, S.UI_INPUT, mix(bg, 0, 0.45F));
        put(m, S.UI_DROPDOWN, mix(sidebar, text, 0.06F));
        put(m, S.UI_DISABLED, mix(bg, subtitle, 0.45F));
        put(m, S.C_ACCENT_DAY, day);
        put(m, S.C_ACCENT_NIGHT, night);
        put(m, S.C_NOTIFY_BG, header);
        put(m, S.C_NOTIFY_TEXT, text);
        put(m, S.PH_COLOR, hudText);
        // These three are not colours, so they are written as plain text instead of going through
        // put. The shadow is "true" for every scheme except MINIMAL and LIGHT.
        m.put(S.PH_BG_OPACITY.key, Integer.toString(hudOpacity));
        m.put(S.MENU_FRAME.key, frame.name());
        m.put(S.MENU_SHADOW.key, Boolean.toString(this != MINIMAL && this != LIGHT));
        // DARK steht fuer den Werkszustand: statt der Palettenwerte gelten die
        // Standardwerte der jeweiligen Einstellungen.
        if (this == DARK) {
            // setValue replaces entries in place, so order and key set stay unchanged. Keys with
            // no registered setting keep the palette value.
            for (Map.Entry<String, String> entry : m.entrySet()) {
                Setting s = Settings.get(entry.getKey());
                if (s != null) {
                    entry.setValue(s.serializeDefault());
                }
            }
        }
        return m;
    }

    /**
     * Every colour goes through Hex.format, so current compares against that text form.
     */
    private static void put(Map<String, String> m, Setting.Color s, int argb) {
        m.put(s.key, Hex.format(argb));
    }

    /**
     * Uebernimmt das Schema in die Laufzeitwerte. Ungueltige Eintraege werden
     * uebersprungen; das gewaehlte Schema wird vermerkt.
     */
    public void apply() {
        // The map is rebuilt on each call. Keys without a registered setting are skipped, and the
        // rest are applied in map order.
        for (Map.Entry<String, String> e : settingValues().entrySet()) {
            Setting s = Settings.get(e.getKey());
            if (s != null) {
                applyText(s, e.getValue());
            }
        }
        // The name is recorded even for CUSTOM, whose empty map changes no setting.
        ConfigManager.setExtra("design.preset", this.name());
    }

    private static void applyText(Setting s, String raw) {
        // A null parse result leaves the setting at its current value instead of aborting the
        // remaining entries.
        Object parsed = s.parse(raw);
        if (parsed == null) {
            return;
        }
        s.set(parsed);
    }

    /**
     * Erkennt das aktuelle Schema; eine einzige abweichende Farbe oder ein
     * abweichendes Formelement liefert {@link #CUSTOM}.
     */
    public static Presets current() {
        // Schemes are checked in declaration order and the first full match wins. If two schemes
        // produce identical maps, the earlier one is reported.
        for (Presets p : values()) {
            // CUSTOM is skipped because its empty map would match any state.
            if (p.isCustom()) {
                continue;
            }
            boolean match = true;
            for (Map.Entry<String, String> e : p.settingValues().entrySet()) {
                Setting s = Settings.get(e.getKey());
                // A key with no registered setting counts as a mismatch. equalsIgnoreCase keeps
                // hex digit case from breaking a match. Because DARK's map holds defaults, DARK is
                // reported whenever those settings serialize to their defaults.
                if (s == null || !s.serialize().equalsIgnoreCase(e.getValue())) {
                    match = false;
                    break;
                }
            }
            if (match) {
                return p;
            }
        }
        // Reached when no scheme matches every one of its entries.
        return CUSTOM;
    }
}
