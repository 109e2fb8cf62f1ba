/*
 * A modal screen for editing one Setting.Color. Every change is written straight into the setting
 * while the user picks from a grouped palette, the recent and favorite swatch rows, an HSV square
 * with a hue bar, or a hex field, and cancelling restores the starting value. layout() recomputes
 * all positions in virtual pixels (screen size divided by uiScale) on every frame. The click
 * handlers convert mouse coordinates the same way and reuse those fields, so hit tests rely on a
 * frame having been drawn first. hue, sat and val track the edited color, and the recent and
 * favorite lists persist as comma-separated hex strings in ConfigManager extras.
 */
package com.welrino.gui;

import com.welrino.config.ConfigManager;
import com.welrino.config.Hex;
import com.welrino.config.S;
import com.welrino.config.Setting;
import com.welrino.hud.CountdownHud;
import com.welrino.hud.PlaytimeHud;
import com.welrino.logic.CountdownState;
import com.welrino.logic.Playtime;
import com.welrino.logic.Sounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** Per-color picker modal: grouped palette, recent/favorite lists, HSV editing and exact hexadecimal input. */
public class ColorPickerScreen extends Screen {
    /**
     * Shared cap for both lists: apply trims the recent list to it, and the "+" slot refuses new
     * favorites once the list reaches it.
     */
    private static final int MAX_LIST = 12;

    private final MainScreen parent;
    private final Setting.Color setting;
    /**
     * Color held when the picker opened; cancel writes it back and the "before" swatch shows it.
     */
    private final int original;
    /**
     * hue, sat and val drive the knob positions; dragTo clamps sat and val to 0..1 and hue to
     * 0..0.999.
     */
    private float hue;
    private float sat;
    private float val;
    private EditBox hexBox;
    /**
     * Status line under the hex row; messageError also switches the hex text to the warning color.
     */
    private String message = "";
    private boolean messageError;
    private int drag; // 0 none, 1 sv square, 2 hue bar
    /**
     * Both lists are read once, when the screen is constructed, and are written back by store
     * whenever they change.
     */
    private final List<Integer> recent = load("colors.recent");
    private final List<Integer> favorites = load("colors.favorites");
    /**
     * Reset at the start of each render and set by whichever palette tile, list swatch or "+" slot
     * is under the mouse; it replaces the default hint text.
     */
    private String hoverName;
    /**
     * uiScale maps virtual to real pixels; vw and vh are the screen size in virtual pixels.
     */
    private float uiScale;
    private int vw;
    private int vh;

    // Layout (computed in virtual, scaled, pixels)
    private int px;
    private int py;
    private int pw;
    private int ph;
    private int palX;
    private int palY;
    private int tile;
    private int svX;
    private int svY;
    private int svW;
    private int svH;
    private int hueX;
    private int recentY;
    private int favY;
    private int prevX;
    private int prevY;
    private int hexY;
    private int btnY;
    private int footY;

    /**
     * Captures the starting color before any edit, then seeds hue, sat and val from it.
     */
    public ColorPickerScreen(MainScreen parent, Setting.Color setting) {
        super(Component.translatable("dnc.picker.title"));
        this.parent = parent;
        this.setting = setting;
        this.original = setting.rgb();
        fromRgb(this.original);
    }

    /**
     * Splits the stored string on commas, skips tokens Hex.parse rejects, and drops repeats while
     * keeping first-seen order.
     */
    private static List<Integer> load(String key) {
        List<Integer> out = new ArrayList<>();
        for (String tok : ConfigManager.extra(key, "").split(",")) {
            Hex.Result r = Hex.parse(tok);
            if (r.ok() && !out.contains(r.rgb())) out.add(r.rgb());
        }
        return out;
    }

    /**
     * Writes the colors in list order, in the same comma-joined hex form that load reads back.
     */
    private static void store(String key, List<Integer> colors) {
        List<String> toks = new ArrayList<>();
        for (int c : colors) toks.add(Hex.format(c));
        ConfigManager.setExtra(key, String.join(",", toks));
    }

    private void fromRgb(int rgb) {
        float[] hsv = Palette.toHsv(rgb);
        hue = hsv[0];
        sat = hsv[1];
        val = hsv[2];
    }

    /**
     * Writes the setting immediately, so the color applies live. Drags pass updateHsv false so the
     * knobs keep the dragged HSV instead of values re-derived from RGB. The hex text is only
     * rewritten while the box is unfocused, so it never overwrites what the user is typing.
     */
    private void setColor(int rgb, boolean updateHsv, boolean updateHex) {
        setting.set(rgb);
        if (updateHsv) fromRgb(rgb);
        if (updateHex && hexBox != null && !hexBox.isFocused()) hexBox.setValue(Hex.format(rgb));
        if (updateHex) {
            message = "";
            messageError = false;
        }
    }

    @Override
    protected void init() {
        // init can run more than once, for example on resize; the null check keeps the existing
        // box and its text.
        if (hexBox == null) {
            hexBox = new EditBox(font, 0, 0, 60, 12, Component.translatable("dnc.picker.hex"));
            hexBox.setMaxLength(9);
            hexBox.setBordered(false);
            hexBox.setValue(Hex.format(setting.rgb()));
            // The responder fires on every text change. It only acts while the box is focused, so
            // setValue calls made by setColor and paste (both with the box unfocused) do not
            // re-parse. Each failure maps to a translation key built from the lowercase error
            // constant name.
            hexBox.setResponder(text -> {
                if (!hexBox.isFocused()) return; // ignore programmatic updates
                Hex.Result r = Hex.parse(text);
                if (r.ok()) {
                    setting.set(r.rgb());
                    fromRgb(r.rgb());
                    message = I18n.get("dnc.picker.valid");
                    messageError = false;
                } else {
                    message = I18n.get("dnc.picker.error." + r.error().name().toLowerCase(Locale.ROOT));
                    messageError = true;
                }
            });
        }
    }

    /**
     * The scale is the menu scale percent, times 1.25 with large text, capped so a 330x230 virtual
     * panel fits the window, and never below 0.5. For example, a 264x460 window at 100% gives
     * min(1, min(0.8, 2)) = 0.8, so vw = 330, vh = 575, pw = min(318, max(310, 264)) = 310 and ph
     * = 236.
     */
    private void layout() {
        uiScale = Math.max(0.5f, Math.min(
                (S.MENU_SCALE.i() / 100f) * (S.LARGE_TEXT.on() ? 1.25f : 1f),
                Math.min(width / 330f, height / 230f)));
        vw = Math.round(width / uiScale);
        vh = Math.round(height / uiScale);
        pw = Math.min(vw - 12, Math.max(310, Math.min(400, Math.round(vw * 0.80f))));
        ph = Math.min(vh - 10, Math.max(214, Math.min(236, Math.round(vh * 0.86f))));
        px = (vw - pw) / 2;
        py = (vh - ph) / 2;
        int rightPanel = 116;
        // Each palette column takes tile+1 pixels. The width left after the right panel and
        // margins is split across the groups, and the tile is clamped to 6..10.
        tile = Math.max(6, Math.min(10, (pw - rightPanel - 22) / Palette.GROUPS.length - 1));
        palX = px + 8;
        palY = py + 30;
        // The palette is six rows of tile+1 pixels, followed by 14 pixels for the hint line.
        recentY = palY + 6 * (tile + 1) + 14;
        favY = recentY + 17;
        // The right panel is anchored to the panel's right edge, 116 pixels wide.
        svX = px + pw - rightPanel - 6;
        svY = py + 30;
        svW = rightPanel - 16;
        svH = 56;
        hueX = svX + svW + 4;
        prevX = svX;
        prevY = svY + svH + 6;
        hexY = prevY + 17;
        btnY = hexY + 26;
        footY = py + ph - 20;
    }

    /**
     * vx and vy convert raw screen coordinates into the virtual coordinates used by every layout
     * field.
     */
    private double vx(double x) { return x / uiScale; }
    private double vy(double y) { return y / uiScale; }
    /**
     * Half-open rectangle test: the right and bottom edges are excluded, so adjacent cells never
     * both match.
     */
    private static boolean in(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int rawX, int rawY, float delta) {
        // Layout runs every frame, so window size and scale setting changes take effect without
        // re-init.
        layout();
        int mx = (int) vx(rawX);
        int my = (int) vy(rawY);
        hoverName = null;
        // All drawing below uses virtual coordinates under this scale; the matching pop is at the
        // end of the method.
        g.pose().pushMatrix();
        g.pose().scale(uiScale, uiScale);

        if (S.MENU_SHADOW.on()) Ui.shadow(g, px, py, pw, ph, 1.6f);
        Ui.box(g, px, py, pw, ph, Theme.panel(), Theme.border());
        g.fill(px + 2, py + 1, px + pw - 2, py + 2, Theme.header());
        g.fill(px + 1, py + 2, px + pw - 1, py + 19, Theme.header());
        // The accent stripe is drawn in 24 segments. The integer bounds make the segments abut
        // exactly, and i/23f runs the accent from 0 to 1.
        for (int i = 0; i < 24; i++) {
            int xa = px + 1 + (pw - 2) * i / 24;
            int xb = px + 1 + (pw - 2) * (i + 1) / 24;
            g.fill(xa, py + 19, xb, py + 20, Theme.accent(i / 23f));
        }
        Ui.rounded(g, px + 6, py + 5, 10, 10, Theme.apply(0xFF000000 | setting.rgb()));
        String title = I18n.get("dnc.picker.title") + " · " + I18n.get(setting.labelKey());
        g.text(font, Ui.ellipsize(font, title, pw - 30), px + 20, py + 6, Theme.text(), Ui.shadow(Theme.text()));

        // --- Palette groups ---
        g.text(font, I18n.get("dnc.picker.palette"), palX, palY - 9, Theme.subtitle(), false);
        Ui.rounded(g, palX - 2, palY - 2, Palette.GROUPS.length * (tile + 1) + 3, 6 * (tile + 1) + 3,
                Theme.withAlpha(0, 90));
        for (int gi = 0; gi < Palette.GROUPS.length; gi++) {
            Palette.Group grp = Palette.GROUPS[gi];
            for (int si = 0; si < 6; si++) {
                int cx = palX + gi * (tile + 1);
                int cy = palY + si * (tile + 1);
                int c = grp.shades()[si];
                g.fill(cx, cy, cx + tile, cy + tile, Theme.apply(0xFF000000 | c));
                // A tile that exactly equals the current color gets a white frame, drawn before
                // any hover frame.
                if (c == setting.rgb()) g.outline(cx - 1, cy - 1, tile + 2, tile + 2, Theme.apply(0xFFFFFFFF));
                if (in(mx, my, cx, cy, tile, tile)) {
                    g.outline(cx - 1, cy - 1, tile + 2, tile + 2, Theme.heading());
                    hoverName = I18n.get("dnc.color." + grp.id()) + " · " + Hex.format(c);
                }
            }
        }
        // --- Recent / favorites ---
        drawList(g, mx, my, I18n.get("dnc.picker.recent"), recent, recentY, false);
        drawList(g, mx, my, I18n.get("dnc.picker.favorites"), favorites, favY, true);
        String hint = hoverName != null ? hoverName : I18n.get("dnc.picker.palette_hint");
        g.text(font, Ui.ellipsize(font, hint, svX - palX - 10), palX, palY + 6 * (tile + 1) + 3,
                hoverName != null ? Theme.text() : Theme.subtitle(), false);
        // The live HUD preview fills the space between the favorites row and the footer, and is
        // drawn only with more than 24 pixels of room. When the countdown or world time is
        // unavailable, it shows fixed values of 120 and 6039 seconds. The scale is the smaller of
        // the height fit (over 26 px) and the width fit, clamped to 0.5..1; for example, 50 px of
        // height gives 44/26, which is capped at 1.
        int previewY = favY + 18;
        int previewHeight = footY - 4 - previewY;
        if (footY - previewY > 24) {
            Ui.round2Gradient(g, palX, previewY, svX - 10 - palX, previewHeight,
                    Theme.apply(0xFF87B6E8), Theme.apply(0xFF5C9A3C));
            String primary = CountdownHud.countdownText(CountdownState.night,
                    CountdownState.available ? CountdownState.secondsToSwitch : 120, CountdownState.paused, true);
            String secondary = PlaytimeHud.timeText(Playtime.inWorld() ? Playtime.displaySeconds() : 6039);
            String label = PlaytimeHud.labelText();
            int measuredWidth = Math.max(PlaytimeHud.width(font, "", primary),
                    PlaytimeHud.width(font, label, secondary));
            int availableWidth = svX - 10 - palX;
            int availableHeight = footY - 4 - previewY;
            float previewScale = Math.max(0.5f, Math.min(1f,
                    Math.min((availableHeight - 6) / 26f, (availableWidth - 8) / (float) measuredWidth)));
            PlaytimeHud.drawStack(g, font, palX + availableWidth / 2,
                    previewY + availableHeight / 2 + Math.round(13 * previewScale), primary,
                   CountdownState.warningActive(), label, secondary, previewScale,
                    Theme.alpha, System.currentTimeMillis());
        }

        // --- SV square ---
        for (int i = 0; i < svW; i++) {
            float s = i / (float) (svW - 1);
            int top = Palette.hsv(hue, s, 1f);
            g.fillGradient(svX + i, svY, svX + i + 1, svY + svH, Theme.apply(0xFF000000 | top), Theme.apply(0xFF000000));
        }
        Ui.outline(g, svX - 1, svY - 1, svW + 2, svH + 2, Theme.border());
        // These are the inverse of dragTo's mapping. For example, sat 0.5 with svW 100 gives kx =
        // svX + round(49.5) = svX + 50.
        int kx = svX + Math.round(sat * (svW - 1));
        int ky = svY + Math.round((1f - val) * (svH - 1));
        // The knob is black over bright colors and white over dark ones, so it stays visible.
        g.outline(kx - 2, ky - 2, 5, 5, Theme.apply(val > 0.5f ? 0xFF000000 : 0xFFFFFFFF));

        // --- Hue bar ---
        float[] stops = {0f, 1f / 6f, 2f / 6f, 0.5f, 2f / 3f, 5f / 6f, 1f};
        for (int i = 0; i < 6; i++) {
            int y0 = svY + Math.round(stops[i] * svH);
            int y1 = svY + Math.round(stops[i + 1] * svH);
            g.fillGradient(hueX, y0, hueX + 10, y1, Theme.apply(0xFF000000 | Palette.hsv(stops[i], 1f, 1f)),
                    Theme.apply(0xFF000000 | Palette.hsv(stops[i + 1] % 1f, 1f, 1f)));
        }
        g.outline(hueX - 1, svY - 1, 12, svH + 2, Theme.border());
        // Uses the same svH-1 span as dragTo, so the knob sits exactly where the mouse set it.
        int hueKnobY = svY + Math.round(hue * (svH - 1));
        g.fill(hueX - 2, hueKnobY - 1, hueX + 12, hueKnobY + 2, Theme.apply(0xFFFFFFFF));
        g.fill(hueX - 1, hueKnobY, hueX + 11, hueKnobY + 1, Theme.apply(0xFF000000));

        // --- Before / after preview ---
        String before = I18n.get("dnc.picker.before");
        String after = I18n.get("dnc.picker.after");
        int sx = prevX;
        g.text(font, before, sx, prevY + 1, Theme.subtitle(), false);
        sx += font.width(before) + 3;
        // The swatch is 14 pixels wide, so advancing 22 leaves an 8-pixel gap before the "after"
        // label.
        Ui.swatch(g, sx, prevY - 2, 14, original);
        sx += 22;
        g.text(font, after, sx, prevY + 1, Theme.subtitle(), false);
        sx += font.width(after) + 3;
        Ui.swatch(g, sx, prevY - 2, 14, setting.rgb());

        // --- HEX row ---
        g.text(font, "HEX", prevX, hexY + 4, Theme.subtitle(), false);
        // The field background starts 24 pixels right of the "HEX" label. The EditBox is moved
        // into it on every frame because the layout can shift.
        Ui.round2(g, prevX + 24, hexY, svW + 14 - 24, 14, Theme.input());
        Ui.outline(g, prevX + 24, hexY, svW + 14 - 24, 14, hexBox.isFocused() ? Theme.slider() : Theme.border());
        hexBox.setX(prevX + 28);
        hexBox.setY(hexY + 3);
        hexBox.setWidth(svW + 14 - 32);
        hexBox.setTextColor(messageError ? Theme.warning() : Theme.text());
        hexBox.extractWidgetRenderState(g, mx, my, delta);
        if (!message.isEmpty()) {
            g.text(font, Ui.ellipsize(font, message, pw - (prevX - px) - 10), prevX, hexY + 18,
                    messageError ? Theme.warning() : Theme.success(), false);
        }

        // --- Action buttons ---
        String[] labels = {I18n.get("dnc.picker.copy"), I18n.get("dnc.picker.paste"), I18n.get("dnc.picker.default")};
        int bw = svW + 14;
        for (int i = 0; i < 3; i++) {
            int by = btnY + i * 15;
            Ui.textButton(g, font, labels[i], prevX, by, bw, 13, in(mx, my, prevX, by, bw, 13), false, true);
        }

        // --- Footer ---
        g.fill(px + 1, footY - 1, px + pw - 1, footY, Theme.separator());
        String cancelLabel = I18n.get("gui.cancel");
        String applyLabel = I18n.get("dnc.picker.apply");
        int applyWidth = font.width(applyLabel) + 16;
        int cancelWidth = font.width(cancelLabel) + 16;
        int applyButtonX = px + pw - 8 - applyWidth;
        int cancelButtonX = applyButtonX - 4 - cancelWidth;
        Ui.textButton(g, font, cancelLabel, cancelButtonX, footY + 4, cancelWidth, 13,
                in(mx, my, cancelButtonX, footY + 4, cancelWidth, 13), false, true);
        boolean applyHover = in(mx, my, applyButtonX, footY + 4, applyWidth, 13);
        int applyBackground = applyHover ? Theme.lighter(Theme.selected(), 0.2f) : Theme.selected();
        Ui.hGradient(g, applyButtonX, footY + 4, applyWidth, 13, applyHover ? Theme.lighter(Theme.accentA(), 0.15f) : Theme.accentA(),
                applyHover ? Theme.lighter(Theme.accentB(), 0.15f) : Theme.accentB());
        g.fill(applyButtonX + 2, footY + 5, applyButtonX + applyWidth - 2, footY + 6, Theme.withAlpha(0xFFFFFF, 55));
        g.text(font, applyLabel, applyButtonX + 8, footY + 7, Theme.textOn(applyBackground), false);
        g.text(font, Ui.ellipsize(font, I18n.get("dnc.picker.keys"), cancelButtonX - px - 14), px + 8, footY + 7,
                Theme.subtitle(), false);

        g.pose().popMatrix();
    }

    /**
     * Swatches are 13 pixels wide at a 15-pixel pitch after the label. The recent row shows a dash
     * when empty. The favorites row ends with a "+" slot whose enabled state depends on room below
     * MAX_LIST. listIndex mirrors this geometry for clicks.
     */
    private void drawList(GuiGraphicsExtractor g, int mx, int my, String label, List<Integer> list, int y, boolean editable) {
        g.text(font, label, palX, y + 3, Theme.subtitle(), false);
        int lx = palX + font.width(label) + 6;
        for (int c : list) {
            Ui.swatch(g, lx, y, 13, c);
            if (in(mx, my, lx, y, 13, 13)) {
                g.outline(lx - 1, y - 1, 15, 15, Theme.heading());
                hoverName = Hex.format(c) + (editable ? " · " + I18n.get("dnc.picker.remove_hint") : "");
            }
            lx += 15;
        }
        if (list.isEmpty() && !editable) g.text(font, "–", lx, y + 3, Theme.subtitle(), false);
        if (editable) {
            boolean hover = in(mx, my, lx, y, 13, 13);
            Ui.button(g, lx, y, 13, 13, hover, false, favorites.size() < MAX_LIST);
            g.text(font, "+", lx + 4, y + 3, Theme.text(), false);
            if (hover) hoverName = I18n.get("dnc.picker.add_favorite");
        }
    }

    // --- actions ---

    private void apply() {
        recent.remove(Integer.valueOf(setting.rgb()));
        recent.add(0, setting.rgb());
        while (recent.size() > MAX_LIST) recent.remove(recent.size() - 1);
        store("colors.recent", recent);
        minecraft.gui.setScreen(parent);
    }

    /**
     * Restores the opening color before returning, which discards every live edit.
     */
    private void cancel() {
        setting.set(original);
        minecraft.gui.setScreen(parent);
    }

    /**
     * Routing the generic close path through cancel means any close that is not apply discards the
     * change.
     */
    @Override
    public void onClose() {
        cancel();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Returns the index of the swatch under the mouse, list.size() for the slot just after the
     * last swatch (the "+" slot on the favorites row), or -1 for a miss.
     */
    private int listIndex(List<Integer> list, String label, int y, double mx, double my) {
        int lx = palX + font.width(label) + 6;
        for (int i = 0; i < list.size(); i++) {
            if (in(mx, my, lx, y, 13, 13)) return i;
            lx += 15;
        }
        if (in(mx, my, lx, y, 13, 13)) return list.size(); // the "+" slot
        return -1;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = vx(event.x());
        double my = vy(event.y());
        // Any click first drops hex focus; only the hex-box branch below gives it back.
        hexBox.setFocused(false);
        // Palette
        for (int gi = 0; gi < Palette.GROUPS.length; gi++) {
            for (int si = 0; si < 6; si++) {
                if (in(mx, my, palX + gi * (tile + 1), palY + si * (tile + 1), tile, tile)) {
                    setColor(Palette.GROUPS[gi].shades()[si], true, true);
                    Sounds.click();
                    return true;
                }
            }
        }
        // Recent
        int r = listIndex(recent, I18n.get("dnc.picker.recent"), recentY, mx, my);
        // The upper bound ignores the empty slot after the last recent swatch, since that row has
        // no "+".
        if (r >= 0 && r < recent.size()) {
            setColor(recent.get(r), true, true);
            return true;
        }
        // Favorites
        int f = listIndex(favorites, I18n.get("dnc.picker.favorites"), favY, mx, my);
        // f equal to the size means "+". It adds the current color only if it is new and there is
        // room. Button 1 (right click) removes a favorite; any other button selects it.
        if (f >= 0) {
            if (f == favorites.size()) {
                if (!favorites.contains(setting.rgb()) && favorites.size() < MAX_LIST) {
                    favorites.add(setting.rgb());
                    store("colors.favorites", favorites);
                    Sounds.click();
                }
            } else if (event.button() == 1) {
                favorites.remove(f);
                store("colors.favorites", favorites);
            } else {
                setColor(favorites.get(f), true, true);
            }
            return true;
        }
        // SV square / hue bar
        if (in(mx, my, svX, svY, svW, svH)) {
            drag = 1;
            dragTo(mx, my);
            return true;
        }
        // The hit area spans hueX-2 to hueX+12, the same width as the hue knob, so grabbing the
        // knob's overhang also works.
        if (in(mx, my, hueX - 2, svY, 14, svH)) {
            drag = 2;
            dragTo(mx, my);
            return true;
        }
        // Hex box
        if (in(mx, my, prevX + 24, hexY, svW + 14 - 24, 14)) {
            hexBox.setFocused(true);
            hexBox.mouseClicked(new MouseButtonEvent(mx, my, new MouseButtonInfo(
                    event.button(), event.modifiers())), doubleClick);
            return true;
        }
        // Action buttons
        int bw = svW + 14;
        for (int i = 0; i < 3; i++) {
            int by = btnY + i * 15;
            if (in(mx, my, prevX, by, bw, 13)) {
                Sounds.click();
                if (i == 0) {
                    minecraft.keyboardHandler.setClipboard(Hex.format(setting.rgb()));
                    message = I18n.get("dnc.picker.copied");
                    messageError = false;
                } else if (i == 1) {
                    paste();
                } else {
                    setColor(setting.defaultValue, true, true);
                }
                return true;
            }
        }
        // Footer
        String cancelLabel = I18n.get("gui.cancel");
        String applyLabel = I18n.get("dnc.picker.apply");
        int applyWidth = font.width(applyLabel) + 16;
        int cancelWidth = font.width(cancelLabel) + 16;
        int applyButtonX = px + pw - 8 - applyWidth;
        int cancelButtonX = applyButtonX - 4 - cancelWidth;
        if (in(mx, my, applyButtonX, footY + 4, applyWidth, 13)) {
            Sounds.click();
            apply();
            return true;
        }
        if (in(mx, my, cancelButtonX, footY + 4, cancelWidth, 13)) {
            Sounds.click();
            cancel();
            return true;
        }
        // Returns true even when nothing was hit, so clicks never reach anything behind the modal.
        return true;
    }

    /**
     * The box is unfocused here in both callers, so the responder ignores setValue. On a parse
     * failure the setting is left unchanged and the message combines the paste error with the
     * specific reason.
     */
    private void paste() {
        Hex.Result r = Hex.parse(minecraft.keyboardHandler.getClipboard());
        if (r.ok()) {
            setColor(r.rgb(), true, true);
            hexBox.setValue(Hex.format(r.rgb()));
            message = I18n.get("dnc.picker.pasted");
            messageError = false;
        } else {
            message = I18n.get("dnc.picker.paste_error") + " " + I18n.get("dnc.picker.error."
                    + r.error().name().toLowerCase(Locale.ROOT));
            messageError = true;
        }
    }

    /**
     * x maps to saturation and inverted y maps to value, clamped so dragging outside the square
     * pins to an edge. For example, with svW 100, a pointer 33 pixels in gives sat = 33/99 =
     * 0.333. Hue stops just under 1, and only RGB is written back, not HSV.
     */
    private void dragTo(double mx, double my) {
        if (drag == 1) {
            sat = (float) Math.max(0, Math.min(1, (mx - svX) / (svW - 1)));
            val = (float) Math.max(0, Math.min(1, 1 - (my - svY) / (svH - 1)));
        } else if (drag == 2) {
            hue = (float) Math.max(0, Math.min(0.999, (my - svY) / (svH - 1)));
        }
        setColor(Palette.hsv(hue, sat, val), false, true);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
        // Does nothing unless mouseClicked started a drag, but still claims the event.
        if (drag != 0) dragTo(vx(e.x()), vy(e.y()));
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        drag = 0;
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Typed characters reach the hex box only while it is focused.
        return hexBox.isFocused() && hexBox.charTyped(event);
    }

    @Override
    public boolean keyPressed(KeyEvent keyEvent) {
        // Escape and Enter are checked before the focus test, so they cancel or apply even while
        // typing. Enter applies the last valid color, since invalid hex never reaches the setting.
        // With the box focused it receives every other key, so Ctrl+C and Ctrl+V then act on its
        // text rather than copying or pasting the color.
        int key = keyEvent.key();
        boolean ctrl = (keyEvent.modifiers() & GLFW.GLFW_MOD_CONTROL) != 0;
        if (keyEvent.isEscape()) {
            cancel();
            return true;
        }
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            apply();
            return true;
        }
        if (hexBox.isFocused()) return hexBox.keyPressed(keyEvent);
        if (ctrl && key == GLFW.GLFW_KEY_C) {
            minecraft.keyboardHandler.setClipboard(Hex.format(setting.rgb()));
            message = I18n.get("dnc.picker.copied");
            messageError = false;
            return true;
        }
        if (ctrl && key == GLFW.GLFW_KEY_V) {
            paste();
            return true;
        }
        return false;
    }
}
