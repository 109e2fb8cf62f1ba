/*
 * Draws and drives the mod's settings menu as a single Minecraft screen: a category sidebar, a
 * scrolling list of rows built for the current category or search query, a header and footer, an
 * optional map panel, and dropdown and dialog overlays. Each frame, extractRenderState calls
 * layout to compute every rectangle in a virtual space (real pixels divided by the menu scale),
 * rebuilds rows when they are marked dirty, and then renders one of three looks: vanilla, flat
 * glass or the default gradient look. While drawing, it records the hit rectangles (close, back,
 * search, footerButtons, row positions) that the mouse and key handlers test later, so input
 * always acts on the layout of the last drawn frame. Setting edits are tracked against a snapshot
 * taken on open and after each successful save, and discard restores that snapshot.
 */
package com.welrino.gui;

import com.welrino.ModVersion;
import com.welrino.config.Category;
import com.welrino.config.ConfigManager;
import com.welrino.config.Labeled;
import com.welrino.config.Opt;
import com.welrino.config.S;
import com.welrino.config.Setting;
import com.welrino.config.Settings;
import com.welrino.hud.Icons;
import com.welrino.logic.CountdownState;
import com.welrino.logic.Notifications;
import com.welrino.logic.Sounds;
import com.welrino.logic.TimeFormat;
import com.welrino.map.MapPanel;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

/**
 * Daynight Countdown main interface: tabs, search, sidebar and footer.
 */
public class MainScreen extends Screen {

    // -- Layout constants --------------------------------------------

    private static final int HEADER_H = 22;
    /**
     * Heights in virtual pixels. layout subtracts TITLE_H, HEADER_H and FOOTER_H from the panel
     * height to get the height of the row viewport.
     */
    private static final int FOOTER_H = 20;
    private static final int TITLE_H = 22;

    // -- State ------------------------------------------------------

    private Category category;
    /**
     * Current search text. When it is non-blank, search results replace the category page. The
     * responder set in init keeps it in step with searchBox.
     */
    private String query = "";
    private EditBox searchBox;
    /**
     * Rows of the current page, replaced by ensureRows whenever rowsDirty is set. The renderers
     * write x, y, w and h into each row every frame, and the click and key handlers read those
     * values back.
     */
    private List<Row> rows = new ArrayList<>();
    private boolean rowsDirty = true;
    /**
     * scroll is the offset that is drawn and scrollTarget is the goal; every frame scroll eases
     * toward the target. The wheel and key handlers move only the target, while scrollToMouse sets
     * both so the view jumps at once.
     */
    private float scroll, scrollTarget;
    /**
     * Total row height measured in the last frame. It is used to clamp scrolling and to size the
     * scrollbar thumb.
     */
    private int contentHeight;
    /**
     * Scroll offset of the sidebar list in list space. It is clamped every frame against the
     * sidebar's total height.
     */
    private float sideScroll;

    /**
     * Tab cycles this value modulo 3, and most of the keyboard handling branches on it.
     */
    private int focusZone = 1; // 0 = sidebar, 1 = content, 2 = search
    /**
     * A value of -1 means no row has keyboard focus. ensureRows resets it to -1 when a rebuilt
     * list is shorter than the old index.
     */
    private int focusRow = -1;

    /**
     * Stays zero until the first call that asks for animation time, which stamps it. Both the
     * classic intro and the glass timeline count from this moment.
     */
    private long openTime;
    private boolean introSkipped;
    /**
     * Set by selectCategory. drawContent slides and fades the page in over 200 ms measured from
     * this time.
     */
    private long transitionTime;
    /**
     * Hover fade value for each sidebar entry, indexed by Category ordinal. Each frame it eases
     * toward 1 when the entry is hovered and toward 0 otherwise.
     */
    private final float[] sideHover = new float[Category.values().length];
    private Dropdown dropdown;
    private Dialog dialog;
    /**
     * The row whose slider is being dragged. mouseDragged forwards the mouse x to it and
     * mouseReleased clears it. While it is the menu-scale slider, layout freezes the scale.
     */
    private Row.SettingRow dragRow;
    private boolean dragScrollbar;
    /**
     * Status text for the footer, collected while drawing. The last element to set it in a frame
     * wins.
     */
    private String hoverHint;
    /**
     * Hint returned by the map in the last frame. It is handed to hoverHint at the start of the
     * next frame because the map draws after the footer.
     */
    private String mapHint;
    /**
     * Animated y of the selection pill in sidebar list space. A value of -1 means it has not been
     * placed yet, so the first frame snaps to the target instead of gliding down from the top.
     */
    private float selY = -1;
    /**
     * Close button position from the last drawn header. renderVanilla moves closeX off-screen to
     * -1000 so that clicks cannot hit a close button the vanilla look does not draw.
     */
    private int closeX, closeY;
    /**
     * Search field rectangle from the last frame. mouseClicked tests it to give focus to
     * searchBox.
     */
    private int searchX, searchY, searchW, searchH;

    /**
     * The snapshot is taken before anything changes, so discard goes back to the values present
     * when the menu opened. With START_VIEW set to LAST_CATEGORY, the page stored under
     * ui.lastCategory opens, with home as the fallback id.
     */
    public MainScreen() {
        super(Component.literal("RAVEN NEXT LEVEL"));
        snapshot = Settings.snapshot();
        category = S.START_VIEW.e() == Opt.StartView.LAST_CATEGORY
                ? Category.byId(ConfigManager.extra("ui.lastCategory", "home")) : Category.HOME;
    }

    /**
     * Opens on the given category and stores it as the last category, overriding whatever the
     * no-argument constructor chose.
     */
    public MainScreen(Category category) {
        this();
        this.category = category;
        ConfigManager.setExtra("ui.lastCategory", category.id());
    }

    public Font font() { return this.font; }
    /**
     * True while a dropdown or dialog is open. Rendering and input use it to keep the panel
     * underneath from reacting.
     */
    public boolean overlayOpen() { return dropdown != null || dialog != null; }

    private KeyMapping capturing;
    /**
     * Time at which the last key capture ended. charTyped swallows characters for 150 ms after it,
     * so the key that was just bound does not also type into the search field.
     */
    private long capturedAt;

    public void startCapture(KeyMapping km) { capturing = km; Sounds.click(); }
    public KeyMapping capturing() { return capturing; }

    /**
     * capturing is cleared first, so a null key (a cancel) or a null mapping simply ends capture.
     * After the rebind, the presence of conflicts decides between a success notification and a
     * warning that lists the clashing names. Rows are then rebuilt so the key row shows the new
     * binding.
     */
    private void finishCapture(InputConstants.Key key) {
        KeyMapping km = capturing;
        capturing = null;
        capturedAt = System.currentTimeMillis();
        if (km == null || key == null) return;
        DayNightKeys.rebind(km, key);
        Sounds.click();
        var conflicts = DayNightKeys.conflicts(km);
        if (conflicts.isEmpty()) {
            Notifications.system(Notifications.Kind.SUCCESS, I18n.get("dnc.ui.key_set_title"),
                    I18n.get("dnc.ui.key_set_text", I18n.get(km.getName()), DayNightKeys.keyName(km)));
        } else {
            Notifications.system(Notifications.Kind.WARNING, I18n.get("dnc.note.key_conflict_title"),
                    I18n.get("dnc.note.key_conflict_text", DayNightKeys.keyName(km), String.join(", ", conflicts)));
        }
        rowsDirty = true;
    }
    /**
     * Identity comparison: a row reads this to know it is the one under drag.
     */
    public boolean isDragging(Row r) { return dragRow == r; }
    public void startDrag(Row.SettingRow r) { dragRow = r; }
    /**
     * Only marks the rows; the rebuild happens in ensureRows on the next frame.
     */
    public void rebuild() { rowsDirty = true; }

    /** A channel update is shown as it is; only opening the page asks the channel again. */
    boolean announcementUpdate() { return annUpdate; }

    /**
     * Replaces any open dropdown. x, y and w are virtual coordinates. Dropdown may widen the list
     * to 80 and flip it above y so it stays on screen.
     */
    public void openDropdown(Setting.Choice<?> choice, int x, int y, int w) {
        dropdown = new Dropdown(choice, x, y, w);
    }

    private final MapPanel mapPanel = new MapPanel();
    /**
     * Width of the map column computed in layout, kept between 100 and 200.
     */
    private int mw;
    /**
     * Mouse position of the last drawn frame, starting off-screen. keyPressed uses it to decide
     * whether keys go to the map.
     */
    private int lastMx = -1000, lastMy = -1000;
    static final int MAP_GAP = 4; // spacing between panel and map

    public MapPanel mapPanel() { return mapPanel; }

    /**
     * Replaces this screen with a ColorPickerScreen built from this screen and the colour setting.
     */
    public void openColorPicker(Setting.Color setting) {
        minecraft.gui.setScreen(new ColorPickerScreen(this, setting));
    }

    /**
     * Selecting the category already shown, with no search active, only scrolls back to the top
     * and drops row focus. Otherwise the search is cleared, scroll snaps to zero, the rows are
     * rebuilt, the content slide restarts, and revealSelection makes the sidebar scroll the new
     * entry into view. The choice is stored as ui.lastCategory.
     */
    public void selectCategory(Category c) {
        if (c == category && query.isEmpty()) { scrollTarget = 0; focusRow = -1; return; }
        category = c; query = ""; if (searchBox != null) searchBox.setValue("");
        scrollTarget = 0; scroll = 0; focusRow = -1; rowsDirty = true; transitionTime = System.currentTimeMillis();
        revealSelection = true;
        ConfigManager.setExtra("ui.lastCategory", c.id());
    }

    public Category category() { return category; }

    // dialog: message + buttons, optionally input
    public void dialog(String title, String text, Row.Btn... buttons) {
        // A message dialog with no input field. A new call replaces any dialog already open.
        dialog = new Dialog(title, text, List.of(buttons), null, null);
    }

    /**
     * Builds a focused, borderless 160×14 edit box limited to 32 characters; a null current value
     * starts it empty. Cancel needs no action of its own because Dialog.click clears the dialog
     * before running a button's action. OK passes the box's text to onDone.
     */
    public void inputDialog(String title, String text, String current, Consumer<String> onDone) {
        EditBox box = new EditBox(font, 0, 0, 160, 14, Component.empty());
        box.setMaxLength(32);
        box.setValue(current == null ? "" : current);
        box.setBordered(false);
        box.setFocused(true);
        dialog = new Dialog(title, text,
                List.of(Row.Btn.of("gui.cancel", () -> {}),
                        Row.Btn.primary("dnc.ui.ok", () -> onDone.accept(box.getValue()))),
                box, onDone);
    }

    /** Text input dialog with a length limit; {@code masked} applies masked input. */
    public void inputDialog(String title, String text, String current, int max, boolean masked,
                            Consumer<String> onDone) {
        // Same as the 32-character variant, but it uses the caller's length limit and applies
        // MaskedInput when masked is set.
        EditBox box = new EditBox(font, 0, 0, 160, 14, Component.empty());
        box.setMaxLength(max);
        box.setValue(current == null ? "" : current);
        box.setBordered(false);
        box.setFocused(true);
        if (masked) MaskedInput.apply(box);
        dialog = new Dialog(title, text,
                List.of(Row.Btn.of("gui.cancel", () -> {}),
                        Row.Btn.primary("dnc.ui.ok", () -> onDone.accept(box.getValue()))),
                box, onDone);
    }

    /**
     * Drops the dialog without running any button action.
     */
    public void closeDialog() { dialog = null; }

    /** Confirmation dialog with a destructive button; runs the action on confirm. */
    public void confirm(String titleKey, String textKey, Runnable onOk) {
        // Keys are translated here. Cancel comes first, so Dialog.render, which places the buttons
        // right to left, puts the danger button at the right edge.
        dialog(I18n.get(titleKey), I18n.get(textKey),
                Row.Btn.of("gui.cancel", () -> {}),
                Row.Btn.danger("dnc.ui.yes", onOk));
    }

    // -- Actions ----------------------------------------------------

    private Map<String, String> snapshot;

    /**
     * ConfigManager.save returns null on success or an error message on failure. The snapshot is
     * refreshed only on success, so after a failed save, discard still goes back to the last good
     * state.
     */
    public void saveAll() {
        String err = ConfigManager.save();
        if (err == null) {
            snapshot = Settings.snapshot();
            Notifications.system(Notifications.Kind.SUCCESS,
                    I18n.get("dnc.note.saved_title"), I18n.get("dnc.note.saved_text"));
        } else {
            Notifications.system(Notifications.Kind.ERROR,
                    I18n.get("dnc.note.error_title"), err);
        }
    }

    /**
     * Restores the values held in the snapshot, then marks the settings clean. That disables the
     * save and discard buttons and stops the close prompt.
     */
    public void discard() {
        Settings.restore(snapshot);
        Settings.markClean();
        Notifications.system(Notifications.Kind.INFO,
                I18n.get("dnc.note.discarded_title"), I18n.get("dnc.note.discarded_text"));
    }

    /**
     * Escape and the close button peel off one layer at a time: an open dialog is dismissed first,
     * then a dropdown. With unsaved changes, the vanilla look saves quietly and AUTO save mode
     * saves with a notification. Otherwise a three-button dialog appears and the screen stays open
     * until a choice is made; Back only closes that dialog.
     */
    private void requestClose() {
        if (dialog != null) { dialog = null; return; }
        if (dropdown != null) { dropdown = null; return; }
        if (Settings.isDirty()) {
            if (Vanilla.on()) {
                saveQuiet();
            } else if (S.SAVE_MODE.e() == Opt.SaveMode.AUTO) {
                saveAll();
            } else {
                dialog(I18n.get("dnc.ui.unsaved_title"), I18n.get("dnc.ui.unsaved_text"),
                        Row.Btn.of("dnc.ui.back", () -> {}),
                        Row.Btn.danger("dnc.ui.discard", () -> { discard(); finishClose(); }),
                        Row.Btn.primary("dnc.ui.save", () -> { saveAll(); finishClose(); }));
                return;
            }
        }
        finishClose();
    }

    /**
     * Saves once more, whichever path led here, then clears the screen.
     */
    private void finishClose() {
        ConfigManager.save();
        minecraft.gui.setScreen(null);
    }

    @Override public void onClose() { requestClose(); }
    /**
     * The game keeps running while this menu is open.
     */
    @Override public boolean isPauseScreen() { return false; }

    /**
     * init runs again on every resize, so the search box is created only once and keeps its typed
     * text across resizes. Rows are still marked dirty because the widths change. The responder
     * resets scroll and row focus on each edit.
     */
    @Override
    protected void init() {
        if (searchBox == null) {
            searchBox = new EditBox(font, 0, 0, 100, 12, Component.translatable("dnc.ui.search"));
            searchBox.setMaxLength(40);
            searchBox.setBordered(false);
            searchBox.setHint(Component.translatable("dnc.ui.search_hint"));
            searchBox.setResponder(q -> {
                query = q; scrollTarget = 0; scroll = 0; focusRow = -1; rowsDirty = true;
            });
        }
        rowsDirty = true;
    }

    // -- Layout -----------------------------------------------------

    private float uiScale = 1f;
    /**
     * Virtual screen size: the real size divided by uiScale, then rounded.
     */
    private int vw, vh;
    /**
     * Panel rectangle. After layout it covers the sidebar, the content and the map column.
     */
    private int px, py, pw, ph;
    /**
     * Sidebar width: the labeled rail, the icon rail or the glass rail plus its gap.
     */
    private int sbw;
    /**
     * Content area to the right of the sidebar, between the title bar and the footer.
     */
    private int cx, cy, cw, ch;
    /**
     * Row viewport inside the content area. Rows are laid out and clipped here, and scrolling
     * applies here.
     */
    private int rx, ry, rw, rh;

    /**
     * True on the map page when there is no search. The large map then takes the left part of the
     * row area.
     */
    private boolean bigMap;
    private int bigMapX, bigMapY, bigMapW, bigMapH;

    /**
     * Worked example at scale 2 on a 960×540 window: vw is 480, vh is 270 and inner is 472. If the
     * map fraction gives 142, mw is 142 and pw is min(326, 460) = 326. ph is min(260, max(186,
     * min(272, 238))) = 238, so py is 16. pw then widens to 472 and px recentres to 4. In AUTO
     * mode 472 ≥ 400 gives a labeled rail, and sbw is max(86, min(104, 108)) = 104.
     */
    private void layout() {
        // Menu scale from the settings. While the scale slider itself is
        // dragged, the scale is frozen so the panel doesn't move under the cursor.
        float base = MenuMetrics.menuScale(
                S.MENU_SCALE.i(), S.LARGE_TEXT.on(), this.width, this.height);
        if (dragRow != null && dragRow.setting == S.MENU_SCALE) {
            // A frozenScale at or below zero means nothing is frozen yet, so the first dragged
            // frame captures the scale currently in use.
            if (frozenScale <= 0) frozenScale = uiScale;
            uiScale = frozenScale;
        } else {
            frozenScale = -1;
            uiScale = base;
        }
        // Dividing by uiScale and later scaling the pose by the same factor lets all later code
        // work in these virtual units.
        vw = Math.round(width / uiScale);
        vh = Math.round(height / uiScale);

        int inner = vw - 8;
        int mapFrac = Math.round(inner * S.MENU_MAP_SIZE.e().fraction);
        // The map column stays within 110 to 200. If the panel would fall under 300, it is forced
        // to 300 and the map shrinks to fit, down to a floor of 100.
        mw = Math.max(110, Math.min(200, mapFrac));
        pw = Math.min(inner - mw - MAP_GAP, 460);
        if (pw < 300) { pw = 300; mw = Math.max(100, inner - pw - MAP_GAP); }
        // Panel height: 88 % of the screen, clamped.
        ph = Math.min(vh - 10, Math.max(186, Math.min(272, Math.round(vh * 0.88f))));
        // px is placed for panel + gap + map; pw is then widened to cover the map as well
        // and px recentred, so later code treats them as one block.
        px = (vw - (pw + MAP_GAP + mw)) / 2;
        py = (vh - ph) / 2;
        pw = Math.min(inner, pw + MAP_GAP + mw);
        px = (vw - pw) / 2;

        bigMap = category == Category.MAP && query.isBlank();

        // The switch covers every sidebar mode. Only AUTO depends on the panel width, and it uses
        // LABELS_MIN_PW.
        labeledRail = switch (S.MENU_SIDEBAR.e()) {
            case NAMES -> true;
            case ICONS -> false;
            case AUTO -> pw >= LABELS_MIN_PW;
        };
        // A labeled rail takes about 22.8 % of the panel width, clamped to 86 to 104. The icon
        // rail is a fixed 30.
        sbw = labeledRail ? Math.max(86, Math.min(104, Math.round(pw * 0.228f))) : RAIL_W;
        groupH = labeledRail ? GROUP_H_LABELED : GROUP_H;
        cx = px + sbw;
        cy = py + TITLE_H;
        cw = pw - sbw;
        ch = ph - TITLE_H - FOOTER_H;
        rx = cx + 6;
        ry = cy + HEADER_H;
        // Rows leave a 6 px margin on each side plus 4 px for the scrollbar.
        rw = cw - 12 - 4;
        rh = ch - HEADER_H - 2;

        // Flat look: icon rail + breadcrumb, taller panel.
        if (Theme.flat()) {
            // The flat look overrides the heights. groupH becomes 0, so itemTop equals ordinal ×
            // itemH and matches the layout in drawGlassRail, which categoryAt relies on for hit
            // testing.
            ph = Math.min(vh - 22, Math.max(186, Math.round(vh * 0.90f)));
            py = (vh - ph) / 2 - 3;
            sbw = RAIL_GLASS + RAIL_GAP;
            groupH = 0;
            cx = px + sbw;
            cw = pw - sbw;
            cy = py;
            ry = py + GLASS_HEAD;
            rh = py + ph - FOOTER_H - ry - 2;
            rx = cx + 10;
            rw = cw - 20 - 4;
        }

        // Vanilla: centered list column; category title and optional search above it.
        if (Vanilla.on()) {
            // The vanilla look drops the title bar, so the content starts at the panel top and the
            // list is a centred column at most 310 wide.
            cx = px + sbw;
            cw = pw - sbw;
            cy = py;
            boolean showSearch = showSearchVanilla();
            // Rows start 42 px down when the search bar is shown and 24 px down, just under the
            // title, when it is not.
            ry = py + (showSearch ? 42 : 24);
            rh = py + ph - 30 - ry;
            rw = Math.min(310, cw - 18);
            rx = cx + (cw - rw) / 2;
        }

        // Map open: map on the left (about 58 % of the list width, capped by the
        // available height), options to its right.
        if (bigMap) {
            // Example: if the span from mapLeft to listRight is 300, rh is 200 and the
            // title/status extra is 20, then w = min(174, 176) = 174. The list then starts 10 px
            // right of the map and takes the remaining width.
            int extra = MapPanel.heightFor(100) - 100;        // static map title + status row
            int mapLeft = Vanilla.on() ? cx + 10 : rx;
            int listRight = Vanilla.on() ? cx + cw - 10 : rx + rw;
            int w = Math.min(Math.round((listRight - mapLeft) * 0.58f), rh - 4 - extra);
            bigMapW = Math.max(120, w);
            bigMapX = mapLeft;
            bigMapY = ry + 2;
            // The map height follows its width but never exceeds the viewport minus 4.
            bigMapH = Math.min(rh - 4, MapPanel.heightFor(bigMapW));
            int listLeft = bigMapX + bigMapW + 10;
            int listW = listRight - listLeft;
            if (Vanilla.on()) {
                rw = Math.min(310, listW);
                rx = listLeft + (listW - rw) / 2;
            } else {
                rx = listLeft;
                rw = listW;
            }
        }
    }

    /**
     * Returns the map's hover hint, or null when the big map is not shown.
     */
    private String drawMap(GuiGraphicsExtractor g, int mx, int my) {
        return bigMap ? mapPanel.render(g, font, bigMapX, bigMapY, bigMapW, bigMapH, mx, my) : null;
    }

    /** Vanilla search bar: Home always; otherwise search/query or focus. */
    private boolean showSearchVanilla() {
        // focusZone 2 keeps the bar visible on other pages once Tab or Ctrl+F has moved focus to
        // it.
        return category == Category.HOME || !query.isBlank() || focusZone == 2;
    }

    /**
     * -1 means no scale is frozen.
     */
    private float frozenScale = -1;

    /**
     * I18n.get returns the key itself when no translation exists. That is how a missing .short
     * entry is detected, and the full label is used instead.
     */
    static String shortLabel(Category c) {
        String key = c.labelKey() + ".short";
        String s = I18n.get(key);
        return s.equals(key) ? I18n.get(c.labelKey()) : s;
    }

    /**
     * Converts real screen coordinates into the virtual space that layout places everything in.
     */
    private double vx(double real) { return real / uiScale; }
    private double vy(double real) { return real / uiScale; }

    // -- Rendering --------------------------------------------------

    private int annRevision = -1;
    /** True while the rows are rebuilt only because the channel reported a new state. */
    private boolean annUpdate;

    // Opening timeline (ms).
    public static final long SPLASH_SHIFT = 650;
    /**
     * The glass rail starts at SPLASH_SHIFT (650 ms), the panel at 710 ms, and the rows stagger
     * until GLASS_ANIM_END.
     */
    public static final long SPLASH_END = 950;
    public static final long GLASS_ANIM_END = 1250; // rows fully settled

    /**
     * On the announcements page with no search, a changed channel revision forces a rebuild.
     * annUpdate is set only when this is not the first build (annRevision was not -1) and nothing
     * else had already dirtied the rows, so the page builder sees a pure channel refresh. It is
     * reset as soon as the build finishes.
     */
    private void ensureRows() {
        if (category == Category.ANNOUNCEMENTS && query.isBlank()
                && AnnouncementState.channel().revision() != annRevision) {
            annUpdate = annRevision != -1 && !rowsDirty;
            annRevision = AnnouncementState.channel().revision();
            rowsDirty = true;
        }
        if (!rowsDirty) return;
        rowsDirty = false;
        // In the flat look the result is copied into a new ArrayList before the intro text and
        // separator are inserted at indices 0 and 1, so the list returned by Pages is left as it
        // was.
        rows = query.isBlank() ? Pages.build(this, category) : Pages.search(this, query);
        annUpdate = false;
        // Flat variant: category description as page intro atop the content.
        if (Theme.flat() && query.isBlank()) {
            rows = new ArrayList<>(rows);
            rows.add(0, new Row.Text(
                    () -> I18n.get("dnc.catdesc." + category.id()),
                    false));
            // A 4 px spacer row that draws a 1 px rule across 90 % of the row width.
            rows.add(1, new Row.Custom(w -> 4, (scr, g, x, y, w, h, mx, my) ->
                    g.fill(x, y + 1, x + w * 9 / 10, y + 2, Theme.separator()), null));
        }
        // Keeps focusRow in range after the list shrinks.
        if (focusRow >= rows.size()) focusRow = -1;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mxReal, int myReal, float delta) {
        // layout runs before ensureRows every frame, so rows are built against the current
        // category and sizes.
        layout();
        ensureRows();
        long t = introElapsed();
        float p = OpenAnimation.panel(t);
        // The floor of 0.02 keeps the panel from going fully transparent while the intro fades it
        // in.
        Theme.alpha = Math.max(0.02f, p);
        int mx = (int) vx(mxReal), my = (int) vy(myReal);
        // Moving the pointer to -1000 while a dropdown, dialog or key capture is open stops any
        // panel element from reporting hover. rawMx and rawMy keep the true virtual position for
        // the overlays.
        if (overlayOpen() || capturing != null) { mx = -1000; my = -1000; }
        int rawMx = (int) vx(mxReal), rawMy = (int) vy(myReal);

        // The map is drawn after the footer, so its hint of the last frame is handed on to it.
        hoverHint = mapHint;
        mapHint = null;
        var pe = g.pose();
        pe.pushMatrix();
        // Everything after this draws in virtual units.
        pe.scale(uiScale, uiScale);
        // introElapsed returns OpenAnimation.DONE as its "finished" sentinel; that case maps
        // straight to scale 1 rather than feeding a huge time into the scale curve.
        float s = t >= OpenAnimation.DONE ? 1f : OpenAnimation.panelScale(t);
        // Scales the panel about its own centre, so the intro zoom grows outward from the middle.
        pe.translate(px + pw / 2f, py + ph / 2f);
        pe.scale(s, s);
        pe.translate(-(px + pw / 2f), -(py + ph / 2f));
        // Below 3 % opacity nothing from the panel is drawn.
        boolean panelShown = p > 0.03f;

        // Cleared every frame; renderVanilla sets it when a hovered row has a tooltip.
        vanillaTip = null;
        if (panelShown && Vanilla.on()) {
            lastMx = mx; lastMy = my;
            renderVanilla(g, mx, my);
            mapHint = drawMap(g, mx, my);
        } else if (panelShown && Theme.flat()) {
            Ui.renderScale = uiScale;
            // Glass open sequence after the splash: the rail slides in, then the
            // panel rises, then the rows fade in one after another.
            long el = glassElapsed();
            // Both values run from 0 to 1 along the glass timeline and drive the slide and fade of
            // the rail and the panel.
            float gRail = glassRail(el), gPanel = glassPanel(el);
            float base = Theme.alpha;

            if (gRail > 0f) {
                Theme.alpha = base * Math.max(0.02f, gRail);
                pe.pushMatrix();
                // The rail starts 14 px to the left and slides into place as gRail reaches 1.
                pe.translate((1f - gRail) * -14f, 0f);
                g.fill(px, py, px + RAIL_GLASS, py + ph, Theme.sidebar());
                drawGlassRail(g, mx, my); // also positions listY/listH/itemH
                pe.popMatrix();
            }
            if (gPanel > 0f) {
                Theme.alpha = base * Math.max(0.02f, gPanel);
                pe.pushMatrix();
                // The panel starts 8 px lower and rises as gPanel reaches 1.
                pe.translate(0f, (1f - gPanel) * 8f);
                g.fill(cx, py, px + pw, py + ph, Theme.panel());
                lastMx = mx; lastMy = my;
                drawContent(g, mx, my); // also lays out the rows
                drawGlassFooter(g, mx, my);
                pe.popMatrix();
            }
            Theme.alpha = base;
            // The map waits until the panel is mostly visible so it does not pop in over an empty
            // frame.
            if (gPanel > 0.6f) {
                mapHint = drawMap(g, mx, my);
            }
            // The splash goes over everything.
            if (el < SPLASH_END) drawSplash(g, el);
        } else if (panelShown) {
            // Default look: optional drop shadow, then the panel box. The header, sidebar, content
            // and footer draw over it in that order.
            if (S.MENU_SHADOW.on()) Ui.shadow(g, px, py, pw, ph, 1.6f);
            if (Vanilla.on()) {
                g.fill(px, py, px + pw, py + ph, Theme.withAlpha(0x000000, 168));
                Vanilla.listBackground(g, px + 1, py + 1, pw - 2, ph - 2);
                g.outline(px, py, pw, ph, Theme.apply(0xFF000000));
            } else {
                Ui.box(g, px, py, pw, ph, Theme.panel(), Theme.border());
            }
            drawHeader(g, mx, my);
            drawSidebar(g, mx, my);
            lastMx = mx; lastMy = my;
            drawContent(g, mx, my);
            drawFooter(g, mx, my);
            if (p > 0.6f) {
                mapHint = drawMap(g, mx, my);
            }
        }
        // Tooltips go on a new stratum so they draw above the panel. They are suppressed while an
        // overlay is open.
        if (railHover != null && !overlayOpen() && !Vanilla.on()) { g.nextStratum(); drawRailTooltip(g); }
        if (vanillaTip != null && !overlayOpen()) { g.nextStratum(); drawVanillaTooltip(g, vanillaTip, mx, my); }

        if (dropdown != null || dialog != null) {
            g.nextStratum();
            // A dialog dims the whole screen. A dropdown alone does not.
            if (dialog != null) g.fill(0, 0, vw, vh, Theme.withAlpha(0x000000, 110));
            if (dropdown != null) dropdown.render(g, rawMx, rawMy);
            if (dialog != null) dialog.render(g, rawMx, rawMy, delta);
        }
        pe.popMatrix();
        // Theme.alpha is a shared value, so it goes back to 1 before anything else draws.
        Theme.alpha = 1f;

        // Intro wordmark on its own stratum above panel and overlays.
        if (t < OpenAnimation.TITLE_OUT_END) {
            g.nextStratum();
            pe.pushMatrix();
            pe.scale(uiScale, uiScale);
            drawIntroTitle(g, t);
            pe.popMatrix();
        }
    }

    /**
     * Menu-open animation time, scaled by the animation speed; starts with the
     * first frame. Returns a large sentinel (animation finished) when skipped,
     * when animations are off, or in the vanilla or flat look.
     */
    long introElapsed() {
        // Both the vanilla and flat looks skip this intro; the flat look has its own glass
        // timeline in glassElapsed. OpenAnimation.DONE leaves headroom so adding offsets to it
        // cannot overflow.
        if (introSkipped || !Anim.enabled() || Vanilla.on() || Theme.flat()) return OpenAnimation.DONE;
        // Example: 400 ms after the first call, at animation speed 1.5, this returns 600.
        long now = System.currentTimeMillis();
        if (openTime == 0) openTime = now;
        return (long) ((now - openTime) * Anim.speed());
    }

    /**
     * The input handlers check this so that the first click, scroll or key during the intro mainly
     * skips the animation.
     */
    boolean introRunning() {
        return !OpenAnimation.finished(introElapsed())
                || (Theme.flat() && glassElapsed() < GLASS_ANIM_END); // splash blocks input too
    }

    /** Glass open time; large sentinel when skipped, animations are off or the look isn't flat. */
    long glassElapsed() {
        // Shares openTime with introElapsed. Only one of the two runs a real timeline, because
        // each one returns DONE in the other's look.
        if (introSkipped || !Anim.enabled() || !Theme.flat()) return OpenAnimation.DONE;
        long now = System.currentTimeMillis();
        if (openTime == 0) openTime = now;
        return (long) ((now - openTime) * Anim.speed());
    }

    /**
     * The rail runs from 650 to 890 ms: (e − 650) / 240, clamped and eased.
     */
    public static float glassRail(long e) {
        return OpenAnimation.easeOut(OpenAnimation.clamp((e - SPLASH_SHIFT) / 240f));
    }
    /**
     * The panel runs from 710 to 990 ms, starting 60 ms after the rail.
     */
    public static float glassPanel(long e) {
        return OpenAnimation.easeOut(OpenAnimation.clamp((e - SPLASH_SHIFT - 60) / 280f));
    }

    /** Splash alpha over the whole menu: ease-out in (fade) + hold + fade-out. */
    public static float splashAlpha(long e) {
        // Example at 700 ms: the fade-in term is eased from clamp(700/220) = 1, and out is 1 −
        // clamp(80/330) ≈ 0.76. The splash is therefore fading out as the rail slides in.
        if (e >= SPLASH_END) return 0f;
        float in = OpenAnimation.easeOut(OpenAnimation.clamp(e / 220f));
        float out = 1f - OpenAnimation.clamp((e - (SPLASH_SHIFT - 30)) / 330f);
        return in * out;
    }

    /** Opacity of a content row (staggered by index). */
    public static float glassRow(long e, int index) {
        // Row 0 starts at 800 ms and takes 200 ms. Each later row starts 25 ms after the one
        // before, up to index 10, so every row from the tenth on finishes at 1250 ms, which equals
        // GLASS_ANIM_END.
        return OpenAnimation.easeOut(OpenAnimation.clamp(
                (e - SPLASH_SHIFT - 150 - Math.min(index, 10) * 25) / 200f));
    }

    /**
     * Permanent for this screen instance. Both elapsed functions return DONE from now on.
     */
    private void skipIntro() { introSkipped = true; }

    // Accent ramp for wordmark (left -> right): violet -> blue -> cyan
    // -> pink -> violet (closes the loop).
    private static final int[] TITLE_COLORS = {
            0xFF8B5CFF, 0xFF60A5FA, 0xFF22D3EE, 0xFFF472B6, 0xFF8B5CFF };

    /** Looping ramp color for position base (0..1), shifted over time. */
    static int titleColor(float base, long ms) {
        // The position shifts by a full loop every 2400 ms. Example at base 0.5 and ms 0: x = 0.4,
        // times 4 gives 1.6, so i = 1, and the colour is a mix 60 % of the way from the second
        // ramp colour to the third.
        float x = (base * 0.8f + ms / 2400f) % 1f;
        x *= TITLE_COLORS.length - 1;
        // Keeps i + 1 inside the array even if x reaches the last index.
        int i = Math.min(TITLE_COLORS.length - 2, (int) x);
        return Anim.lerpColor(TITLE_COLORS[i], TITLE_COLORS[i + 1], x - i);
    }

    // Glyph glow offsets (static: no per-letter allocation per frame).
    private static final int[][] GLOW_DIRS = {{-1, 0}, {2, 0}, {0, -1}, {0, 1}};
    /**
     * A shared Random that drawIntroTitle reseeds with 7 every frame. The 34 sparks therefore draw
     * the same random values each frame and only move with t.
     */
    private static final Random SPARK_RND = new Random();

    // Sidebar layout constants (virtual px).
    private static final int GROUP_H = 7;
    private static final int GROUP_H_LABELED = 11;
    private static final int RAIL_W = 30;        // icon rail width
    private static final int SEARCH_W = 104;      // max search field width
    /**
     * In AUTO mode the labeled rail is used once the panel is at least this wide.
     */
    private static final int LABELS_MIN_PW = 400; // "auto" mode: labeled rail above this

    /**
     * Chosen in layout. It switches the sidebar between labeled entries and icon pills and changes
     * groupH.
     */
    boolean labeledRail;

    /**
     * flyT runs from 0 to 1 as the wordmark moves from the screen centre to its header position
     * beside the logo. The position interpolates between the two centres, and the scale goes from
     * fit × titleScale to 1, so at flyT = 1 it matches the size of the header text. glide is its
     * complement and fades the dim, the belts, the sparks and the underline.
     */
    private void drawIntroTitle(GuiGraphicsExtractor g, long t) {
        String brand = "RAVEN NEXT LEVEL";
        int singleW = Ui.boldWidth(font, brand);
        // Example: with vw 480 and a brand 80 px wide, 384 / 80 = 4.8, which is capped to 3.
        float fit = Math.min(3f, vw * 0.80f / Math.max(1, singleW)); // wordmark scale, fit screen width
        float flyT = OpenAnimation.fly(t);
        float words = t < SPLASH_SHIFT ? 1f
                : OpenAnimation.titleAlpha(t);                  // word fade after the intro hold
        float glide = Math.max(0f, 1f - flyT);                  // 1 while centered, 0 once in the header
        float startCx = vw / 2f, startCy = vh / 2f - 14;        // glyphs centered on screen
        float headCx = px + 26 + singleW / 2f, headCy = py + 7 + 4;
        float scale = fit * OpenAnimation.titleScale(t) * (1f - flyT) + flyT;
        float wx = startCx + (headCx - startCx) * flyT;
        float wy = startCy + (headCy - startCy) * flyT;

        // Backdrop dim and a horizontal glow behind the wordmark; both fade
        // while the wordmark flies into the header.
        g.fill(0, 0, vw, vh, (Math.round(110f * glide * Math.min(1f, t / 250f)) << 24) | 0x05060C);
        if (glide > 0.01f) {
            float grow = OpenAnimation.easeOut(OpenAnimation.clamp(t / 700f));
            int starSize = Math.round(vw * 0.42f * grow);
            int belt = Math.max(2, Math.round(9f * fit));
            // Rows are 2 px apart, from −belt to +belt. cusp peaks at by = −1, so the glow is
            // strongest in the middle band. Alpha also drops across the 14 segments as they move
            // away from the centre, each segment is drawn mirrored to both sides, and segments
            // below alpha 2 are skipped.
            for (int by = -belt; by <= belt; by += 2) {           // horizontal belts
                float cusp = 1f - (float) Math.abs(by + 1) / (belt + 2);   // stronger in the middle band
                int yy = Math.round(startCy) + by;
                for (int s = 0; s < 14; s++) {
                    int a = Math.round(58f * glide * cusp * cusp * (1f - (s + 0.5f) / 14f));
                    if (a < 2) continue;
                    int xo = Math.round(starSize * s / 14f);
                    int xe = Math.round(starSize * (s + 1) / 14f);
                    int col = (a << 24) | (titleColor(0.35f, t) & 0xFFFFFF);
                    g.fill(Math.round(startCx) + xo, yy, Math.round(startCx) + xe, yy + 2, col);
                    g.fill(Math.round(startCx) - xe, yy, Math.round(startCx) - xo, yy + 2, col);
                }
            }
            // Rising sparks: points above the wordmark over its width with
            // color from the ramp.
            Random rnd = SPARK_RND;
            rnd.setSeed(7);
            for (int i = 0; i < 34; i++) {
                float sx0 = (rnd.nextFloat() - 0.5f) * singleW * fit * 1.25f;
                // Each spark loops with its own speed and phase. life 0 is its lowest point, it
                // rises 34 × fit px, and it fades as life nears 1.
                float life = (t / 1000f * (12f + rnd.nextFloat() * 22f) / 30f + rnd.nextFloat()) % 1f;
                float sy = startCy + 10 * fit - life * 34f * fit;
                int a = Math.round(200f * glide * (1f - life) * Math.min(1f, t / 300f));
                if (a < 8) continue;
                int sz = rnd.nextFloat() < 0.3f ? 2 : 1;
                int c = titleColor(rnd.nextFloat(), t) & 0xFFFFFF;
                g.fill(Math.round(startCx + sx0), Math.round(sy),
                        Math.round(startCx + sx0) + sz, Math.round(sy) + sz, (a << 24) | c);
            }
        }

        var pe = g.pose();
        pe.pushMatrix();
        pe.translate(wx, wy);
        pe.scale(scale, scale);
        // Moves the origin to the top-left of the word so that letters can be placed from x = 0.
        pe.translate(-singleW / 2f, -4f);

        // A negative value means the sweep is not active.
        float sweepX = OpenAnimation.sweep(t); // 0..1 across wordmark, negative = inactive
        int cx2 = 0;
        for (int i = 0; i < brand.length(); i++) {
            String ch = brand.substring(i, i + 1);
            int cw = Ui.boldWidth(font, ch);
            float rise = OpenAnimation.letter(t, i);
            // Spaces and letters that have not risen yet are skipped, but they still advance the
            // pen position.
            if (ch.equals(" ") || rise <= 0f) { cx2 += cw; continue; }
            float a = OpenAnimation.easeOut(rise) * (t < OpenAnimation.TITLE_HOLD_END ? 1f : words);
            float k = OpenAnimation.easeOutBack(rise);
            // The letter's position from 0 to 1 across the brand. It picks the ramp colour and is
            // compared with the sweep.
            float base = (float) i / Math.max(1, brand.length() - 1);
            int color = titleColor(base, t);
            if (sweepX >= 0) { // letter flash when the sweep passes
                float d = Math.abs(base - sweepX);
                // Within 0.12 of the sweep the letter is pushed toward white. Example: d = 0.06
                // gives a weight of 0.5 × 0.85 = 0.425.
                if (d < 0.12f) color = Anim.lerpColor(color, 0xFFFFFFFF, (1f - d / 0.12f) * 0.85f);
            }
            pe.pushMatrix();
            // easeOutBack can overshoot, so letters drop from 6 px above their place and grow from
            // 60 % scale, possibly past 100 % briefly.
            pe.translate(cx2 + cw / 2f, 4f + (1f - k) * -6f);
            pe.scale(0.6f + 0.4f * k, 0.6f + 0.4f * k);
            pe.translate(-cw / 2f, -4f);
            // Each letter in its own ramp color with a faint colored glow.
            int glow = (Math.round(52f * a * Math.max(0.3f, glide)) << 24) | (color & 0xFFFFFF);
            // Draws the character at each GLOW_DIRS offset at low alpha before the solid glyph.
            for (int[] o : GLOW_DIRS) g.text(font, ch, o[0], o[1], glow, Ui.sh());
            Ui.boldText(g, font, ch, 0, 0, (Math.round(255f * a) << 24) | (color & 0xFFFFFF), Math.round(140f * a) << 24);
            pe.popMatrix();
            cx2 += cw;
        }
        pe.popMatrix();

        // Underline in ramp colors, growing with the title line progress.
        if (glide > 0.01f) {
            // The underline grows with titleLine and spans the scaled wordmark width.
            float line = singleW * fit * OpenAnimation.titleLine(t);
            int lineY = Math.round(startCy + 7f * fit);
            for (int s = 0; s < 16; s++) {
                float lx0 = startCx - line / 2 + line * s / 16f;
                float lx1 = startCx - line / 2 + line * (s + 1) / 16f;
                int col = titleColor(s / 15f, t);
                // Alpha peaks in the middle segments: s = 7 gives 1 − 0.5/9 ≈ 0.94, about 208,
                // while s = 0 gives 1 − 7.5/9 ≈ 0.17, about 37.
                int a = Math.round(glide * 220f * (1f - Math.abs(s - 7.5f) / 9f));
                g.fill(Math.round(lx0), lineY, Math.round(lx1), lineY + 1, (a << 24) | (col & 0xFFFFFF));
            }
        }
    }

    /**
     * Draws the title bar. It stores closeX and closeY, which mouseClicked tests, and sets
     * hoverHint for the close button.
     */
    private void drawHeader(GuiGraphicsExtractor g, int mx, int my) {
        int headerC = Theme.header();
        if (Vanilla.on()) {
            g.fill(px + 1, py + 1, px + pw - 1, py + TITLE_H - 2, headerC);
            Vanilla.headerSeparator(g, px + 1, py + TITLE_H - 2, pw - 2);
        } else if (Theme.flat()) {
            g.fill(px + 1, py + 1, px + pw - 1, py + TITLE_H - 1, headerC);
            g.fill(px + 1, py + TITLE_H - 1, px + pw - 1, py + TITLE_H, Theme.border());
        } else {
            int top = Theme.lighter(headerC, 0.05f);
            g.fill(px + 2, py + 1, px + pw - 2, py + 2, top);
            g.fillGradient(px + 1, py + 2, px + pw - 1, py + TITLE_H, top, headerC);
            int segs = 24;
            for (int s = 0; s < segs; s++) {
                int x0 = px + 1 + (pw - 2) * s / segs;
                int x1 = px + 1 + (pw - 2) * (s + 1) / segs;
                // Splits the bottom edge into 24 pieces, each with its own accent colour along the
                // ramp.
                g.fill(x0, py + TITLE_H - 1, x1, py + TITLE_H, Theme.accent((float) s / (segs - 1)));
            }
        }

        // Logo + wordmark.
        Ui.logo(g, px + 5, py + 3, S.C_ACCENT_DAY.argb(), S.C_ACCENT_NIGHT.argb());
        int brandX = px + 26;
        long bt = introElapsed();
        float savedAlpha = Theme.alpha;
        // While the intro runs, the alpha of the static brand is scaled by fly squared, so it
        // appears only as the flying wordmark arrives. savedAlpha restores the alpha afterwards.
        if (bt < OpenAnimation.TITLE_OUT_END) Theme.alpha *= OpenAnimation.fly(bt) * OpenAnimation.fly(bt);
        int brandC = Theme.text();
        int brandSh = Ui.shadow(brandC) ? Theme.withAlpha(0x000000, 120) : 0;
        Ui.boldText(g, font, "RAVEN", brandX, py + 7, brandC, brandSh);
        int rx0 = brandX + Ui.boldWidth(font, "RAVEN") + 3;
        g.text(font, "NEXT LEVEL", rx0, py + 7, Theme.withAlpha(brandC & 0xFFFFFF, 185), Ui.sh());
        Theme.alpha = savedAlpha;
        int tagEnd = rx0 + font.width("NEXT LEVEL") + 6;
        String bver = ModVersion.label();
        if (Theme.flat()) tagEnd -= 2; // flat: chip sits slightly closer
        // tagEnd advances by the value Ui.chip returns plus 4.
        tagEnd += Ui.chip(g, font, bver, tagEnd, py + 5, Theme.header(),
                Theme.withAlpha(Theme.text() & 0xFFFFFF, 70), Theme.withAlpha(Theme.text() & 0xFFFFFF, 225)) + 4;
        int afterVersion = tagEnd;
        // Without a beta badge the +4 added after the chip is taken back, so tagEnd marks the
        // chip's right edge for the status capsule test.
        if (ModVersion.isBeta()) tagEnd = afterVersion + Ui.betaBadge(g, font, afterVersion, py + 5, System.currentTimeMillis());
        else tagEnd = afterVersion - 4;

        // Close button (right)
        closeX = px + pw - 17; closeY = py + 5;
        boolean closeHov = in(mx, my, closeX, closeY, 12, 12);
        Ui.rounded(g, closeX, closeY, 12, 12, closeHov ? Theme.withAlpha(Theme.warning() & 0xFFFFFF, 200) : Theme.withAlpha(Theme.text() & 0xFFFFFF, Theme.flat() ? 0 : 22));
        Ui.cross(g, closeX + 3, closeY + 3, closeHov ? Theme.apply(0xFFFFFFFF) : Theme.subtitle());
        if (closeHov) hoverHint = I18n.get("dnc.ui.close_hint");

        // Status capsule (left of close)
        String vt;
        int[][] icon = null;
        // With an active cycle the capsule shows the countdown and a sun or moon icon. Otherwise
        // it shows a short no-cycle or no-world text without an icon.
        if (CountdownState.available) {
            vt = TimeFormat.countdown(CountdownState.secondsToSwitch, S.COUNTDOWN_SECONDS.on(), S.ROUNDING.e(), I18n::get);
            icon = CountdownState.night ? Icons.MOON : Icons.SUN;
        } else vt = I18n.get(CountdownState.inWorld ? "dnc.ui.status_no_cycle_short" : "dnc.ui.status_no_world");
        // Room is left for the icon (18) or just padding (8).
        int capsuleW = font.width(vt) + (icon != null ? 18 : 8);
        int bx = closeX - 5 - capsuleW;
        // The capsule is drawn only when its left edge clears the version and beta tags. Narrow
        // panels simply omit it.
        if (bx > tagEnd && Theme.flat()) {
            if (icon != null) Icons.draw(g, icon, bx + 3, py + 5);
            g.text(font, vt, bx + (icon != null ? 15 : 4), py + 7,
                    CountdownState.warningActive() ? Theme.warning() : Theme.subtitle(), false);
        } else if (bx > tagEnd) {
            int dot = CountdownState.warningActive() ? Theme.warning()
                    : CountdownState.night ? S.C_ACCENT_NIGHT.argb() : S.C_ACCENT_DAY.argb();
            Ui.round2(g, bx, py + 5, capsuleW, 12, Theme.withAlpha(dot & 0xFFFFFF, 90));
            Ui.round2(g, bx + 1, py + 6, capsuleW - 2, 10, Theme.withAlpha(0x000000, 150));
            if (icon != null) Icons.draw(g, icon, bx + 3, py + 5);
            g.text(font, vt, bx + (icon != null ? 15 : 4), py + 7,
                    CountdownState.warningActive() ? Theme.warning() : Theme.text(), Ui.sh());
        }
    }

    // -- Sidebar ----------------------------------------------------

    private int groupH = GROUP_H;
    /**
     * The sidebar entry under the mouse, set during sidebar drawing. drawRailTooltip reads it
     * later in the same frame.
     */
    private Category railHover;
    private int railHoverY;
    private int backX, backY, backW;

    /**
     * A switch with no default must cover every constant, so Category has exactly these 14 values
     * and a new constant without an entry will not compile. The numbers are indices passed to
     * Ui.categoryIcon.
     */
    static int icon(Category c) {
        return switch (c) {
            case HOME -> 0;
            case DESIGN -> 4;
            case ALERTS -> 6;
            case PLAYTIME_HUD -> 2;
            case MAP -> 15;
            case STYLE -> 3;
            case PROFILES -> 9;
            case STATISTICS -> 10;
            case ADVANCED -> 8;
            case ACCESSIBILITY -> 11;
            case TUTORIAL -> 17;
            case HELP -> 14;
            case NEWS -> 16;
            case ANNOUNCEMENTS -> 18;
        };
    }

    /**
     * Counts the categories flagged as starting a group; each one adds groupH of heading space.
     */
    private static int groupCount() {
        int n = 0;
        for (Category c : Category.values()) if (c.startsGroup()) n++;
        return n;
    }

    private int itemH;
    private int listY, listH;
    private boolean revealSelection = true;
    // Glass rail width and gap to the content.
    private static final int RAIL_GLASS = 54;
    private static final int RAIL_GAP = 5;
    // Glass frame: just breadcrumb + rule and a slim status footer.
    private static final int GLASS_HEAD = HEADER_H + 8;
    private static final int GLASS_FOOT = 20;

    /**
     * Example: labeled rail, NORMAL density, ph 238, four groups of 11: avail = 238 − 50 − 44 =
     * 144, and 144 / 14 = 10. The result is max(13, min(15, 10)) = 13, so the minimum wins when
     * space is short.
     */
    private int sideItemHeight() {
        int avail = (Vanilla.on() ? ph - 16 : ph - TITLE_H - FOOTER_H - 8) - groupCount() * groupH;
        if (labeledRail) {
            int wanted = S.BIG_BUTTONS.on() ? 19 : switch (S.MENU_DENSITY.e()) {
                case COMPACT -> 13; case NORMAL -> 15; case SPACIOUS -> 18; };
            return Math.max(13, Math.min(wanted, avail / Category.values().length));
        }
        int wanted = S.BIG_BUTTONS.on() ? 22 : switch (S.MENU_DENSITY.e()) {
            case COMPACT -> 16; case NORMAL -> 19; case SPACIOUS -> 22; };
        return Math.max(14, Math.min(wanted, avail / Category.values().length));
    }

    /**
     * Example with groupH 11, itemH 15 and groups starting at ordinals 0 and 3: the tops are 11,
     * 26 and 41, then 67 for ordinal 3 because its heading adds 11.
     */
    private int itemTop(Category c) {
        int y = 0;
        for (Category k : Category.values()) {
            if (k.startsGroup()) y += groupH;
            if (k == c) return y;
            y += itemH;
        }
        return y;
    }

    private int sidebarTotal() {
        // The bottom of the last entry is the total list height.
        Category[] all = Category.values(); return itemTop(all[all.length - 1]) + itemH;
    }

    /**
     * Returns null for clicks on group headings or past the last entry.
     */
    private Category categoryAt(double my) {
        // The y is converted to list space, so sidebar scroll is applied.
        double y = my - listY + sideScroll;
        for (Category c : Category.values()) {
            int top = itemTop(c);
            if (y >= top && y < top + itemH) return c;
        }
        return null;
    }

    /**
     * Draws the classic or vanilla sidebar. It sets itemH, listY and listH, which categoryAt and
     * mouseClicked rely on afterward.
     */
    private void drawSidebar(GuiGraphicsExtractor g, int mx, int my) {
        int sideX = px + 1, y = cy, h = ph - TITLE_H - 1;
        if (Vanilla.on()) {
            sideX = px;
            y = py + 4;
            h = py + ph - 4 - y;
        }
        if (Vanilla.on()) {
            Vanilla.listBackground(g, sideX, y, sbw - 2, h);
            g.fill(sideX + sbw - 2, y, sideX + sbw - 1, y + h, Theme.apply(0xFF000000));
        } else if (Theme.flat()) {
            g.fill(sideX, y, sideX + sbw - 1, y + h, Theme.sidebar());
            g.fill(sideX + sbw - 1, y, sideX + sbw, y + h, Theme.border());
        } else {
            g.fillGradient(sideX, y, sideX + sbw - 1, y + h - 1, Theme.lighter(Theme.sidebar(), 0.04f), Theme.sidebar());
            g.fill(sideX + 1, y + h - 1, sideX + sbw - 1, y + h, Theme.sidebar());
            g.fillGradient(sideX + sbw - 1, y, sideX + sbw, y + h,
                    Theme.withAlpha(Theme.accentC() & 0xFFFFFF, 120), Theme.withAlpha(Theme.accentB() & 0xFFFFFF, 60));
        }
        itemH = sideItemHeight();
        listY = y + 4;
        // The classic rail stops above the footer. In the vanilla look, which draws no footer bar,
        // the list runs nearly to the bottom.
        listH = Vanilla.on() ? y + h - listY - 2 : y + h - FOOTER_H - listY - 1;
        int total = sidebarTotal();
        // Runs once after a selection change. st includes the group heading above the item, so
        // scrolling up also reveals the heading.
        if (revealSelection && listH > 0) {
            revealSelection = false;
            int st = itemTop(category) - (category.startsGroup() ? groupH : 0);
            if (st < sideScroll) sideScroll = st;
            else if (itemTop(category) + itemH > sideScroll + listH) sideScroll = itemTop(category) + itemH - listH;
        }
        // Keeps sideScroll between 0 and total − listH, and at 0 when everything fits.
        sideScroll = Math.max(0, Math.min(sideScroll, Math.max(0, total - listH)));
        g.enableScissor(sideX, listY, sideX + sbw - 1, listY + listH);
        // The labeled rail has its own drawing but shares the clip, the clamp and the scrollbar.
        if (labeledRail) { drawLabeledItems(g, sideX, mx, my); g.disableScissor(); drawSideScrollbar(g, sideX, total); return; }
        // The icon pill is square, limited by both the item height and the rail width.
        int pillH = Math.min(itemH - 2, sbw - 8); // icon button size
        int pillX = sideX + (sbw - 1 - pillH) / 2;

        // Animated pill (capsule)
        float targetY = itemTop(category);
        // Eases 35 % of the remaining distance per frame, so the pill glides between entries.
        selY = selY < 0 ? targetY : Anim.approach(selY, targetY, 0.35f);
        if (query.isBlank() && !Vanilla.on()) {
            int pillY = listY + Math.round(selY - sideScroll) + (itemH - pillH) / 2;
            Ui.round2Gradient(g, pillX, pillY, pillH, pillH,
                    Theme.flat() ? Theme.apply(0xFF2E3036) : Theme.accentA(), Theme.accentB());
            if (!Theme.flat()) g.fill(pillX + 2, pillY + 1, pillX + pillH - 2, pillY + 2, Theme.withAlpha(0xFFFFFF, 60));
            Ui.rounded(g, sideX, pillY + 3, 2, pillH - 6, Theme.accentC());
        }

        railHover = null;
        for (Category c : Category.values()) {
            int i = c.ordinal();
            int iy = listY + itemTop(c) - Math.round(sideScroll);
            // The separator goes in the gap above each group except the first.
            if (c.startsGroup() && i > 0) {
                g.fill(sideX + 6, iy - groupH / 2 - 1, sideX + sbw - 7, iy - groupH / 2, Theme.separator());
            }
            boolean selected = c == category && query.isBlank();
            // Hover also requires the pointer inside the clipped list, so scrolled-out entries do
            // not react.
            boolean hov = in(mx, my, sideX, iy, sbw - 1, itemH) && my >= listY && my < listY + listH;
            int ix = iy + (itemH - pillH) / 2;
            // The selected entry never shows a hover fade.
            sideHover[i] = Anim.approach(sideHover[i], hov && !selected ? 1f : 0f, 0.3f);

            if (Vanilla.on()) {
                Vanilla.button(g, pillX, ix, pillH, pillH, hov, true);
                if (selected) g.outline(pillX - 1, ix - 1, pillH + 2, pillH + 2, Theme.apply(0xFFFFFFFF));
            } else if (Theme.flat()) {
                if (!selected && sideHover[i] > 0.01f)
                    Ui.rounded(g, pillX, ix, pillH, pillH, Theme.withAlpha(0xFFFFFF, Math.round(14f * sideHover[i])));
            } else {
                if (!selected) Ui.round2(g, pillX, ix, pillH, pillH, Theme.withAlpha(0xFFFFFF, 10 + Math.round(30f * sideHover[i])));
                if (sideHover[i] > 0.01f && !selected) {
                    Ui.outline(g, pillX, ix, pillH, pillH, Theme.withAlpha(Theme.accentC() & 0xFFFFFF, Math.round(160f * sideHover[i])));
                }
            }
            // Keyboard focus in the sidebar outlines the current category.
            if (focusZone == 0 && c == category && S.FOCUS_OUTLINE.on())
                Ui.outline(g, pillX - 1, ix - 1, pillH + 2, pillH + 2, Theme.heading());

            int ic = selected ? Theme.apply(Vanilla.on() ? 0xFFFFFF55 : 0xFFFFFFFF)
                    : query.isBlank() ? Theme.icon() : Theme.subtitle();
            Ui.categoryIcon(g, icon(c), pillX + (pillH - 11) / 2 + 1, ix + (pillH - 9) / 2, ic,
                    selected ? ic : Theme.accentC());

            // Badge for unread news/announcements or new tutorial steps.
            if (hasBadge(c))
                Ui.alertBadge(g, pillX + pillH - 2, ix + 2, 4);

            // railHoverY is the pill's vertical centre, which drawRailTooltip aligns to.
            if (hov) { railHover = c; railHoverY = ix + pillH / 2;
                hoverHint = I18n.get(c.labelKey()) + " – " + I18n.get("dnc.catdesc." + c.id()); }
        }
        g.disableScissor();
        drawSideScrollbar(g, sideX, total);
    }

    /**
     * Example: listH 180 and total 240 give a thumb of 135, travelling over 45 px as sideScroll
     * goes from 0 to 60.
     */
    private void drawSideScrollbar(GuiGraphicsExtractor g, int sideX, int total) {
        if (total <= listH) return;
        int th = Math.max(10, listH * listH / total);
        int ty = listY + Math.round((listH - th) * (sideScroll / Math.max(1, total - listH)));
        Ui.rounded(g, sideX + sbw - 4, ty, 2, th, Theme.subtitle());
    }

    /**
     * Exposes the client instance to tutorial code in this package.
     */
    Minecraft minecraftForTour() { return minecraft; }

    /** Whether a sidebar entry has something worth flagging. */
    static boolean hasBadge(Category c) {
        return (c == Category.NEWS && NewsState.unread() > 0)
                || (c == Category.ANNOUNCEMENTS && AnnouncementState.unread() > 0)
                || (c == Category.TUTORIAL && !Tutorial.newSteps().isEmpty());
    }

    // Labeled entries: group labels small as section headings.
    private void drawLabeledItems(GuiGraphicsExtractor g, int sideX, int mx, int my) {
        // Entries are rail-wide buttons with an icon and a short label. Each group heading is
        // drawn in the groupH gap above its first entry.
        int ix = sideX + 3, iw = sbw - 8;
        float pillY0 = itemTop(category);
        selY = selY < 0 ? pillY0 : Anim.approach(selY, pillY0, 0.35f);
        if (query.isBlank() && !Vanilla.on()) {
            int pillY = listY + Math.round(selY - sideScroll);
            Ui.round2Gradient(g, ix, pillY, iw, itemH - 1, Theme.flat() ? Theme.apply(0xFF2E3036) : Theme.accentA(), Theme.accentB());
            if (!Theme.flat()) g.fill(ix + 2, pillY + 1, ix + iw - 2, pillY + 2, Theme.withAlpha(0xFFFFFF, 50));
            Ui.rounded(g, sideX, pillY + 2, 2, itemH - 5, Theme.accentC());
        }
        railHover = null;
        for (Category c : Category.values()) {
            int i = c.ordinal();
            int iy = listY + itemTop(c) - Math.round(sideScroll);
            if (c.startsGroup()) {
                // The heading sits in the reserved gap just above the group's first item.
                String label = I18n.get(c.group.shortKey()).toUpperCase(Locale.ROOT);
                int gy = iy - groupH + 2;
                if (i > 0) g.fill(ix + 1, gy - 2, ix + iw - 1, gy - 1, Theme.separator());
                g.text(font, Ui.ellipsize(font, label, iw - 4), ix + 2, gy,
                        Theme.flat() ? Theme.apply(0xFF6B6E76) : Theme.withAlpha(Theme.accentC() & 0xFFFFFF, 210), Ui.sh());
            }
            boolean selected = c == category && query.isBlank();
            boolean hov = in(mx, my, sideX, iy, sbw - 1, itemH) && my >= listY && my < listY + listH;
            sideHover[i] = Anim.approach(sideHover[i], hov && !selected ? 1f : 0f, 0.3f);

            if (Vanilla.on()) {
                Vanilla.button(g, ix, iy, iw, itemH - 1, hov, true);
                if (selected) g.outline(ix - 1, iy - 1, iw + 2, itemH + 1, Theme.apply(0xFFFFFFFF));
            } else if (!selected && sideHover[i] > 0.01f) {
                Ui.round2(g, ix, iy, iw, itemH - 1, Theme.withAlpha(0xFFFFFF, Math.round((Theme.flat() ? 12f : 26f) * sideHover[i])));
            }
            if (focusZone == 0 && c == category && S.FOCUS_OUTLINE.on())
                Ui.outline(g, ix - 1, iy - 1, iw + 2, itemH + 1, Theme.heading());

            int ic = selected ? Theme.apply(Vanilla.on() ? 0xFFFFFF55 : 0xFFFFFFFF)
                    : query.isBlank() ? Theme.icon() : Theme.subtitle();
            int iiy = iy + ((itemH - 1) - 9) / 2;
            Ui.categoryIcon(g, icon(c), ix + 3, iiy, ic, selected ? ic : Theme.accentC());
            boolean badge = hasBadge(c);
            // When a badge is shown, 7 px are reserved so the label does not run under it.
            int tx = ix + 16, tw = iw - 17 - (badge ? 7 : 0);
            int tc = Theme.flat() ? (selected ? Theme.apply(0xFFFFFFFF) : hov ? Theme.text() : Theme.subtitle())
                    : Vanilla.on() ? Theme.apply(selected ? 0xFFFFFF55 : 0xFFFFFFFF)
                    : selected ? Theme.apply(0xFFFFFFFF) : hov ? Theme.text() : Theme.withAlpha(Theme.text() & 0xFFFFFF, 215);
            g.text(font, Ui.ellipsize(font, shortLabel(c), tw), tx, iy + ((itemH - 1) - 8) / 2 + 1, tc, Ui.sh());
            if (badge) Ui.alertBadge(g, ix + iw - 5, iy + (itemH - 1) / 2, 4);

            if (hov) hoverHint = I18n.get(c.labelKey()) + " – " + I18n.get("dnc.catdesc." + c.id());
        }
    }

    // -- Glass rail: icon + small label ---------------------------------

    private int glassResetX = -1000, glassResetW;

    private String vanillaTip;

    /**
     * Draws the flat look's rail. Items use a plain ordinal × itemH layout, which matches itemTop
     * because the flat layout sets groupH to 0.
     */
    private void drawGlassRail(GuiGraphicsExtractor g, int mx, int my) {
        int x = px, y = py + 4;
        listY = y; listH = ph - 8;
        // Item height 19..28 depending on the available height.
        int n = Category.values().length;
        // Example: listH 230 across 14 entries gives 16, raised to 19. The total of 266 then
        // exceeds 230, so the rail scrolls.
        itemH = Math.max(19, Math.min(28, listH / n));
        int total = n * itemH;
        sideScroll = Math.max(0, Math.min(sideScroll, Math.max(0, total - listH)));
        if (revealSelection) {
            revealSelection = false;
            // Brings the selected entry into view once after a selection change.
            int st = category.ordinal() * itemH;
            if (st < sideScroll) sideScroll = st;
            else if (st + itemH > sideScroll + listH) sideScroll = st + itemH - listH;
        }
        railHover = null;
        g.enableScissor(x, listY, x + RAIL_GLASS, listY + listH);
        for (Category c : Category.values()) {
            int i = c.ordinal();
            int iy = listY + i * itemH - Math.round(sideScroll);
            boolean selected = c == category && query.isBlank();
            // Unlike the classic rail, hover here is also cut off by an open overlay.
            boolean hov = in(mx, my, x, iy, RAIL_GLASS, itemH) && my >= listY && my < listY + listH && !overlayOpen();
            if (selected)
                g.fill(x + 2, iy, x + RAIL_GLASS - 2, iy + itemH - 1, Theme.withAlpha(0xFFFFFF, 36));
            else if (hov)
                g.fill(x + 2, iy, x + RAIL_GLASS - 2, iy + itemH - 1, Theme.withAlpha(0xFFFFFF, 18));

            int a = selected ? 0xFF : (hov ? 0xFF : 0xA8);
            int grey = Theme.withAlpha(0xFFFFFF, a);
            int ic0 = iy + Math.max(2, (itemH - 9 - 7) / 2);
            Ui.categoryIcon(g, icon(c), x + RAIL_GLASS / 2 - 6, ic0, grey, grey);

            String lab = shortLabel(c).toUpperCase(Locale.ROOT);
            int wPx = Ui.smallWidth(font, lab);
            // Shortens a label that is too wide one character at a time, but not below three
            // characters, then adds a dot.
            if (wPx > (RAIL_GLASS - 4)) { // too wide: abbreviate so it fits on one line
                while (lab.length() > 3 && Ui.smallWidth(font, lab + ".") > (RAIL_GLASS - 4)) lab = lab.substring(0, lab.length() - 1);
                lab = lab + ".";
                wPx = Ui.smallWidth(font, lab);
            }
            float ty = ic0 + 9 + 2;
            Ui.small(g, font, lab, x + (RAIL_GLASS - wPx) / 2f, ty, grey);
            if (hasBadge(c)) Ui.alertBadge(g, x + RAIL_GLASS / 2 + 7, ic0, 3);

            if (hov) hoverHint = I18n.get(c.labelKey()) + " – " + I18n.get("dnc.catdesc." + c.id());
        }
        g.disableScissor();
        if (total > listH) {
            int th = Math.max(10, listH * listH / total);
            int ty = listY + Math.round((listH - th) * (sideScroll / Math.max(1, total - listH)));
            g.fill(x + RAIL_GLASS - 2, ty, x + RAIL_GLASS - 1, ty + th, Theme.withAlpha(0xFFFFFF, 96));
        }
    }

    /**
     * Draws the flat header: breadcrumb title, back arrow, close cross, optional category reset
     * and the search field. Positions run from the right edge leftward, so the title gets whatever
     * room is left.
     */
    private void drawGlassHeader(GuiGraphicsExtractor g, int mx, int my, String title) {
        int ty = py + HEADER_H - 12;
        int x = cx + 10;
        boolean showBack = !(category == Category.HOME && query.isBlank());
        backW = 0;
        if (showBack) {
            backX = x - 2; backY = ty - 4; backW = 12;
            boolean bh = in(mx, my, backX, backY, backW, 16);
            g.text(font, "‹", x, ty, Theme.withAlpha(0xFFFFFF, bh ? 255 : 192), false);
            if (bh) hoverHint = I18n.get("dnc.ui.back_home");
            x += 12;
        }
        // Close: faint cross, bright on hover.
        closeX = px + pw - 8 - 10; closeY = ty - 2;
        boolean closeHov = in(mx, my, closeX - 1, closeY - 1, 12, 12);
        Ui.cross(g, closeX + 1, closeY + 1, Theme.withAlpha(0xFFFFFF, closeHov ? 255 : 160));
        if (closeHov) hoverHint = I18n.get("dnc.ui.close_hint");

        // Quick reset for the category, shown when the category has settings.
        int resetR = closeX - 8;
        glassResetX = -1000;
        // The reset entry (action 2) is rebuilt here every frame. drawGlassFooter removes
        // everything else, so the two methods together leave one reset plus save and discard.
        footerButtons.removeIf(b -> b[4] == 2);
        if (query.isBlank() && Settings.hasSettings(category)) {
            String rl = I18n.get("dnc.ui.reset_category").toUpperCase(Locale.ROOT);
            glassResetW = Ui.spacedWidth(font, rl) + 12;
            glassResetX = resetR - glassResetW;
            boolean resetHov = in(mx, my, glassResetX, ty - 4, glassResetW, 16);
            g.fill(glassResetX, ty - 4, glassResetX + glassResetW, ty + 12, Theme.withAlpha(0x000000, resetHov ? 112 : 72));
            Ui.spaced(g, font, rl, glassResetX + 6, ty, Theme.withAlpha(0xFFFFFF, resetHov ? 255 : 224));
            if (resetHov) hoverHint = I18n.get("dnc.ui.reset_category_hint");
            // Action 2 ends in the default branch of mouseClicked, which asks for confirmation
            // before resetting.
            footerButtons.add(new int[]{glassResetX, ty - 4, glassResetW, 16, 2, 1});
            resetR = glassResetX - 6;
        }

        // Search field: translucent fill, outlined when focused.
        int versionW = versionTagWidth();
        // The search field takes the room left after the title and version tag, between 60 px and
        // SEARCH_W.
        searchW = Math.min(SEARCH_W, Math.max(60, resetR - x - Ui.spacedWidth(font, title.toUpperCase(Locale.ROOT)) - 12 - versionW));
        searchH = 16; searchX = resetR - searchW; searchY = ty - 4;
        boolean sf = focusZone == 2;
        g.fill(searchX, searchY, searchX + searchW, searchY + searchH, Theme.withAlpha(0x000000, sf ? 96 : 56));
        if (sf) g.outline(searchX, searchY, searchW, searchH, Theme.withAlpha(0xFFFFFF, 128));
        searchBox.setX(searchX + 5); searchBox.setY(searchY + 4);
        searchBox.setWidth(searchW - 8);
        searchBox.setTextColor(Theme.text()); searchBox.setFocused(sf);
        searchBox.extractWidgetRenderState(g, mx, my, 0);

        // Title: letterspaced, with the version tag when it fits; otherwise
        // without tag, or truncated with an ellipsis when too narrow.
        String up = title.toUpperCase(Locale.ROOT);
        int maxTitleW = searchX - 8 - x;
        int titleW = Ui.spacedWidth(font, up);
        // Three fallbacks: the title with the version tag, the title alone, or an ellipsized title
        // when even that does not fit.
        if (titleW + versionW <= maxTitleW) {
            Ui.spaced(g, font, up, x, ty, Theme.apply(0xFFFFFFFF));
            drawVersionTag(g, x + titleW + 10, ty);
        } else if (titleW <= maxTitleW) {
            Ui.spaced(g, font, up, x, ty, Theme.apply(0xFFFFFFFF));
        } else {
            g.text(font, Ui.ellipsize(font, up, maxTitleW), x, ty, Theme.apply(0xFFFFFFFF), false);
        }
        g.fill(cx + 8, py + GLASS_HEAD - 4, px + pw - 8, py + GLASS_HEAD - 3, Theme.separator());
    }

    /**
     * Opening splash over the whole menu: big letterspaced wordmark,
     * subtitle, accent hairline and version tag.
     */
    private void drawSplash(GuiGraphicsExtractor g, long t) {
        // Draws on a separate stratum and scales Theme.alpha by the splash alpha, restoring it at
        // the end.
        float a = splashAlpha(t);
        if (a <= 0.01f) return;
        float base = Theme.alpha;
        Theme.alpha = base * a;
        // Own stratum above the panel.
        g.nextStratum();
        g.fill(0, 0, vw, vh, Theme.withAlpha(0x000000, 112));

        // Here cx and cy are the screen centre and hide the panel fields of the same name.
        float cx = vw / 2f, cy = vh / 2f;
        // Scales up slightly at the start, then grows a little after SPLASH_SHIFT.
        float s = t < SPLASH_SHIFT
                ? 0.94f + 0.06f * OpenAnimation.easeOut(OpenAnimation.clamp(t / 300f))
                : 1f + 0.05f * OpenAnimation.clamp((t - SPLASH_SHIFT) / 300f);

        var pe = g.pose();
        pe.pushMatrix();
        pe.translate(cx, cy);
        pe.scale(s, s);

        String word = "RAVEN";
        String sub = "NEXT LEVEL";
        float ws = 4f;
        pe.pushMatrix();
        // Centres the 4× wordmark horizontally and lifts it 38 px above the centre.
        pe.translate(-Ui.spacedWidth(font, word) * ws / 2f, -38f);
        pe.scale(ws, ws);
        Ui.spaced(g, font, word, 0, 0, Theme.apply(0xFFFFFFFF));
        pe.popMatrix();

        float ss = 1.5f;
        pe.pushMatrix();
        // Adds 4 px of tracking between the characters, matching the spx advance below.
        int subW = font.width(sub) + 4 * (sub.length() - 1);
        pe.translate(-subW * ss / 2f, 0f);
        pe.scale(ss, ss);
        int spx = 0;
        for (char c : sub.toCharArray()) {
            String cs = String.valueOf(c);
            g.text(font, cs, spx, 0, Theme.withAlpha(0xFFFFFF, 200), false);
            spx += font.width(cs) + 4;
        }
        pe.popMatrix();

        // Hairline: expands from the center.
        float ew = 80f * OpenAnimation.easeOut(OpenAnimation.clamp((t - 120) / 330f));
        if (ew >= 1f) {
            int ly = 18;
            g.fill(Math.round(-ew), ly, Math.round(ew), ly + 1, Theme.selected());
        }

        // Version marker under the splash, fading in after the wordmark.
        float va = OpenAnimation.clamp((t - 220) / 200f);
        if (va > 0.01f) {
            Theme.alpha = base * a * va;
            drawVersionTag(g, -(versionTagWidth() - 10) / 2, 28);
        }

        pe.popMatrix();
        Theme.alpha = base;
    }

    /**
     * The leading 10 px matches the gap that drawGlassHeader leaves before drawVersionTag. The
     * beta part adds 4 px of space and a pill 6 px wider than the word.
     */
    int versionTagWidth() {
        String v = ModVersion.label();
        return 10 + font.width(v) + (ModVersion.isBeta() ? 4 + font.width("BETA") + 6 : 0);
    }

    void drawVersionTag(GuiGraphicsExtractor g, int x, int y) {
        String v = ModVersion.label();
        g.text(font, v, x, y, Theme.withAlpha(0xFFFFFF, 208), false);
        if (!ModVersion.isBeta()) return;
        int bx = x + font.width(v) + 4;
        int bw = font.width("BETA") + 6;
        int c = Theme.selected();
        // This fill builds its alpha by hand, scaling 56 by Theme.alpha so the pill fades with the
        // rest.
        g.fill(bx, y - 2, bx + bw, y + 9, (c & 0xFFFFFF) | (Math.round(56f * Theme.alpha) << 24));
        g.outline(bx, y - 2, bw, 11, c);
        g.text(font, "BETA", bx + 3, y, Theme.apply(0xFFFFFFFF), false);
    }

    /** Slim status footer: left status, right save/discard. */
    private void drawGlassFooter(GuiGraphicsExtractor g, int mx, int my) {
        // Slim glass footer: save and discard on the right, and a status line on the left in the
        // room that remains.
        int ty = py + ph - GLASS_FOOT;
        g.fill(cx, ty, px + pw, py + ph, Theme.withAlpha(0x000000, 40));

        // Drop every entry of the previous frame but the reset, which the rail rebuilds.
        footerButtons.removeIf(b -> b[4] != 2);

        // Save / discard, right-aligned.
        int btnY = ty + 3;
        int rx = px + pw - 6;
        String[] labels = {I18n.get("dnc.ui.save"), I18n.get("dnc.ui.discard")};
        for (int i = 0; i < labels.length; i++) {
            int w = Ui.spacedWidth(font, labels[i].toUpperCase(Locale.ROOT)) + 12;
            rx -= w;
            // Both buttons are enabled only while there are unsaved changes. Their entries record
            // that, so clicks on disabled buttons are ignored.
            boolean en = Settings.isDirty();
            boolean hov = en && in(mx, my, rx, btnY, w, 14);
            Ui.textButton(g, font, labels[i], rx, btnY, w, 14, hov, i == 0 && en, en);
            if (hov) hoverHint = I18n.get(i == 0 ? "dnc.ui.save_hint" : "dnc.ui.discard_hint");
            footerButtons.add(new int[]{rx, btnY, w, 14, i, en ? 1 : 0});
            rx -= 4;
        }

        // Status: hover hint, latest notification or save state.
        List<Notifications.Note> notes = Notifications.active();
        String text; int dot;
        // Status priority: the hover hint, then the newest active notification, then unsaved, then
        // all saved. A hover hint shows without a dot.
        if (hoverHint != null) { text = hoverHint; dot = 0; }
        else if (!notes.isEmpty()) {
            Notifications.Note n = notes.get(notes.size() - 1);
            text = n.title();
            dot = Theme.selected();
        } else if (Settings.isDirty()) { text = I18n.get("dnc.ui.unsaved"); dot = Theme.selected(); }
        else { text = I18n.get("dnc.ui.all_saved"); dot = Theme.success(); }
        int sx = cx + 8;
        if (dot != 0) { g.fill(sx, ty + 7, sx + 5, ty + 12, dot); sx += 9; }
        String status = text.toUpperCase(Locale.ROOT);
        float k2 = Ui.smallScale();
        // The status text is clipped to stop 6 px before the buttons, trimming characters until
        // the text with an ellipsis fits.
        int maxStatusW = rx - sx - 6;
        if (Ui.smallWidth(font, status) > maxStatusW) {
            while (status.length() > 1 && Ui.smallWidth(font, status + "…") > maxStatusW) status = status.substring(0, status.length() - 1);
            status += "…";
        }
        Ui.small(g, font, status, sx, ty + 10 - 4f * k2, Theme.withAlpha(0xFFFFFF, 200));
    }

    // -- Vanilla content --------------------------------------------

    private void renderVanilla(GuiGraphicsExtractor g, int mx, int my) {
        // Turns off the back and close hit areas, since this look draws neither.
        backW = 0;
        closeX = -1000;
        drawSidebar(g, mx, my);
        int white = Theme.apply(0xFFFFFFFF);
        // The heading counts only setting rows in search results.
        String head = !query.isBlank()
                ? I18n.get("dnc.ui.search_results", rows.stream().filter(r -> r instanceof Row.SettingRow).count())
                : category == Category.HOME ? "RAVEN NEXT LEVEL" : I18n.get(category.labelKey());
        g.text(font, head, cx + (cw - font.width(head)) / 2, py + 8, white, true);

        if (showSearchVanilla()) {
            searchW = Math.min(200, rw);
            searchH = 16;
            searchX = cx + (cw - searchW) / 2;
            searchY = py + 21;
            boolean sf = focusZone == 2;
            Vanilla.textField(g, searchX, searchY, searchW, searchH, sf);
            searchBox.setX(searchX + 4); searchBox.setY(searchY + 4);
            searchBox.setWidth(searchW - 8);
            searchBox.setTextColor(Theme.text()); searchBox.setFocused(sf);
            searchBox.extractWidgetRenderState(g, mx, my, 0);
        } else {
            searchW = 0;
            searchX = -1000;
        }

        Vanilla.headerSeparator(g, cx, ry - 2, cw);
        Vanilla.listBackground(g, cx, ry, cw, rh);
        Vanilla.footerSeparator(g, cx, ry + rh, cw);

        // Two-column layout for half-width rows: consecutive half rows side by side.
        int half = (rw - 10) / 2;
        int relY = 0; Row pending = null; int pendingH = 0;
        for (Row row : rows) {
            if (row.half()) {
                row.h = row.height(this, half);
                if (pending == null) { row.x = rx; row.w = half; row.y = relY; pending = row; pendingH = row.h; }
                else { row.x = rx + half + 10; row.w = rw - half - 10; row.y = relY; pendingH = Math.max(pendingH, row.h); relY += pendingH + 4; pending = null; }
            } else {
                if (pending != null) { relY += pendingH + 4; pending = null; }
                row.h = row.height(this, rw);
                row.x = rx; row.w = rw; row.y = relY;
                relY += row.h + 4;
            }
        }
        if (pending != null) relY += pendingH + 4;
        // Adds 4 px of bottom padding to the content height.
        contentHeight = relY + 4;
        float maxScroll = Math.max(0, contentHeight - rh);
        scrollTarget = Math.max(0, Math.min(scrollTarget, maxScroll));
        // Eases 45 % of the remaining distance toward the target each frame.
        scroll = Anim.approach(scroll, scrollTarget, 0.45f);
        int sy = ry + 4 - Math.round(scroll);
        // Row y values were relative until now; this shifts them to screen space with the scroll
        // applied.
        for (Row row : rows) row.y += sy;

        g.enableScissor(cx, ry, cx + cw, ry + rh);
        boolean over = in(mx, my, cx, ry, cw, rh) && !overlayOpen();
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            // Rows wholly outside the viewport, with a 2 px margin, are not drawn.
            if (row.y + row.h < ry - 2 || row.y > ry + rh + 2) continue;
            row.render(this, g, over ? mx : -1000, over ? my : -1000, focusZone == 1 && i == focusRow);
            if (over && in(mx, my, row.x, row.y, row.w, row.h)) {
                String tip = row.tooltip();
                if (tip != null && !tip.isBlank()) vanillaTip = tip;
            }
        }
        g.disableScissor();

        // The vanilla scrollbar uses a thumb of at least 32 px.
        if (contentHeight > rh) {
            int th = Math.max(32, rh * rh / contentHeight);
            int ty = ry + Math.round((rh - th) * (scroll / Math.max(1, contentHeight - rh)));
            Vanilla.scrollbar(g, cx + cw - 8, ry, 6, rh, ty, th);
        }

        // The action codes recorded here are handled in mouseClicked. 12 is the category reset and
        // falls to the confirming default branch, 11 is Done inside a category, 10 is Done on
        // home, and 13 is Done during a search, which clears it.
        footerButtons.clear();
        int fy = py + ph - 24;
        int maxBtnW = 150;
        int mid = cx + cw / 2;
        if (category != Category.HOME && query.isBlank()) {
            int bw = Math.min(maxBtnW, (cw - 30) / 2);
            footerButton(g, I18n.get("dnc.ui.reset_category"), mid - bw - 5, fy, bw, 12,
                    Settings.hasSettings(category), mx, my);
            footerButton(g, I18n.get("gui.done"), mid + 5, fy, bw, 11, true, mx, my);
        } else {
            int bw = Math.min(200, cw - 20);
            footerButton(g, I18n.get("gui.done"), mid - bw / 2, fy, bw, query.isBlank() ? 10 : 13, true, mx, my);
        }
        String ver = "RAVEN NEXT LEVEL " + ModVersion.label() + (ModVersion.isBeta() ? " BETA" : "");
        g.text(font, ver, 2, vh - 10, Theme.apply(0xFFA0A0A0), true);
    }

    /**
     * The hit rectangle is always 20 px tall, matching the drawn button.
     */
    private void footerButton(GuiGraphicsExtractor g, String label, int x, int y, int w, int action, boolean enabled, int mx, int my) {
        boolean hov = enabled && in(mx, my, x, y, w, 20) && !overlayOpen();
        int h = 20;
        Ui.textButton(g, font, label, x, y, w, h, hov, false, enabled);
        footerButtons.add(new int[]{x, y, w, h, action, enabled ? 1 : 0});
    }

    /**
     * Wraps each line at 200 px. The tooltip flips to the left of the pointer when it would leave
     * the right edge and is kept at least 4 px inside the screen vertically.
     */
    private void drawVanillaTooltip(GuiGraphicsExtractor g, String text, int mx, int my) {
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\n")) lines.addAll(Ui.wrap(font, line, 200));
        int tw = 0;
        for (String l : lines) tw = Math.max(tw, font.width(l));
        int th = lines.size() * 10 - 2;
        int tx = mx + 12;
        int ty = my - 12;
        if (tx + tw + 8 > vw) tx = mx - 16 - tw;
        if (ty + th + 8 > vh) ty = vh - th - 8;
        if (ty < 4) ty = 4;
        Vanilla.tooltip(g, tx - 4, ty - 4, tw + 8, th + 8);
        for (int i = 0; i < lines.size(); i++) g.text(font, lines.get(i), tx, ty + i * 10, Theme.apply(0xFFFFFFFF), true);
    }

    /** Saves unsaved changes without a success notification; only errors are reported. */
    private void saveQuiet() {
        if (!Settings.isDirty()) return;
        String err = ConfigManager.save();
        if (err == null) snapshot = Settings.snapshot();
        else Notifications.system(Notifications.Kind.ERROR, I18n.get("dnc.note.error_title"), err);
    }

    /**
     * Shows the full category label beside the rail, centred on the hovered entry.
     */
    private void drawRailTooltip(GuiGraphicsExtractor g) {
        if (railHover == null || overlayOpen()) return;
        String text = I18n.get(railHover.labelKey());
        int tw = font.width(text) + 10;
        int h = 14;
        int x = px + sbw + 3;
        int y = railHoverY - h / 2;
        if (Vanilla.on()) {
            Vanilla.tooltip(g, x, y, tw, h);
        } else if (Theme.flat()) {
            g.fill(x, y, x + tw, y + h, Theme.border());
            g.fill(x + 1, y + 1, x + tw - 1, y + h - 1, Theme.apply(0xFF141518));
        } else {
            Ui.shadow(g, x, y, tw, h, 0.8f);
            Ui.round2(g, x, y, tw, h, Theme.withAlpha(Theme.accentC() & 0xFFFFFF, 200));
            Ui.round2(g, x + 1, y + 1, tw - 2, h - 2, Theme.dropdown());
            g.fill(x - 2, railHoverY - 1, x, railHoverY + 1, Theme.withAlpha(Theme.accentC() & 0xFFFFFF, 200));
        }
        g.text(font, text, x + 5, y + 3, Theme.text(), Ui.sh());
    }

    // -- Content ----------------------------------------------------

    private void drawContent(GuiGraphicsExtractor g, int mx, int my) {
        // Draws the header for each look, then lays out, clips and renders the rows and the
        // scrollbar, writing each row's position for the input handlers.
        String heading = query.isBlank()
                ? I18n.get(category.labelKey())
                : I18n.get("dnc.ui.search_results", rows.stream().filter(r -> r instanceof Row.SettingRow).count());
        String crumb = query.isBlank() ? I18n.get("dnc.catdesc." + category.id()) : I18n.get("dnc.ui.search_for", query);
        // Over the 200 ms after a category change the page slides in from 12 px to the right. Its
        // alpha never drops below 15 %.
        float ce = Anim.easeOut(Anim.progress(transitionTime, 200));
        int slide = Math.round((1f - ce) * 12);
        float base = Theme.alpha;
        Theme.alpha = base * Math.max(0.15f, ce);

        if (Theme.flat()) {
            // Flat header: breadcrumb title, optional back / reset and the search field.
            drawGlassHeader(g, mx, my, heading);
        } else {
            // Gradient wash in the header: accent tint fading downwards
            if (!Theme.flat()) g.fillGradient(cx + 1, cy, px + pw - 1, cy + 30,
                    Theme.withAlpha(Theme.accentA() & 0xFFFFFF, 34), Theme.withAlpha(Theme.accentA() & 0xFFFFFF, 0));

            // Search (rounded field; Vanilla: text field)
            searchW = Math.min(SEARCH_W, cw / 3);
            searchH = 13;
            searchX = px + pw - 6 - searchW;
            searchY = cy + 4;
            boolean sf = focusZone == 2;
            if (Vanilla.on()) {
                Vanilla.textField(g, searchX, searchY, searchW, searchH, sf);
            } else {
                Ui.round2(g, searchX, searchY, searchW, searchH, sf ? Theme.accentC() : Theme.border());
                Ui.round2(g, searchX + 1, searchY + 1, searchW - 2, searchH - 2, Theme.input());
            }
            int searchIcon = sf ? Theme.accentC() : Theme.subtitle();
            g.outline(searchX + 4, searchY + 3, 5, 5, searchIcon);
            g.fill(searchX + 8, searchY + 8, searchX + 10, searchY + 10, searchIcon);
            searchBox.setX(searchX + 13); searchBox.setY(searchY + 3);
            searchBox.setWidth(searchW - 16);
            searchBox.setTextColor(Theme.text()); searchBox.setFocused(sf);
            searchBox.extractWidgetRenderState(g, mx, my, 0);

            // Back button, category badge, title and description.
            int tx = cx + 7 + slide, ty = cy + 3;
            backW = 0;
            // The back button appears on any page except home without a search.
            boolean showCrumb = category != Category.HOME || !query.isBlank();
            if (showCrumb) {
                backX = tx; backY = ty; backW = 14;
                boolean bhv = in(mx, my, backX, backY, backW, 16);
                Ui.round2(g, backX, backY, backW, 16, bhv
                        ? Theme.withAlpha(Theme.accentC() & 0xFFFFFF, 120) : Theme.withAlpha(0xFFFFFF, 16));
                g.text(font, "‹", backX + 5, backY + 4, bhv ? Theme.apply(0xFFFFFFFF) : Theme.text(), Ui.sh());
                if (bhv) hoverHint = I18n.get("dnc.ui.back_home");
                tx += backW + 4;
            }
            if (!Theme.flat()) {
                Ui.round2Gradient(g, tx, ty, 16, 16, Theme.accentA(), Theme.accentB());
                g.fill(tx + 2, ty + 1, tx + 14, ty + 2, Theme.withAlpha(0xFFFFFF, 60));
            }
            if (Theme.flat()) {
                // Bold, fully opaque title like a page heading.
                int bx = tx + 1;
                int avail = (searchX - 6) - bx;
                Ui.boldText(g, font, Ui.ellipsize(font, heading, avail), bx, cy + 7,
                        Theme.apply(0xFFFFFFFF), 0);
                g.fill(cx + 6, ry - 1, cx + cw - 6, ry, Theme.border());
            } else {
                if (query.isBlank()) Ui.categoryIcon(g, icon(category), tx + 3, ty + 4, Theme.apply(0xFFFFFFFF), Theme.apply(0xFFFFFFFF));
                else { g.outline(tx + 4, ty + 4, 6, 6, Theme.apply(0xFFFFFFFF)); g.fill(tx + 9, ty + 9, tx + 12, ty + 12, Theme.apply(0xFFFFFFFF)); }
                int bx = tx + 16 + 5;
                int avail = (searchX - 6) - bx;
                int tc = Theme.text();
                int ts = Ui.shadow(tc) ? Theme.withAlpha(0x000000, 110) : 0;
                Ui.boldText(g, font, Ui.ellipsize(font, heading, avail), bx, cy + 3, tc, ts);
                // Group context before the description ("category path"),
                // accent colored; dropped when too narrow.
                String group = query.isBlank() && category != Category.HOME
                        ? I18n.get(category.group.shortKey()) + " › " : "";
                int gw = group.isEmpty() ? 0 : font.width(group);
                if (gw > 0 && gw < avail / 2) {
                    g.text(font, group, bx, cy + 12, Theme.withAlpha(Theme.accentC() & 0xFFFFFF, 230), Ui.sh());
                } else gw = 0;
                g.text(font, Ui.ellipsize(font, crumb, avail - gw), bx + gw, cy + 12, Theme.subtitle(), Ui.sh());
            }

            int uw = cw - 12;
            if (Vanilla.on()) {
                Vanilla.headerSeparator(g, cx + 1, ry - 2, cw - 2);
            } else if (!Theme.flat()) {
                // Draws the accent underline in 12 pieces that fade toward the right.
                for (int s = 0; s < 12; s++) {
                    int x0 = cx + 6 + uw * s / 12, x1 = cx + 6 + uw * (s + 1) / 12;
                    int c = Theme.withAlpha(Theme.accent(s / 11f) & 0xFFFFFF, Math.round(150f * (1f - s / 12f)));
                    g.fill(x0, ry - 1, x1, ry, c);
                }
            }
        }

        // Rows (scrolling)
        int total = 0;
        // Rows are stacked with a 3 px gap, and heights are measured at the current row width.
        for (Row r : rows) { r.h = r.height(this, rw); total += r.h + 3; }
        contentHeight = total;
        float maxScroll = Math.max(0, contentHeight - rh);
        scrollTarget = Math.max(0, Math.min(scrollTarget, maxScroll));
        scroll = Anim.approach(scroll, scrollTarget, 0.45f);

        // The first row sits 2 px below the viewport top, minus the scroll.
        int y = ry + 2 - Math.round(scroll);
        g.enableScissor(cx + 1, ry + 1, cx + cw - 1, ry + rh);
        boolean over = in(mx, my, cx, ry, cw, rh);
        int rowIndex = 0;
        long rt = introElapsed();
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            row.x = rx + slide; row.y = y; row.w = rw;
            // Rows outside the viewport still have their position set and still advance y, so
            // clicks and focus scrolling see correct coordinates.
            if (y + row.h < ry - 2 || y > ry + rh + 2) { y += row.h + 3; continue; }
            int rmx = over ? mx : -1000, rmy = over ? my : -1000;
            boolean rowFocus = focusZone == 1 && i == focusRow;
            // Only drawn rows advance rowIndex, so the stagger starts at the first visible row.
            float reveal = Theme.flat() ? glassRow(glassElapsed(), rowIndex++) : OpenAnimation.row(rt, rowIndex++);
            if (reveal < 1f) {
                float k = Theme.alpha;
                Theme.alpha = k * Math.max(0.02f, reveal);
                g.pose().pushMatrix();
                g.pose().translate(0f, (1f - reveal) * 8f);
                row.render(this, g, rmx, rmy, rowFocus);
                g.pose().popMatrix();
                Theme.alpha = k;
            } else {
                row.render(this, g, rmx, rmy, rowFocus);
            }
            // A hovered row's hint wins. A focused row's hint is used only when nothing else has
            // set one this frame.
            if (over && in(mx, my, row.x, row.y, row.w, row.h) || rowFocus) {
                String hint = row.hint();
                if (hint != null && over && in(mx, my, row.x, row.y, row.w, row.h)) hoverHint = hint;
                else if (hint != null && hoverHint == null) hoverHint = hint;
            }
            y += row.h + 3;
        }
        if (rows.isEmpty()) g.centeredText(font, I18n.get("dnc.ui.no_results"), cx + cw / 2, ry + 20, Theme.subtitle());
        g.disableScissor();
        Theme.alpha = base;

        // Scrollbar
        if (contentHeight > rh) {
            // The thumb is at least 14 px, and its position is scroll / (contentHeight − rh) of
            // the free track.
            int sb = cx + cw - 5;
            int th = Math.max(14, rh * rh / contentHeight);
            int thumb = ry + Math.round((rh - th) * (scroll / Math.max(1, contentHeight - rh)));
            boolean hotBar = dragScrollbar || in(mx, my, sb - 3, ry, 8, rh);
            if (Vanilla.on()) {
                Vanilla.scrollbar(g, cx + cw - 7, ry, 6, rh, thumb, th);
            } else {
                Ui.rounded(g, sb, thumb, hotBar ? 3 : 2, th,
                        hotBar ? Theme.text() : Theme.withAlpha(Theme.subtitle() & 0xFFFFFF, 160));
            }
        }
    }

    /**
     * Hit rectangles for the footer and header buttons, each stored as {x, y, w, h, action,
     * enabled}. They are rebuilt while drawing and scanned by mouseClicked.
     */
    private final List<int[]> footerButtons = new ArrayList<>();

    // -- Footer -----------------------------------------------------

    private void drawFooter(GuiGraphicsExtractor g, int mx, int my) {
        // Classic footer. It clears footerButtons and lays out save, discard and reset from right
        // to left, each with 3 px between.
        int ty = py + ph - FOOTER_H;
        if (Vanilla.on()) {
            g.fill(px + 1, ty, px + pw - 1, py + ph - 1, Theme.header());
            Vanilla.footerSeparator(g, px + 1, ty, pw - 2);
        } else {
            g.fill(Theme.flat() ? px + 1 : cx, ty, px + pw - 1, ty + 1, Theme.flat() ? Theme.border() : Theme.separator());
        }

        int btnY = ty + 4;
        int btnH = 13;
        String[] labels = {I18n.get("dnc.ui.save"), I18n.get("dnc.ui.discard"), I18n.get("dnc.ui.reset_category")};
        int rx = px + pw - 5;
        footerButtons.clear();
        for (int i = 0; i < labels.length; i++) {
            int w = font.width(labels[i]) + 12;
            rx -= w;
            // Reset needs no search and a category that has settings. Save and discard need
            // unsaved changes.
            boolean enabled = i == 2 ? query.isBlank() && Settings.hasSettings(category) : Settings.isDirty();
            boolean hov = in(mx, my, rx, btnY, w, btnH);
            int bc = !enabled ? Theme.withAlpha(Theme.button() & 0xFFFFFF, 120)
                    : i == 0 ? Theme.selected() : Theme.button();
            if (hov && enabled) bc = Theme.lighter(bc, 0.15f);
            if (Vanilla.on() || Theme.flat()) {
                Ui.textButton(g, font, labels[i], rx, btnY, w, btnH, hov, i == 0 && enabled, enabled);
                if (hov) hoverHint = I18n.get(i == 0 ? "dnc.ui.save_hint"
                        : i == 1 ? "dnc.ui.discard_hint" : "dnc.ui.reset_category_hint");
                footerButtons.add(new int[]{rx, btnY, w, btnH, i, enabled ? 1 : 0});
                rx -= 3;
                continue;
            }
            if (i == 0 && enabled) {
                Ui.hGradient(g, rx, btnY, w, btnH,
                        hov ? Theme.lighter(Theme.accentA(), 0.12f) : Theme.accentA(),
                        hov ? Theme.lighter(Theme.accentB(), 0.12f) : Theme.accentB());
                g.fill(rx + 2, btnY + 1, rx + w - 2, btnY + 2, Theme.withAlpha(0xFFFFFF, 55));
            } else {
                Ui.round2(g, rx, btnY, w, btnH, bc);
            }
            int tc = enabled ? Theme.textOn(bc) : Theme.subtitle();
            g.text(font, labels[i], rx + 6, btnY + 3, tc, Ui.sh());
            if (hov) hoverHint = I18n.get(i == 0 ? "dnc.ui.save_hint"
                    : i == 1 ? "dnc.ui.discard_hint" : "dnc.ui.reset_category_hint");
            footerButtons.add(new int[]{rx, btnY, w, btnH, i, enabled ? 1 : 0});
            rx -= 3;
        }


        // Hint on the left (save status or small hint).
        int hintL = cx + 8;
        int hintW = rx - hintL;

        // Hovering the sidebar part of the footer shows the design name as the hint.
        String design = Pages.designName();
        if (!Theme.flat() && in(mx, my, px, ty, sbw, FOOTER_H))
            hoverHint = I18n.get("dnc.ui.design") + ": " + design;

        // Status line: hover hint, otherwise the latest still-recent
        // notification, otherwise the save state.
        int dot = Settings.isDirty() ? Theme.heading() : Theme.success();
        List<Notifications.Note> notes = Notifications.active();
        String text;
        int textColor;
        Notifications.Note n = notes.isEmpty() ? null : notes.get(notes.size() - 1);
        // A notification older than NOTIFY_DURATION seconds is ignored here, even if it is still
        // active.
        if (n != null && System.currentTimeMillis() - n.start() > S.NOTIFY_DURATION.i() * 1000L) n = null;
        if (hoverHint != null) {
            text = hoverHint;
            textColor = Theme.subtitle();
        } else if (n != null) {
            text = n.title() + (n.text().isEmpty() ? "" : " – " + n.text());
            textColor = Theme.text();
            // The dot takes the colour of the notification kind: warning for errors and warnings,
            // success for successes, the slider colour otherwise.
            dot = switch (n.kind()) {
                case ERROR, WARNING -> Theme.warning();
                case SUCCESS -> Theme.success();
                default -> Theme.slider();
            };
        } else if (Settings.isDirty()) {
            text = I18n.get("dnc.ui.unsaved"); textColor = Theme.heading();
        } else {
            text = I18n.get("dnc.ui.all_saved"); textColor = Theme.subtitle();
        }
        Ui.rounded(g, cx + 6, ty + 8, 4, 4, dot);
        g.text(font, Ui.ellipsize(font, text, hintW - 8), cx + 13, ty + 7, textColor, Ui.sh());

        // Design indicator bottom-left: small dot, plus the design name when
        // the rail is labeled.
        if (!Theme.flat()) {
            if (labeledRail) {
                Ui.rounded(g, px + 6, ty + 7, 6, 6, Theme.selected());
                int nameW = sbw - 18;
                g.text(font, Ui.ellipsize(font, design, nameW), px + 15, ty + 7, Theme.subtitle(), Ui.sh());
            } else {
                Ui.rounded(g, px + (sbw - 6) / 2, ty + 7, 6, 6, Theme.selected());
            }
        }
    }

    // -- Helpers ----------------------------------------------------

    private static boolean in(double mx, double my, int x, int y, int w, int h) {
        // Half-open bounds: the right and bottom edges are outside.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Rebuilds the event in virtual coordinates for widgets laid out in that space.
     */
    private MouseButtonEvent virtual(MouseButtonEvent e) {
        return new MouseButtonEvent(vx(e.x()), vy(e.y()), new MouseButtonInfo(e.button(), e.modifiers()));
    }

    // -- Input ------------------------------------------------------

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean dbl) {
        // During the intro a click always skips it. The click goes on to the controls only if the
        // panel was already more than half visible.
        if (introRunning()) {
            boolean wasReady = Theme.flat() ? glassPanel(glassElapsed()) > 0.5f
                    : OpenAnimation.panel(introElapsed()) > 0.5f;
            skipIntro();
            if (!wasReady) return true; // click passes through only once the panel is visible
        }
        // Checks run in order: key capture, dialog, dropdown, close, map, footer buttons, back,
        // search, sidebar, scrollbar, rows. The first hit consumes the click.
        double mx = vx(event.x()), my = vy(event.y());

        // During key capture, a mouse button numbered 2 or higher is bound as the key. Left or
        // right click cancels capture, and capturedAt is stamped as with a real capture.
        if (capturing != null) {
            if (event.button() >= 2) {
                finishCapture(InputConstants.Type.MOUSE.getOrCreate(event.button()));
            } else {
                capturing = null;
                capturedAt = System.currentTimeMillis();
            }
            return true;
        }
        if (dialog != null) return dialog.click(mx, my, virtual(event), dbl);
        if (dropdown != null) {
            // A click outside the dropdown closes it and is consumed.
            if (!dropdown.click(mx, my)) dropdown = null;
            return true;
        }

        if (in(mx, my, closeX, closeY, 12, 12)) { Sounds.click(); requestClose(); return true; }

        if (bigMap && mapPanel.click(mx, my)) { focusZone = 1; return true; }

        // Entries with b[5] == 0 are disabled and fall through to the checks below.
        for (int[] b : footerButtons) {
            if (in(mx, my, b[0], b[1], b[2], b[3]) && b[5] == 1) {
                Sounds.click();
                switch (b[4]) {
                    case 0 -> saveAll();
                    case 1 -> discard();
                    case 10 -> requestClose();
                    case 11 -> { // done inside a category: back to home
                        saveQuiet();
                        selectCategory(Category.HOME);
                    }
                    // Clears the search, which returns the vanilla page to its category.
                    case 13 -> { query = ""; searchBox.setValue(""); focusZone = 1; rowsDirty = true; }
                    default -> confirm("dnc.ui.reset_category_title", "dnc.ui.reset_category_text",
                            () -> { Settings.resetCategory(category); rowsDirty = true; });
                }
                return true;
            }
        }

        // Back to home (also clears the search)
        if (backW > 0 && in(mx, my, backX, backY, backW, 16)) {
            Sounds.click(); query = ""; searchBox.setValue(""); selectCategory(Category.HOME); return true;
        }

        if (in(mx, my, searchX, searchY, searchW, searchH)) {
            focusZone = 2;
            searchBox.mouseClicked(virtual(event), dbl);
            return true;
        }

        // The test is skipped until a sidebar has been drawn and itemH has been set.
        if (itemH > 0 && in(mx, my, px, listY, sbw, listH)) {
            Category hit = categoryAt(my);
            if (hit != null) { Sounds.click(); focusZone = 0; selectCategory(hit); return true; }
        }

        // Scrollbar (scrolls there instead of clicking rows)
        if (contentHeight > rh && in(mx, my, cx + cw - 8, ry, 8, rh)) {
            dragScrollbar = true; scrollToMouse(my);
            return true;
        }

        // Any click in the viewport moves focus to content. A hit row becomes focused when it can
        // take focus, and a row that handles the click ends the search.
        if (in(mx, my, cx, ry, cw, rh)) {
            focusZone = 1;
            for (int i = 0; i < rows.size(); i++) {
                Row row = rows.get(i);
                if (in(mx, my, row.x, row.y, row.w, row.h)) {
                    if (row.focusable()) focusRow = i;
                    if (row.click(this, mx, my, event.button())) return true;
                }
            }
        }

        // Click outside -> move focus out of the search field
        if (focusZone == 2) focusZone = 1;
        return true;
    }

    /**
     * Centres the view on the clicked spot. Example: ry 40, rh 200, contentHeight 600 and a click
     * at y 140 give ratio 0.5, so 300 − 100 = 200. Both values are set, so there is no easing.
     */
    private void scrollToMouse(double my) {
        float ratio = (float) ((my - ry) / rh);
        scrollTarget = scroll = Math.max(0, ratio * contentHeight - rh / 2f);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        // Every drag is consumed. A dialog takes it first, then the map, then a slider row, then
        // the scrollbar.
        double mx = vx(event.x()), my = vy(event.y());
        if (dialog != null) return dialog.drag(virtual(event), dx, dy);
        if (bigMap && mapPanel.drag(mx, my)) return true;
        if (dragRow != null) {
            dragRow.drag(mx);
            return true;
        }
        if (dragScrollbar) { scrollToMouse(my); return true; }
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Ends every kind of drag on any button release.
        mapPanel.release();
        dragRow = null;
        dragScrollbar = false;
        return true;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double hx, double vy) {
        if (introRunning()) skipIntro(); // a scroll also skips the opening animation
        mx = vx(mx);
        my = vy(my);
        if (dialog != null) return true;
        if (dropdown != null) {
            dropdown.scroll(vy);
            return true;
        }
        if (bigMap && mapPanel.scroll(mx, my, vy)) return true;
        // Anything left of the sidebar's right edge scrolls the sidebar.
        if (mx < px + sbw) {
            sideScroll -= (float) vy * 16;
        } else {
            scrollTarget -= (float) vy * 24;
        }
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Characters are swallowed during capture and for 150 ms after it ends.
        if (capturing != null || System.currentTimeMillis() - capturedAt < 150) return true;
        if (dialog != null && dialog.input != null) return dialog.input.charTyped(event);
        // Any other dialog or an open dropdown keeps the characters from the search behind it.
        if (overlayOpen()) return true;
        // While search field has focus, route all chars to it (so "j" can be
        // typed even when it is the menu key).
        if (focusZone == 2) return searchBox.charTyped(event);
        // Typing a letter or digit focuses the search field and passes the
        // character on; "j" is left to the menu key when that is bound to J.
        if (!event.isAllowedChatCharacter() || Character.isWhitespace(event.codepoint())
                || !Character.isLetterOrDigit(event.codepoint())) return false;
        if (event.codepointAsString().equalsIgnoreCase("j") && DayNightKeys.isMenuKeyJ())
            return false;
        focusZone = 2;
        searchBox.setFocused(true);
        return searchBox.charTyped(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Any key skips the intro and is then handled normally.
        if (introRunning()) skipIntro();
        // The vanilla look has no keyboard focus in the sidebar, so zone 0 is promoted to content.
        if (Vanilla.on() && focusZone == 0) focusZone = 1;
        int key = event.key();
        // GLFW modifier bit 2 is Control. Bit 1, tested for Tab, is Shift.
        boolean ctrl = (event.modifiers() & 2) != 0;
        if (capturing != null) {
            if (event.isEscape()) { capturing = null; capturedAt = System.currentTimeMillis(); }
            else finishCapture(InputConstants.getKey(event));
            return true;
        }
        if (event.isEscape()) {
            // With a query typed in the search field, Escape first clears the text. Otherwise it
            // follows the same layered path as the close button.
            if (focusZone == 2 && !query.isEmpty() && dialog == null) {
                searchBox.setValue("");
                return true;
            }
            requestClose();
            return true;
        }
        if (dialog != null) return dialog.key(event);
        if (dropdown != null) return dropdown.key(event);

        // Ctrl+F and Ctrl+S act before the search field, so they work while typing too.
        if (ctrl && key == InputConstants.KEY_F) { focusZone = 2; return true; }
        if (ctrl && key == InputConstants.KEY_S) { if (Settings.isDirty()) saveAll(); return true; }

        if (focusZone == 2) {
            // Tab, Down and Enter leave the search field for the first focusable row. Other keys
            // go to the text box.
            if (key == InputConstants.KEY_TAB || key == InputConstants.KEY_DOWN
                    || key == InputConstants.KEY_ENTER || key == InputConstants.KEY_NUMPADENTER) {
                focusZone = 1;
                focusRow = firstFocusable();
                return true;
            }
            return searchBox.keyPressed(event);
        }
        // Menu shortcut closes the menu (only when search field not focused).
        if (DayNightKeys.matchesMenuKey(event)) { requestClose(); return true; }

        // Keys over the big map go to the map first.
        if (bigMap && mapPanel.overMap(lastMx, lastMy) && mapPanel.key(key)) {
            capturedAt = System.currentTimeMillis(); // suppress the matching char event
            return true;
        }

        // Shift adds 2 modulo 3, which steps backward. Example: content (1) with Shift becomes
        // sidebar (0), and without Shift it becomes search (2).
        if (key == InputConstants.KEY_TAB) {
            int z = (event.modifiers() & 1) != 0 ? 2 : 1;
            focusZone = (focusZone + z) % 3;
            if (focusZone == 1 && focusRow < 0) focusRow = firstFocusable();
            return true;
        }
        // Category navigation on PageUp/PageDown (arrows stay in lists).
        if (key == InputConstants.KEY_PAGEUP || key == InputConstants.KEY_PAGEDOWN) {
            Category[] all = Category.values();
            // Wraps around. Example: PageUp on ordinal 0 goes to the last category.
            int i = Math.floorMod(category.ordinal() + (key == InputConstants.KEY_PAGEUP ? -1 : 1), all.length);
            selectCategory(all[i]);
            return true;
        }

        // In the sidebar, Up and Down change the category directly. Right or Enter moves into the
        // content, and other keys are not handled.
        if (focusZone == 0) {
            if (key == InputConstants.KEY_UP || key == InputConstants.KEY_DOWN) {
                Category[] all = Category.values();
                int i = Math.floorMod(category.ordinal() + (key == InputConstants.KEY_DOWN ? 1 : -1), all.length);
                selectCategory(all[i]);
                Sounds.click();
                return true;
            }
            if (key == InputConstants.KEY_RIGHT || key == InputConstants.KEY_ENTER
                    || key == InputConstants.KEY_NUMPADENTER) {
                focusZone = 1;
                focusRow = firstFocusable();
                return true;
            }
            return false;
        }

        // Content zone
        if (key == InputConstants.KEY_UP || key == InputConstants.KEY_DOWN) {
            moveFocus(key == InputConstants.KEY_DOWN ? 1 : -1);
            return true;
        }
        if (key == InputConstants.KEY_HOME) { scrollTarget = 0; focusRow = firstFocusable(); return true; }
        // Setting the target to contentHeight overshoots on purpose; the next frame clamps it to
        // the maximum scroll.
        if (key == InputConstants.KEY_END) { scrollTarget = contentHeight; return true; }

        // The focused row, or null when no row has focus or the index is stale.
        Row row = focusRow >= 0 && focusRow < rows.size() ? rows.get(focusRow) : null;
        if (row != null && (key == InputConstants.KEY_LEFT || key == InputConstants.KEY_RIGHT)) {
            // Left from a row that is neither a setting nor an action returns to the sidebar.
            // Those two kinds use Left and Right to adjust their value.
            if (key == InputConstants.KEY_LEFT && !(row instanceof Row.SettingRow)
                    && !(row instanceof Row.Action)) {
                focusZone = 0;
                return true;
            }
            return row.adjust(this, key == InputConstants.KEY_RIGHT ? 1 : -1);
        }
        if (row == null && key == InputConstants.KEY_LEFT) { focusZone = 0; return true; }
        if (row != null && (key == InputConstants.KEY_ENTER || key == InputConstants.KEY_NUMPADENTER
                || key == InputConstants.KEY_SPACE)) {
            return row.activate(this);
        }
        return false;
    }

    /**
     * Returns -1 when no row can take focus.
     */
    private int firstFocusable() {
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).focusable()) return i;
        return -1;
    }

    /**
     * Stepping stops at either end without wrapping, and focusRow stays where it was.
     */
    private void moveFocus(int dir) {
        int i = focusRow;
        for (int n = 0; n < rows.size(); n++) {
            i += dir;
            if (i < 0 || i >= rows.size()) return;
            if (rows.get(i).focusable()) { focusRow = i; break; }
        }
        if (focusRow < 0 || focusRow >= rows.size()) return; // nothing focusable
        Row row = rows.get(focusRow);
        // Converts the row's screen y back to a content offset. Example: row.y 150, ry 40 and
        // scroll 100 give 210. The target then moves so the row sits inside the view with a 4 px
        // margin.
        float rowTop = row.y - ry + scroll;
        if (rowTop < scrollTarget) scrollTarget = rowTop - 4;
        if (rowTop + row.h > scrollTarget + rh) scrollTarget = rowTop + row.h - rh + 4;
    }

    // -- Popups -----------------------------------------------------

    private final class Dropdown {
        final Setting.Choice<?> choice;
        final int x, w, itemH = 13;
        int y, visible;
        float scrollOff;

        /**
         * The visible count is half of what fits on screen, at least 4 and at most the number of
         * choices. Example: vh 270 gives avail 19, so 9 of 12 values are visible, 119 px tall.
         * When that would pass the bottom, the list opens above the anchor, 16 px higher.
         */
        Dropdown(Setting.Choice<?> choice, int x, int y, int w) {
            this.choice = choice;
            this.x = x;
            this.w = Math.max(w, 80);
            int avail = (vh - 20) / itemH;
            this.visible = Math.min(choice.values().length, Math.max(4, avail / 2));
            int h = visible * itemH + 2;
            this.y = y + h > vh - 4 ? Math.max(4, y - h - 16) : y;
        }

        /**
         * Draws the values from the rounded scrollOff onward. The current value is ticked and
         * highlighted, and an arrow marks a list that can scroll.
         */
        void render(GuiGraphicsExtractor g, int mx, int my) {
            Enum<?>[] values = choice.values();
            int h = visible * itemH + 2;
            Ui.shadow(g, x, y, w, h, 1f);
            Ui.box(g, x, y, w, h, Theme.dropdown(), Theme.border());
            int off = Math.round(scrollOff);
            for (int i = 0; i < visible && off + i < values.length; i++) {
                Labeled v = (Labeled) values[off + i];
                int ry = y + 1 + i * itemH;
                boolean on = values[off + i] == choice.get();
                boolean hov = in(mx, my, x, ry, w, itemH);
                if (on) Ui.round2(g, x + 2, ry, w - 4, itemH, Theme.selected());
                else if (hov) Ui.round2(g, x + 2, ry, w - 4, itemH, Theme.hover());
                String text = I18n.get(v.labelKey());
                g.text(font, Ui.ellipsize(font, (on ? "✔ " : "  ") + text, w - 8), x + 4, ry + 3,
                        on ? Theme.textOn(Theme.selected()) : Theme.text(), Ui.sh());
            }
            if (values.length > visible) g.text(font, "⇵", x + w - 9, y + 3, Theme.subtitle(), Ui.sh());
        }

        /**
         * Returns false for a click outside, so the caller closes the dropdown. A click inside
         * picks the value under it, if any, and closes the dropdown as well.
         */
        boolean click(double mx, double my) {
            Enum<?>[] values = choice.values();
            if (!in(mx, my, x, y, w, visible * itemH + 2)) return false;
            int i = Math.round(scrollOff) + (int) ((my - y - 1) / itemH);
            if (i >= 0 && i < values.length) {
                set(choice, values[i]);
                Sounds.click();
            }
            dropdown = null;
            return true;
        }

        /**
         * Raw types let a value taken from values() be passed back to set without knowing the enum
         * type.
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        private void set(Setting.Choice raw, Object v) {
            raw.set((Enum) v);
        }

        /**
         * Keeps scrollOff between 0 and the number of hidden values. When everything fits, the
         * negative upper bound is replaced by 0.
         */
        void scroll(double amount) {
            scrollOff = Math.max(0, Math.min(choice.values().length - visible, scrollOff - (float) amount));
        }

        /**
         * Up and Down change the setting directly, Enter and Space close the dropdown, and every
         * key is consumed.
         */
        boolean key(KeyEvent event) {
            int key = event.key();
            if (key == InputConstants.KEY_UP || key == InputConstants.KEY_DOWN) {
                choice.cycle(key == InputConstants.KEY_DOWN ? 1 : -1);
                return true;
            }
            if (key == InputConstants.KEY_ENTER || key == InputConstants.KEY_NUMPADENTER
                    || key == InputConstants.KEY_SPACE) dropdown = null;
            return true;
        }
    }

    /**
     * A modal box with a title, wrapped message, optional text input and buttons. It is sized and
     * placed in render, and click and key act on what render recorded.
     */
    private final class Dialog {
        final String title, message;
        final List<Row.Btn> buttons;
        final EditBox input;
        final Consumer<String> onInput;
        /**
         * Button hit rectangles by index, filled in during render. They are null before the first
         * render, and click skips null entries.
         */
        final int[][] rects;
        int dx, dy, dw, dh;

        Dialog(String title, String message, List<Row.Btn> buttons, EditBox input, Consumer<String> onInput) {
            this.title = title;
            this.message = message;
            this.buttons = buttons;
            this.input = input;
            this.onInput = onInput;
            this.rects = new int[buttons.size()][];
        }

        void render(GuiGraphicsExtractor g, int mx, int my, float delta) {
            dw = Math.min(260, vw - 20);
            List<String> lines = Ui.wrap(font, message, dw - 20);
            // Example: three message lines with an input give 30 + 30 + 22 + 26 = 108 px.
            dh = 30 + lines.size() * 10 + (input != null ? 22 : 0) + 26;
            dx = (vw - dw) / 2;
            dy = (vh - dh) / 2;
            Ui.shadow(g, dx, dy, dw, dh, 1.6f);
            Ui.box(g, dx, dy, dw, dh, Theme.panel() | 0xFF000000, Theme.border());
            g.fill(dx + 2, dy + 1, dx + dw - 2, dy + 18, Theme.header());
            g.fill(dx + 1, dy + 18, dx + dw - 1, dy + 19, Theme.separator());
            g.text(font, Ui.ellipsize(font, title, dw - 12), dx + 7, dy + 6, Theme.heading(), Ui.shadow(Theme.heading()));

            int ty = dy + 24;
            for (String line : lines) {
                g.text(font, line, dx + 10, ty, Theme.text(), Ui.sh());
                ty += 10;
            }
            if (input != null) {
                Ui.box(g, dx + 10, ty + 2, dw - 20, 16, Theme.input(), Theme.heading());
                input.setX(dx + 14);
                input.setY(ty + 6);
                input.setWidth(dw - 28);
                input.setTextColor(Theme.text());
                input.extractWidgetRenderState(g, mx, my, delta);
                ty += 22;
            }

            int bx = dx + dw - 8;
            // Buttons are placed from the right edge leftward, so the last button sits at the far
            // right. Each is at least 50 px wide with 5 px between.
            for (int i = buttons.size() - 1; i >= 0; i--) {
                Row.Btn b = buttons.get(i);
                String label = b.label().get();
                int bw = Math.max(50, font.width(label) + 14);
                bx -= bw;
                boolean hov = in(mx, my, bx, dy + dh - 22, bw, 16);
                int c = b.style() == 1 ? Theme.selected() : b.style() == 2 ? Theme.warning() : Theme.button();
                if (hov) c = Theme.lighter(c, 0.2f);
                Ui.round2(g, bx, dy + dh - 22, bw, 15, c);
                g.text(font, label, bx + (bw - font.width(label)) / 2, dy + dh - 18, Theme.textOn(c), Ui.sh());
                rects[i] = new int[]{bx, dy + dh - 22, bw, 16};
                bx -= 5;
            }
        }

        boolean click(double mx, double my, MouseButtonEvent event, boolean dbl) {
            for (int i = 0; i < buttons.size(); i++) {
                int[] r = rects[i];
                if (r != null && in(mx, my, r[0], r[1], r[2], r[3])) {
                    Sounds.click();
                    // The dialog is cleared before the action runs, so an action can open a new
                    // dialog without it being closed again.
                    dialog = null;
                    buttons.get(i).action().run();
                    return true;
                }
            }
            // A click that misses every button goes to the input, if there is one, and is always
            // consumed.
            if (input != null) input.mouseClicked(event, dbl);
            return true;
        }

        /**
         * Swallows drags so nothing behind the dialog moves.
         */
        boolean drag(MouseButtonEvent event, double dx, double dy) {
            return true;
        }

        boolean key(KeyEvent event) {
            int key = event.key();
            if (key == InputConstants.KEY_ENTER || key == InputConstants.KEY_NUMPADENTER) {
                // Enter runs the last button whose style is not 0. Example: in the unsaved-changes
                // dialog that is Save, and in an input dialog it is OK. When every button has
                // style 0, Enter just closes the dialog.
                for (int i = buttons.size() - 1; i >= 0; i--) {
                    if (buttons.get(i).style() != 0) {
                        dialog = null;
                        buttons.get(i).action().run();
                        return true;
                    }
                }
                dialog = null;
                return true;
            }
            if (input != null) return input.keyPressed(event);
            return true;
        }
    }
}
