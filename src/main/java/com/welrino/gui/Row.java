/*
 * Builds the rows of a settings panel and draws each row in one of three looks: flat, Vanilla, or
 * the default themed style. The screen calls height() on each row during layout and then fills in
 * x, y, w and h. It then calls render(), and later click(), adjust() and activate() for input.
 * Several rows store state in height() or render() that later calls read. Text and Action keep
 * line layouts from height(), while Action button positions and SettingRow control geometry come
 * from render(). A row therefore handles clicks correctly only after it has been laid out and
 * painted at least once.
 */
package com.welrino.gui;

import com.welrino.config.Labeled;
import com.welrino.config.Opt;
import com.welrino.config.S;
import com.welrino.config.Setting;
import com.welrino.config.Settings;
import com.welrino.logic.Sounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.IntUnaryOperator;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.language.I18n;

/**
 * One renderable, interactive line of the settings panel.  Section headers and free-flowing blocks
 * live in the same list as settings so everything shares one coordinate system.
 */
public abstract class Row {
    /** Filled during layout. */
    public int x, y, w, h;
    /** Eased 0..1 hover intensity, driven every frame by {@link #background}. */
    public float hoverAnim;

    /**
     * Called during layout before x/y/w/h are set, so subclasses may only use panelW here. Text
     * and Action also cache their wrapping here for render() to reuse.
     */
    public abstract int height(MainScreen s, int panelW);

    /**
     * mx/my is the mouse position. focused is true for the row selected with the keyboard.
     */
    public abstract void render(MainScreen s, GuiGraphicsExtractor g, int mx, int my, boolean focused);

    /** Returns true when the click was consumed. */
    public boolean click(MainScreen s, double mx, double my, int button) { return false; }

    /**
     * Only focusable rows receive adjust() and activate() from keyboard navigation.
     */
    public boolean focusable() { return false; }

    /** Keyboard / wheel adjustment; -1 = previous, +1 = next.  Returns true when it changed something. */
    public boolean adjust(MainScreen s, int delta) { return false; }

    /** Keyboard activation (Enter / Space). */
    public boolean activate(MainScreen s) { return false; }

    /** "What does this do?" – shown as a subtitle line. */
    public String hint() { return null; }

    /** True when this row takes half of the panel width. */
    public boolean half() { return false; }

    /**
     * A null result means no tooltip. Rows that override this may return multi-line text split on
     * '\n'.
     */
    public String tooltip() { return null; }

    /** Point-in-rectangle test. */
    protected boolean inside(double mx, double my, int ex, int ey, int ew, int eh) {
        // The test is half-open, so a point on the right or bottom edge counts as outside. Two
        // rectangles that touch never both claim a point.
        return mx >= ex && mx < ex + ew && my >= ey && my < ey + eh;
    }

    /**
     * The base height comes from the menu density, and big buttons add 4. For example, NORMAL with
     * big buttons gives 23 + 4 = 27.
     */
    protected static int rowHeight() {
        int base = switch (S.MENU_DENSITY.e()) {
            case COMPACT -> 16;
            case NORMAL -> 23;
            case SPACIOUS -> 29;
        };
        return base + (S.BIG_BUTTONS.on() ? 4 : 0);
    }

    /** Flat row height – tighter than {@link #rowHeight()}. */
    protected static int flatRowHeight() {
        int base = switch (S.MENU_DENSITY.e()) {
            case COMPACT -> 14;
            case NORMAL -> 17;
            case SPACIOUS -> 21;
        };
        return base + (S.BIG_BUTTONS.on() ? 4 : 0);
    }

    /** Small control size (toggle track, slider height, color chip, dropdown). */
    protected static int ctrlHeight() { return S.BIG_BUTTONS.on() ? 15 : 12; }

    /**
     * The row backdrop for the active theme: a soft fill that brightens on hover with an eased
     * intensity.  Focus draws an outline.
     */
    protected void background(MainScreen s, GuiGraphicsExtractor g, boolean hovered, boolean focused) {
        // hoverAnim moves only when this method runs. Rows that never call background() (Header,
        // Text, Info, Custom, Link, and SettingRow under Vanilla) leave it at 0.
        hoverAnim = Anim.approach(hoverAnim, (hovered || focused) ? 1f : 0f, 0.3f);
        if (Theme.flat()) {
            // Skips the fill once the eased value is nearly gone, so no invisible rectangle is
            // drawn on every frame.
            if (hoverAnim > 0.01f)
                g.fill(x - 2, y, x + w + 2, y + h, Theme.withAlpha(0xFFFFFF, Math.round(10 * hoverAnim)));
            int hair = Theme.apply(0xFF24262B);
            // The hairline sits one pixel below the row's bottom edge, in the gap before the next
            // row, so it does not cover row content.
            g.fill(x, y + h + 1, x + w, y + h + 2, hair);
            // The focus outline extends 2px past the row on each side, matching the hover fill
            // above.
            if (focused && S.FOCUS_OUTLINE.on()) g.outline(x - 2, y, w + 4, h, Theme.selected());
            return;
        }
        if (Vanilla.on()) {
            if (hoverAnim > 0.01f)
                g.fill(x, y, x + w, y + h, Theme.withAlpha(0xFFFFFF, Math.round(22 * hoverAnim)));
            if (focused && S.FOCUS_OUTLINE.on()) g.outline(x, y, w, h, Theme.apply(0xFFFFFFFF));
            return;
        }
        // Masks off the text colour's alpha and reapplies a very low alpha of 8. The result is a
        // faint tint of the text colour used as the row fill.
        int base = Theme.withAlpha(Theme.text() & 0xFFFFFF, 8);
        Ui.rect(g, x, y, w, h, base);
        // A one-pixel highlight along the top edge, inset 2px at each end. It is skipped for rows
        // 6px or shorter, where it would cover most of the row.
        if (h > 6) g.fill(x + 2, y, x + w - 2, y + 1, Theme.withAlpha(0xFFFFFF, 12));
        if (hoverAnim > 0.01f) {
            Ui.rect(g, x, y, w, h, Theme.withAlpha(Theme.hover() & 0xFFFFFF, Math.round(120 * hoverAnim)));
        }
        if (h > 6) {
            // While hovering, the border alpha grows with hoverAnim from about 30 up to 140 in the
            // accent colour. Otherwise the border uses the plain colour at alpha 150.
            Ui.outline(g, x, y, w, h, hoverAnim > 0.01f
                ? Theme.withAlpha(Theme.accentC() & 0xFFFFFF, Math.round(30 + 110 * hoverAnim))
                : Theme.withAlpha(Theme.border() & 0xFFFFFF, 150));
        }
        if (focused && S.FOCUS_OUTLINE.on()) Ui.outline(g, x, y, w, h, Theme.heading());
    }

    // ---- section header ----------------------------------------------------

    public static final class Header extends Row {
        /**
         * Lang key for the header text. It is resolved on every render, so a language change shows
         * up right away.
         */
        final String key;
        public Header(String key) { this.key = key; }
        /**
         * Headers have a fixed 15px height whatever the density or panel width.
         */
        @Override public int height(MainScreen s, int panelW) { return 15; }
        @Override public void render(MainScreen s, GuiGraphicsExtractor g, int mx, int my, boolean focused) {
            var font = s.font();
            // Locale.ROOT keeps upper-casing independent of the user's locale.
            String text = I18n.get(key).toUpperCase(Locale.ROOT);
            if (Theme.flat()) { // hairline - spaced caps - hairline
                int tw = Ui.spacedWidth(font, text), t = Theme.withAlpha(0xFFFFFF, 0xB0);
                g.fill(x, y + 9, x + 10, y + 10, Theme.separator());
                Ui.spaced(g, font, text, x + 14, y + 5, t);
                // The right hairline starts 4px after the spaced text ends and runs to the row's
                // right edge.
                g.fill(x + 18 + tw, y + 9, x + w, y + 10, Theme.separator());
                return;
            }
            // The Vanilla look centres the untransformed translation instead of the upper-cased
            // text.
            if (Vanilla.on()) { g.text(font, I18n.get(key), x + (w - font.width(I18n.get(key))) / 2, y + 4, Theme.apply(0xFFFFFFFF), true); return; }
            g.fillGradient(x + 1, y + 4, x + 4, y + 13, Theme.accentC(), Theme.accentB());
            g.text(font, text, x + 8, y + 5, Theme.heading(), Ui.sh());
            // lx is where the trailing rule starts, 12px after the text. line is the remaining
            // width, which is zero or negative when the text fills the row.
            int lx = x + 12 + font.width(text), line = x + w - lx;
            // Draws the rule as 8 equal segments that fade from left to right. The alpha of
            // segment i is round(255·(1−i/8)), so it steps 255, 223, …, 32. The line > 0 guard
            // draws nothing when no space is left.
            for (int i = 0, steps = 8; i < steps && line > 0; i++) {
                int ix = lx + line * i / steps, ix2 = lx + line * (i + 1) / steps;
                int col = Theme.withAlpha(Theme.separator() & 0xFFFFFF, Math.round(255 * (1f - i / (float) steps)));
                g.fill(ix, y + 9, ix2, y + 10, col);
            }
        }
    }

    // ---- a block of free text ----------------------------------------------

    public static final class Text extends Row {
        /**
         * The text comes from a supplier so it can change between frames. dim picks the subtitle
         * colour instead of the normal text colour.
         */
        final Supplier<String> text; final boolean dim;
        /**
         * Wrap cache: lines holds the last wrap result, and lastW and last hold the width and text
         * it was computed for. lastW starts at -1 so the first call always wraps.
         */
        private List<String> lines = List.of(); private int lastW = -1; private String last = "";
        public Text(Supplier<String> text, boolean dim) { this.text = text; this.dim = dim; }
        @Override public int height(MainScreen s, int panelW) {
            String value = text.get();
            // Empty text collapses the row to zero height and clears the cached lines, so render()
            // draws nothing.
            if (value.isEmpty()) {
                lines = List.of();
                last = value;
                return 0;
            }
            // Re-wraps only when the panel width or the text has changed. Otherwise the cached
            // lines are reused on every layout pass.
            if (panelW != lastW || !value.equals(last)) {
                lines = Ui.wrap(s.font(), value, panelW - 8); lastW = panelW; last = value;
            }
            // Each line takes 9px, plus 3px of padding. Three wrapped lines give a height of 30.
            return lines.size() * 9 + 3;
        }
        @Override public void render(MainScreen s, GuiGraphicsExtractor g, int mx, int my, boolean focused) {
            // Lines are drawn from the cache built in height(). That layout call must come before
            // render or no lines are drawn.
            int ly = y + 2;
            for (String line : lines) {
                g.text(s.font(), line, x + 4, ly, dim ? Theme.subtitle() : Theme.text(), Ui.sh());
                ly += 9;
            }
        }
    }

    // ---- read-only info line -------------------------------------------------

    public static final class Info extends Row {
        /**
         * color is optional. When null, the value uses the normal text colour, and otherwise the
         * supplied colour goes through Theme.apply.
         */
        final Supplier<String> label; final Supplier<String> value; final Supplier<Integer> color;
        public Info(Supplier<String> label, Supplier<String> value, Supplier<Integer> color) {
            this.label = label; this.value = value; this.color = color;
        }
        /**
         * Both lang-key constructors resolve the label on each call, so a language change shows up
         * live.
         */
        public Info(String labelKey, Supplier<String> value) { this(() -> I18n.get(labelKey), value, null); }
        public Info(String labelKey, Supplier<String> value, Supplier<Integer> color) { this(() -> I18n.get(labelKey), value, color); }
        /**
         * Fixed 12px height. The separator at y + h is drawn just below the row.
         */
        @Override public int height(MainScreen s, int panelW) { return 12; }
        @Override public void render(MainScreen s, GuiGraphicsExtractor g, int mx, int my, boolean focused) {
            var font = s.font();
            String v = value.get();
            // The value never crowds the right edge; the label truncates to whatever is left.
            int vw = Math.min(font.width(v), w / 2 + 40);
            // The value width is capped at half the row plus 40. With w = 200 and a 150px value,
            // vw = 140, so the label gets 200 − 140 − 16 = 44px before it is cut off.
            g.text(font, Ui.ellipsize(font, label.get(), w - vw - 16), x + 5, y + 2, Theme.subtitle(), Ui.sh());
            g.text(font, Ui.ellipsize(font, v, vw), x + w - 5 - vw, y + 2, color != null ? Theme.apply(color.get()) : Theme.text(), Ui.sh());
            g.fill(x + 5, y + h, x + w - 5, y + h + 1, Theme.withAlpha(Theme.separator() & 0xFFFFFF, 120));
        }
    }

    // ---- button row -----------------------------------------------------------

    /** @param style 0 ghost, 1 selected, 2 warning. */
    public record Btn(Supplier<String> label, Runnable action, BooleanSupplier enabled, int style) {
        /**
         * Each factory creates an always-enabled button. They differ only in style: 0 (of), 1
         * (primary) or 2 (danger).
         */
        public static Btn of(String labelKey, Runnable action) { return new Btn(() -> I18n.get(labelKey), action, () -> true, 0); }
        public static Btn primary(String labelKey, Runnable action) { return new Btn(() -> I18n.get(labelKey), action, () -> true, 1); }
        public static Btn danger(String labelKey, Runnable action) { return new Btn(() -> I18n.get(labelKey), action, () -> true, 2); }
    }

    /** Supplier label/desc so rows relabel live as state changes. */
    public static class Action extends Row {
        /**
         * buttons is fixed at construction. focusedButton indexes it for keyboard navigation.
         */
        final Supplier<String> label; final Supplier<String> desc; final List<Btn> buttons;
        int focusedButton;
        /**
         * Per-button x, width and flow line. The arrays hold 16 entries, and flow() lays out at
         * most 16 buttons.
         */
        private final int[] bx = new int[16], bw = new int[16], bline = new int[16];
        /**
         * wrapped and lines are computed in height() and read again in render() to place the label
         * and the buttons.
         */
        private boolean wrapped; private int lines = 1;
        public Action(Supplier<String> label, Supplier<String> desc, List<Btn> buttons) {
            this.label = label; this.desc = desc; this.buttons = buttons;
        }
        /** @param label lang key, or null for a button-only row. @param desc optional subtitle key. */
        public Action(String label, String desc, Btn... buttons) {
            // A null label becomes an empty string, which render and height treat as a button-only
            // row. A null desc stays null, so hint() returns null.
            this(label == null ? () -> "" : () -> I18n.get(label), desc == null ? null : () -> I18n.get(desc), List.of(buttons));
        }
        private int buttonsWidth(Font font) {
            // Each button is at least 36px wide, or its text width plus 12, and is followed by a
            // 3px gap. Text widths of 20 and 50 give 39 + 65 = 104.
            int total = 0; for (Btn b : buttons) total += Math.max(36, font.width(b.label().get()) + 12) + 3;
            return total;
        }
        @Override public int height(MainScreen s, int panelW) {
            String value = label.get();
            // Too many buttons for the row width flow below the label instead of overflowing.
            wrapped = !value.isEmpty() && buttonsWidth(s.font()) > panelW * 0.62;
            // Button-only rows always go through flow(), so their buttons also break across lines.
            lines = (wrapped || value.isEmpty()) ? flow(s.font(), panelW - 12) : 1;
            // stack adds ctrlHeight() + 3 for every flow line after the first. At NORMAL density
            // without big buttons, row is max(23, 18) = 23.
            int row = Math.max(rowHeight(), ctrlHeight() + 6), stack = (lines - 1) * (ctrlHeight() + 3);
            if (value.isEmpty()) return ctrlHeight() + 8 + stack;
            // A wrapped row with two button lines at NORMAL density is 23 + 12 + 4 + 15 = 54px
            // tall. An unwrapped row is just row.
            return wrapped ? row + ctrlHeight() + 4 + stack : row;
        }
        private int flow(Font font, int maxWidth) {
            // Greedy line breaking: buttons are placed left to right with 3px gaps. A button moves
            // to the next line when it would pass maxWidth, unless it is first on its line.
            int row = 0, cx = 0;
            for (int i = 0; i < buttons.size() && i < bx.length; i++) {
                // A label wider than the whole line is clamped to maxWidth. That button then fills
                // one line by itself.
                int bwi = Math.min(maxWidth, Math.max(36, font.width(buttons.get(i).label().get()) + 12));
                if (cx > 0 && cx + bwi > maxWidth) { row++; cx = 0; }
                // bx is relative to the content start. render() later adds x + 6.
                bx[i] = cx; bw[i] = bwi; bline[i] = row; cx += bwi + 3;
            }
            return row + 1;
        }
        /**
         * Rows without buttons are skipped by keyboard focus.
         */
        @Override public boolean focusable() { return !buttons.isEmpty(); }
        @Override public String hint() { return desc == null ? null : desc.get(); }
        @Override public void render(MainScreen s, GuiGraphicsExtractor g, int mx, int my, boolean focused) {
            var font = s.font();
            boolean hovered = inside(mx, my, x, y, w, h);
            background(s, g, hovered, focused);
            String value = label.get();
            boolean compact = S.MENU_DENSITY.e() == Opt.Density.COMPACT;
            // Wrapped rows anchor the stack of button lines to the bottom of the row. Button-only
            // rows start 4px from the top. Single-line rows centre the buttons vertically.
            int ch = ctrlHeight(), buttonsY = wrapped ? y + h - ch - 4 - (lines - 1) * (ch + 3)
                : (value.isEmpty() ? y + 4 : y + (h - ch) / 2);
            if (!value.isEmpty()) {
                // The label moves up 8px from centre to fit a subtitle below it. It moves only
                // when a description exists, the density is not COMPACT and the row is not
                // wrapped.
                int ty = desc != null && !compact && !wrapped ? y + h / 2 - 8 : (wrapped ? y + 4 : y + (h - 8) / 2);
                // Unwrapped rows keep the buttons' full width free on the right, so the label
                // cannot run under them.
                int maxText = wrapped ? w - 12 : w - buttonsWidth(font) - 12;
                g.text(font, Ui.ellipsize(font, value, maxText), x + 6, ty, Theme.text(), Ui.sh());
                if (desc != null && !compact) g.text(font, Ui.ellipsize(font, desc.get(), maxText), x + 6, ty + 9, Theme.subtitle(), Ui.sh());
            }
            int[] byArr = new int[buttons.size()];
            if (!wrapped && !value.isEmpty()) {
                // Right-aligned layout: starts 4px inside the right edge and places buttons from
                // last to first, each 3px left of the one before. The visual order stays the same
                // as the list order.
                int cx = x + w - 4;
                for (int i = buttons.size() - 1; i >= 0; i--) {
                    int bwi = Math.max(36, font.width(buttons.get(i).label().get()) + 12);
                    cx -= bwi; bx[i] = cx; bw[i] = bwi; byArr[i] = buttonsY; cx -= 3;
                }
            } else {
                // Re-flows using the row's actual width. This replaces the positions and line
                // count from height(), which used panelW.
                lines = flow(font, w - 12);
                for (int i = 0; i < buttons.size(); i++) { bx[i] += x + 6; byArr[i] = buttonsY + bline[i] * (ch + 3); }
            }
            // Keeps each button's y for click(). Hit tests therefore use the positions from the
            // last frame, and a row never rendered has no clickable buttons.
            lastBy = byArr.clone();
            for (int i = 0; i < buttons.size(); i++) {
                Btn b = buttons.get(i);
                boolean enabled = b.enabled().getAsBoolean();
                int by = byArr[i];
                // A button is highlighted under the mouse, or when it is the keyboard-selected
                // button of the focused row.
                boolean hot = inside(mx, my, bx[i], by, bw[i], ch) || (focused && focusedButton == i);
                // Styled (non-ghost) buttons get a filled gradient outside the Vanilla look.
                // Hovering lightens the fill by 20% and disabled buttons use the disabled colour.
                if (b.style() != 0 && !Vanilla.on()) {
                    int fill = b.style() == 1 ? Theme.selected() : Theme.warning();
                    if (hot && enabled) fill = Theme.lighter(fill, 0.20f);
                    if (!enabled) fill = Theme.disabled();
                    Ui.round2Gradient(g, bx[i], by, bw[i], ch, Theme.lighter(fill, enabled ? 0.10f : 0), Theme.darker(fill, enabled ? 0.08f : 0));
                    if (enabled) g.fill(bx[i] + 2, by + 1, bx[i] + bw[i] - 2, by + 2, Theme.withAlpha(0xFFFFFF, 45));
                    String shown = Ui.ellipsize(font, b.label().get(), bw[i] - 6);
                    int textX = bx[i] + (bw[i] - font.width(shown)) / 2;
                    g.text(font, shown, textX, by + (ch - 8) / 2, Theme.textOn(fill), Ui.sh());
                } else if (Vanilla.on() && b.style() == 2) {
                    Vanilla.button(g, bx[i], by, bw[i], ch, hot && enabled, enabled);
                    String shown = Ui.ellipsize(font, b.label().get(), bw[i] - 6);
                    int textX = bx[i] + (bw[i] - font.width(shown)) / 2;
                    // With big buttons, ch is 15 and (15 − 8) / 2 rounds down to 3. The extra
                    // pixel keeps the text centred on odd heights.
                    int ty = by + (ch - 8) / 2 + (ch % 2 == 1 ? 1 : 0);
                    g.text(font, shown, textX, ty, Theme.apply(enabled ? 0xFFFF5555 : 0xFFA0A0A0), true);
                } else {
                    // Ghost buttons, and selected buttons under Vanilla, use the shared text
                    // button with the selected flag set for style 1.
                    Ui.textButton(g, font, b.label().get(), bx[i], by, bw[i], ch, hot, b.style() == 1, enabled);
                }
            }
        }
        private int[] lastBy = new int[0];
        @Override public boolean click(MainScreen s, double mx, double my, int button) {
            for (int i = 0; i < buttons.size(); i++) {
                // Only the first enabled button under the mouse runs. A click on a disabled button
                // falls through and is not consumed.
                if (i < lastBy.length && inside(mx, my, bx[i], lastBy[i], bw[i], ctrlHeight()) && buttons.get(i).enabled().getAsBoolean()) {
                    Sounds.click(); buttons.get(i).action().run(); return true;
                }
            }
            return false;
        }
        @Override public boolean adjust(MainScreen s, int delta) {
            if (buttons.isEmpty()) return false;
            // floorMod wraps in both directions. With 3 buttons, moving −1 from button 0 selects
            // button 2.
            focusedButton = Math.floorMod(focusedButton + delta, buttons.size());
            return true;
        }
        @Override public boolean activate(MainScreen s) {
            if (buttons.isEmpty()) return false;
            // The index is clamped to the last button before use. A disabled selection returns
            // false without any click feedback.
            Btn b = buttons.get(Math.min(focusedButton, buttons.size() - 1));
            if (!b.enabled().getAsBoolean()) return false;
            Sounds.click(); b.action().run(); return true;
        }
    }

    // ---- custom row ------------------------------------------------------------

    /** A row drawn entirely by painter and click callbacks; the row's geometry (x/y/w/h) is passed
     *  to them. */
    public interface Painter { void paint(MainScreen s, GuiGraphicsExtractor g, int x, int y, int w, int h, int mx, int my); }
    /**
     * Receives the row's current geometry along with the mouse. Returning true consumes the click.
     */
    public interface Clicker { boolean click(MainScreen s, double mx, double my, int button, int x, int y, int w, int h); }

    public static final class Custom extends Row {
        /**
         * heightFn maps the panel width to the row height. clicker may be null for a display-only
         * row.
         */
        final IntUnaryOperator heightFn; final Painter painter; final Clicker clicker;
        public Custom(IntUnaryOperator heightFn, Painter painter, Clicker clicker) {
            this.heightFn = heightFn; this.painter = painter; this.clicker = clicker;
        }
        @Override public int height(MainScreen s, int panelW) { return heightFn.applyAsInt(panelW); }
        @Override public void render(MainScreen s, GuiGraphicsExtractor g, int mx, int my, boolean focused) {
            painter.paint(s, g, x, y, w, h, mx, my);
        }
        @Override public boolean click(MainScreen s, double mx, double my, int button) {
            // Rows with no clicker never consume clicks.
            return clicker != null && clicker.click(s, mx, my, button, x, y, w, h);
        }
    }

    // ---- one row per setting --------------------------------------------------

    public static final class SettingRow extends Row {
        /**
         * The same row class handles Bool, Int, Choice and Color settings by checking the
         * setting's type in each method.
         */
        public final Setting<?> setting;
        final boolean showCategory;
        /** Eased 0..1 toggle knob position (-1 until first paint, snaps there). */
        float toggleAnim = -1f;
        // Control geometry written during render so click() can reuse it.
        int ctrlX, ctrlW, ctrlY;
        /**
         * Track width of the slider, recomputed each frame from the control width. 80 is used only
         * until the first render.
         */
        int sliderW = 80;

        public SettingRow(Setting<?> s, boolean showCategory) { this.setting = s; this.showCategory = showCategory; }

        /**
         * The Vanilla look uses a fixed 20px row. Other looks follow the density-based heights,
         * with the tighter flat height under the flat theme.
         */
        @Override public int height(MainScreen s, int panelW) { return Vanilla.on() ? 20 : (Theme.flat() ? flatRowHeight() : rowHeight()); }
        @Override public boolean focusable() { return true; }
        /**
         * In the Vanilla look every setting row takes half the width, giving two columns.
         */
        @Override public boolean half() { return Vanilla.on(); }
        /**
         * A lookup that comes back equal to its own key counts as a missing description, so no
         * subtitle or tooltip appears.
         */
        @Override public String hint() { String d = I18n.get(setting.descKey()); return d.equals(setting.descKey()) ? null : d; }
        @Override public String tooltip() {
            String hint = hint();
            // The tooltip shows the category name first and puts the description on the next line.
            return showCategory ? I18n.get(setting.category.labelKey())
                + (hint == null ? "" : "\n" + hint) : hint;
        }

        // ---- Vanilla theme: rows in two narrow columns -
        private void renderVanilla(MainScreen s, GuiGraphicsExtractor g, int mx, int my, boolean focused) {
            var font = s.font();
            // Hover is ignored while an overlay such as a dropdown or colour picker is open.
            boolean hovered = inside(mx, my, x, y, w, h) && !s.overlayOpen();
            String value = I18n.get(setting.labelKey()) + ": " + valueText();
            if (setting instanceof Setting.Int is) {
                boolean hot = hovered || s.isDragging(this);
                Vanilla.sliderTrack(g, x, y, w, h, hot);
                // The 8px knob travels across w − 8. At fraction 0.5 in a 150px row, it sits at x
                // + 71.
                int knob = x + (int) Math.round(is.fraction() * (w - 8));
                Vanilla.sliderHandle(g, knob, y, 8, h, hot);
            } else {
                Vanilla.button(g, x, y, w, h, hovered, true);
            }
            int labelW = w - 8;
            if (setting instanceof Setting.Color cs) { // small swatch chip
                // Colour rows reserve 12px on the right for the swatch. The text is then centred
                // in what remains.
                labelW -= 12;
                g.fill(x + w - 14, y + 5, x + w - 4, y + 15, Theme.apply(0xFF000000));
                g.fill(x + w - 13, y + 6, x + w - 5, y + 14, Theme.apply(0xFF000000 | cs.rgb()));
            }
            String shown = Ui.ellipsize(font, value, labelW);
            int tx = setting instanceof Setting.Color ? x + 4 + (labelW - font.width(shown)) / 2
                : x + (w - font.width(shown)) / 2;
            g.text(font, shown, tx, y + (h - 8) / 2, Theme.apply(0xFFFFFFFF), true);
            if (focused && S.FOCUS_OUTLINE.on()) g.outline(x - 1, y - 1, w + 2, h + 2, Theme.apply(0xFFFFFFFF));
        }

        private boolean clickVanilla(MainScreen s, double mx, double my, int button) {
            // In the Vanilla look, any click on a Bool row toggles it.
            if (setting instanceof Setting.Bool b) { b.toggle(); Sounds.click(); return true; }
            // Starts a drag and applies the first position at once. The screen is expected to keep
            // calling drag() while the mouse moves.
            if (setting instanceof Setting.Int) { s.startDrag(this); drag(mx); return true; }
            if (setting instanceof Setting.Choice<?> ch) {
                // Button 1 steps the choice backwards and any other button steps it forwards.
                // Sound choices then preview the new value unless it is OFF.
                ch.cycle(button == 1 ? -1 : 1); Sounds.click();
                if (ch.type == Opt.SoundChoice.class && ch.e() != Opt.SoundChoice.OFF)
                    Sounds.preview((Opt.SoundChoice) ch.e());
                return true;
            }
            if (setting instanceof Setting.Color c) { Sounds.click(); s.openColorPicker(c); return true; }
            return false;
        }

        private String valueText() {
            if (setting instanceof Setting.Bool b) return I18n.get(b.on() ? "options.on" : "options.off");
            // Int values show with their suffix, such as a value of 40 with a "%" suffix showing
            // as "40%".
            if (setting instanceof Setting.Int i) return i.i() + i.suffix;
            // Choice values must implement Labeled, because their label key is read through that
            // cast.
            if (setting instanceof Setting.Choice<?> ch) return I18n.get(((Labeled) ch.e()).labelKey());
            // Colour rows, and any other kind, fall back to the setting's serialized form.
            return setting.serialize();
        }

        @Override public void render(MainScreen s, GuiGraphicsExtractor g, int mx, int my, boolean focused) {
            if (Vanilla.on()) { renderVanilla(s, g, mx, my, focused); return; }
            var font = s.font();
            boolean hovered = inside(mx, my, x, y, w, h) && !s.overlayOpen();
            background(s, g, hovered, focused);
            // The flat theme always uses the compact single-line layout, whatever the density
            // setting.
            boolean compact = S.MENU_DENSITY.e() == Opt.Density.COMPACT || Theme.flat();

            // Control area: right ~40% of the row, compact so labels keep breathing room.
            ctrlW = Math.min(132, Math.max(84, w * 2 / 5));
            ctrlX = x + w - ctrlW - 5;
            int ch = ctrlHeight();
            ctrlY = y + (h - ch) / 2;

            // Left: favorites star (always reachable) - label - default-reset - description.
            boolean favorite = Settings.isFavorite(setting);
            // The star sits in a 10×10 box near the left edge. It is drawn for favourites, and for
            // any row while the mouse is over it.
            boolean starHot = hovered && inside(mx, my, x + 3, y + h / 2 - 5, 10, 10);
            if (favorite || hovered) {
                Ui.star(g, x + 4, y + (compact ? (h - 7) / 2 : h / 2 - 7), favorite,
                    starHot ? Theme.heading() : (favorite ? Theme.heading() : Theme.subtitle()));
            }
            int textX = x + 14;
            // When the setting differs from its default, 16px is kept free instead of 4, so the
            // reset icon does not overlap the label.
            int textMax = ctrlX - textX - (setting.isDefault() ? 4 : 16);
            String label = I18n.get(setting.labelKey());
            if (compact) {
                g.text(font, Ui.ellipsize(font, label, textMax), textX, y + (h - 8) / 2 + 1, Theme.text(), Ui.sh());
            } else {
                g.text(font, Ui.ellipsize(font, label, textMax), textX, y + h / 2 - 8, Theme.text(), Ui.sh());
                String desc = hint();
                // When showing the category, it is prefixed to the description, separated by a
                // middle dot.
                if (showCategory) desc = I18n.get(setting.category.labelKey()) + (desc == null ? "" : " · " + desc);
                if (desc != null) g.text(font, Ui.ellipsize(font, desc, textMax), textX, y + h / 2 + 1, Theme.subtitle(), Ui.sh());
            }
            if (!setting.isDefault()) {
                // The reset icon appears only for changed settings, just left of the control area.
                boolean resetHot = hovered && inside(mx, my, ctrlX - 14, y + h / 2 - 5, 11, 10);
                Ui.resetIcon(g, ctrlX - 11, y + h / 2 - 3, resetHot ? Theme.heading() : Theme.subtitle());
            }

            boolean hot = hovered && inside(mx, my, ctrlX, ctrlY, ctrlW, ch);
            if (setting instanceof Setting.Bool b) {
                // Uses the first-paint sentinel. After it, the knob eases toward the current value
                // at rate 0.35 per frame.
                if (toggleAnim < 0) toggleAnim = b.on() ? 1f : 0f;
                toggleAnim = Anim.approach(toggleAnim, b.on() ? 1f : 0f, 0.35f);
                int tx = ctrlX + ctrlW - 20;
                Ui.toggle(g, tx, y + (h - 10) / 2, toggleAnim, hot || hovered);
                if (S.STATUS_TEXT.on()) {
                    String shown = valueText();
                    g.text(font, shown, tx - 5 - font.width(shown), y + (h - 8) / 2 + 1,
                        b.on() && !Theme.flat() ? Theme.success() : Theme.subtitle(), Ui.sh());
                }
            } else if (setting instanceof Setting.Int i) {
                String shown = valueText();
                // The number gets at least 28px. The slider takes the rest of the control, but
                // never less than 30px.
                int numW = Math.max(28, font.width(shown) + 4);
                // drag() and click() use this sliderW value, so the hit area matches what was last
                // drawn.
                sliderW = Math.max(30, ctrlW - numW - 4);
                Ui.slider(g, ctrlX + 3, y + (h - 11) / 2, sliderW - 3, i.fraction(), hot || s.isDragging(this));
                g.text(font, shown, ctrlX + ctrlW - font.width(shown), y + (h - 8) / 2 + 1, Theme.text(), Ui.sh());
            } else if (setting instanceof Setting.Choice<?> choice) {
                // Audio-cue rows get a play button at the control's left edge.
                int dx = ctrlX, dw = ctrlW;
                // Sound-cue choices give up a square of ch × ch at the left for a play button. The
                // dropdown then shifts right by ch + 3.
                if (choice.type == Opt.SoundChoice.class) {
                    boolean playHot = hovered && inside(mx, my, ctrlX, ctrlY, ch, ch);
                    int fill = choice.e() == Opt.SoundChoice.OFF ? Theme.disabled() : (playHot ? Theme.lighter(Theme.selected(), 0.2f) : Theme.selected());
                    if (Vanilla.on()) Vanilla.button(g, ctrlX, ctrlY, ch, ch, playHot, choice.e() != Opt.SoundChoice.OFF);
                    else Ui.round2(g, ctrlX, ctrlY, ch, ch, fill);
                    int triX = ctrlX + ch / 2 - 2, triY = ctrlY + ch / 2 - 3; // play triangle
                    // The play triangle is four 1px columns. Each column is shorter than the one
                    // before, so together they form a right-pointing triangle.
                    for (int t = 0; t < 4; t++) g.fill(triX + t, triY + t / 2, triX + t + 1, triY + 7 - t / 2, Theme.textOn(fill));
                    dx += ch + 3; dw -= ch + 3;
                }
                boolean dHot = hovered && inside(mx, my, dx, ctrlY, dw, ch);
                if (Vanilla.on()) Vanilla.button(g, dx, ctrlY, dw, ch, dHot, true);
                else if (Theme.flat()) { // transparent flat dropdown; white outline on hover
                    // Translucent black fill that darkens on hover, from alpha 0x40 to 0x60.
                    g.fill(dx, ctrlY, dx + dw, ctrlY + ch, Theme.withAlpha(0, dHot ? 0x60 : 0x40));
                    g.outline(dx, ctrlY, dw, ch, dHot ? Theme.withAlpha(0xFFFFFF, 0x90) : Theme.border());
                } else { Ui.round2(g, dx, ctrlY, dw, ch, dHot ? Theme.lighter(Theme.dropdown(), 0.12f) : Theme.dropdown());
                        Ui.outline(g, dx, ctrlY, dw, ch, dHot ? Theme.slider() : Theme.border()); }
                String shown = Ui.ellipsize(font, valueText(), dw - 16);
                g.text(font, shown, dx + 4, ctrlY + (ch - 8) / 2 + 1, Theme.text(), Ui.sh());
                // Chevron arrow on the right.
                Ui.arrow(g, dx + dw - 10, ctrlY + ch / 2 - 1, dHot ? Theme.text() : Theme.icon());
            } else if (setting instanceof Setting.Color cs) {
                boolean cHot = hovered && inside(mx, my, ctrlX, ctrlY, ctrlW, ch);
                if (Vanilla.on()) Vanilla.textField(g, ctrlX, ctrlY, ctrlW, ch, cHot);
                else {
                    Ui.round2(g, ctrlX, ctrlY, ctrlW, ch, cHot ? Theme.lighter(Theme.input(), 0.15f) : Theme.input());
                    Ui.outline(g, ctrlX, ctrlY, ctrlW, ch, cHot ? Theme.slider() : Theme.border());
                }
                // The swatch is ch + 6 wide and drawn from the colour's RGB with the alpha forced
                // to opaque.
                Ui.rounded(g, ctrlX + 2, ctrlY + 2, ch + 6, ch - 4, Theme.apply(0xFF000000 | cs.rgb()));
                g.text(font, cs.serialize(), ctrlX + ch + 12, ctrlY + (ch - 8) / 2 + 1, Theme.text(), Ui.sh());
                // The "choose" hint appears only when the control has 50px to spare beyond the hex
                // text and the swatch.
                if (ctrlW > font.width(cs.serialize()) + ch + 50)
                    { var chooseText = I18n.get("dnc.ui.choose"); g.text(font, chooseText, ctrlX + ctrlW - font.width(chooseText) - 4, ctrlY + (ch - 8) / 2 + 1, Theme.subtitle(), Ui.sh()); }
            }
        }

        @Override public boolean click(MainScreen s, double mx, double my, int button) {
            if (Vanilla.on()) return clickVanilla(s, mx, my, button);
            // Favorites star.
            if (inside(mx, my, x + 2, y + h / 2 - 6, 12, 12)) {
                Settings.toggleFavorite(setting); Sounds.click(); return true;
            }
            // Reset works only on changed settings and is checked before the control, so a click
            // on the icon never also reaches the control.
            if (!setting.isDefault() && inside(mx, my, ctrlX - 14, y + h / 2 - 6, 12, 12)) {
                setting.reset(); Sounds.click(); return true;
            }
            int ch = ctrlHeight();
            if (setting instanceof Setting.Bool b) {
                // Any left click on a Bool row toggles it unless the star or reset took it first.
                // Other buttons fall through unconsumed.
                if (button == 0) { b.toggle(); Sounds.click(); return true; }
            } else if (setting instanceof Setting.Int i) {
                // The slider's hit area is the track width plus 3px on each side and spans the
                // full row height.
                if (inside(mx, my, ctrlX - 3, y, sliderW + 6, h)) { s.startDrag(this); drag(mx); return true; }
            } else if (setting instanceof Setting.Choice<?> choice) {
                int dx = ctrlX, dw = ctrlW;
                if (choice.type == Opt.SoundChoice.class) {
                    // The play button previews the current value and leaves the setting unchanged.
                    if (inside(mx, my, ctrlX, ctrlY, ch, ch)) { Sounds.preview((Opt.SoundChoice) choice.e()); return true; }
                    dx += ch + 3; dw -= ch + 3;
                }
                // Any left click on the row opens the dropdown, even outside the dropdown box. It
                // opens just below the control at the dropdown's width.
                if (inside(mx, my, dx, ctrlY, dw, ch) || button == 0) { Sounds.click(); s.openDropdown(choice, dx, ctrlY + ch, dw); return true; }
            } else if (setting instanceof Setting.Color cs) {
                // Any button anywhere on a colour row opens the picker.
                Sounds.click(); s.openColorPicker(cs); return true;
            }
            return false;
        }

        /** Drag support for sliders: map an absolute x to the nearest valid value. */
        public void drag(double mx) {
            // Maps mx onto the track drawn last, using the geometry render() stored. Non-Int
            // settings ignore drags.
            if (setting instanceof Setting.Int is) {
                if (Vanilla.on()) {
                    // Vanilla track spans the full row.
                    is.set(is.fromFraction((mx - x - 4) / Math.max(1.0, w - 8)));
                } else {
                    // With ctrlX = 100, sliderW = 60 and mx = 131, the fraction is (131 − 103) /
                    // 56 = 0.5. Positions past either end give fractions outside 0..1, which are
                    // passed on to fromFraction as they are.
                    is.set(is.fromFraction((mx - ctrlX - 3) / Math.max(1.0, sliderW - 4)));
                }
            }
        }

        @Override public boolean adjust(MainScreen s, int delta) {
            // Bool rows switch on for a positive delta and off otherwise, instead of toggling.
            // Repeated presses in one direction therefore have no further effect.
            if (setting instanceof Setting.Bool b) { b.set(delta > 0); return true; }
            if (setting instanceof Setting.Int i) { i.stepBy(delta); return true; }
            // Colour settings cannot be stepped, so false tells the caller nothing changed.
            if (setting instanceof Setting.Choice<?> c) { c.cycle(delta); return true; }
            return false;
        }

        /**
         * Int rows are not activated with Enter or Space. Only Bool, Color and Choice rows react,
         * and they give click feedback.
         */
        @Override public boolean activate(MainScreen s) {
            if (setting instanceof Setting.Bool b) { b.toggle(); }
            else if (setting instanceof Setting.Color cs) { s.openColorPicker(cs); }
            else if (setting instanceof Setting.Choice<?> ch) {
                // Outside the Vanilla look, the dropdown opens at the control geometry from the
                // last render.
                if (Vanilla.on()) ch.cycle(+1); else s.openDropdown(ch, ctrlX, ctrlY + ctrlHeight(), ctrlW);
            }
            else return false;
            Sounds.click();
            return true;
        }
    }

    // ---- link row ----------------------------------------------------------------

    public static final class Link extends Row {
        /**
         * badge and tip may be null. Then no alert dot is drawn and no tooltip or hint is shown.
         */
        final Supplier<String> label; final Runnable action; final BooleanSupplier badge; final Supplier<String> tip;
        public Link(Supplier<String> label, Supplier<String> tip, BooleanSupplier badge, Runnable action) {
            this.label = label; this.tip = tip; this.badge = badge; this.action = action;
        }
        /**
         * Links are always 20px tall and half width, so two can sit side by side.
         */
        @Override public int height(MainScreen s, int panelW) { return 20; }
        @Override public boolean half() { return true; }
        @Override public boolean focusable() { return true; }
        @Override public String tooltip() { return tip == null ? null : tip.get(); }
        /**
         * The hint text is the same as the tooltip, so a description shows only when tip is
         * supplied.
         */
        @Override public String hint() { return tooltip(); }
        @Override public void render(MainScreen s, GuiGraphicsExtractor g, int mx, int my, boolean focused) {
            var font = s.font();
            boolean hovered = inside(mx, my, x, y, w, h) && !s.overlayOpen();
            Ui.textButton(g, font, label.get(), x, y, w, h, hovered, false, true);
            // Alert dot near the top-right corner, drawn only while the badge supplier returns
            // true.
            if (badge != null && badge.getAsBoolean()) Ui.alertBadge(g, x + w - 4, y + 3, 4);
            if (focused && S.FOCUS_OUTLINE.on()) g.outline(x - 1, y - 1, w + 2, h + 2, Theme.apply(0xFFFFFFFF));
        }
        @Override public boolean click(MainScreen s, double mx, double my, int button) {
            // Only the primary (left) button triggers the link. Other buttons are not consumed.
            if (button != 0) return false;
            Sounds.click(); action.run(); return true;
        }
        /**
         * Keyboard activation always runs the action, with no enabled check.
         */
        @Override public boolean activate(MainScreen s) { Sounds.click(); action.run(); return true; }
    }

    // ---- convenience factories -------------------------------------------------

    public static List<Row> settings(List<Setting<?>> settings, boolean showCategory) {
        // Keeps the input order and leaves out hidden settings. An empty or fully hidden input
        // gives an empty list.
        List<Row> out = new ArrayList<>();
        for (Setting<?> s : settings) if (!s.hidden) out.add(new SettingRow(s, showCategory));
        return out;
    }
}
