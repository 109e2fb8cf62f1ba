/*
 * Turns each menu category into a flat list of Row objects that MainScreen lays out, paints and
 * sends clicks to. build picks a builder per Category. Generic pages gather every relevant Setting
 * of the category, grouped by section name in first-seen order. The editor-style pages mix those
 * sections with Row.Custom paint and click callbacks, Info rows whose suppliers re-read live state
 * such as CountdownState and Playtime on every paint, and Action buttons that change settings,
 * keys or profiles and then call MainScreen.rebuild so the rows are built again. Two static
 * fields, previewBackground and resetChoice, keep small UI choices across rebuilds.
 */
package com.welrino.gui;

import com.welrino.CountdownCalculator;
import com.welrino.WelriNoClient;
import com.welrino.config.Category;
import com.welrino.config.ConfigManager;
import com.welrino.config.Labeled;
import com.welrino.config.Opt;
import com.welrino.config.Presets;
import com.welrino.config.Profiles;
import com.welrino.config.S;
import com.welrino.config.Setting;
import com.welrino.config.Settings;
import com.welrino.hud.CountdownHud;
import com.welrino.hud.Icons;
import com.welrino.hud.PlaytimeHud;
import com.welrino.logic.CountdownState;
import com.welrino.logic.Notifications;
import com.welrino.logic.Playtime;
import com.welrino.logic.Sounds;
import com.welrino.logic.Stats;
import com.welrino.logic.TimeFormat;
import com.welrino.map.MapData;
import com.welrino.map.MapScanner;
import com.welrino.map.MinimapHud;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.SharedConstants;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Entity;

/**
 * Builds the pages as plain {@link Row}s. Editor-style pages (design, profiles, help)
 * are composed from {@link Row.Custom} and {@link Row.Link}/{@link Row.Action} here;
 * generic setting pages simply map every {@link Setting} of a category into
 * {@link Row.SettingRow}s.
 */
public final class Pages {
    /**
     * Holds only static builders and helpers, so it is never instantiated.
     */
    private Pages() {}

    /**
     * Most rows call this inside suppliers, so the text is looked up each time a row is painted
     * rather than once when the page is built.
     */
    private static String tr(String k, Object... a) {
        return I18n.get(k, a);
    }

    /**
     * The shared placeholder for any value that cannot be shown, for example when there is no
     * world or no day cycle data.
     */
    private static String na() {
        return tr("dnc.ui.not_available");
    }

    /**
     * Named presets return their translated label. For the custom preset the active profile's name
     * is shown instead. When no profile name is set, the generic custom label is used.
     */
    public static String designName() {
        Presets p = Presets.current();
        String active = Profiles.active();
        if (!p.isCustom()) {
            return tr(p.labelKey());
        }
        return active.isEmpty() ? tr("dnc.preset.custom") : active;
    }

    /** The page rows for a category; HOME has its own builder. */
    public static List<Row> build(MainScreen s, Category c) {
        // The switch fills this list in place. A category with no case here reaches default and
        // gets an empty page.
        List<Row> rows = new ArrayList<>();
        switch (c) {
            case HOME -> home(s, rows);
            case PLAYTIME_HUD -> playtimeHud(s, rows);
            case MAP -> mapPage(s, rows);
            case NEWS -> NewsPage.build(s, rows);
            case ANNOUNCEMENTS -> AnnouncementsPage.build(s, rows);
            case TUTORIAL -> {
                TutorialPage.build(s, rows);
                // The tutorial page gets the general help texts appended under its own rows.
                helpTexts(rows);
            }
            case DESIGN -> design(s, rows);
            case ALERTS -> alerts(s, rows);
            case STYLE -> generic(c, rows);
            case PROFILES -> profiles(s, rows);
            case ACCESSIBILITY -> {
                generic(c, rows);
                // Accessibility is a generic page with one explanatory note added at the end.
                rows.add(new Row.Text(() -> tr("dnc.ui.acc_info"), true));
            }
            case STATISTICS -> statistics(rows);
            case ADVANCED -> advanced(s, rows);
            case HELP -> help(s, rows);
            default -> {
            }
        }
        return rows;
    }

    // --- generic pages -------------------------------------------------------

    private static void generic(Category c, List<Row> rows) {
        // Produces one header plus its setting rows per section, in the order sections first
        // appear in Settings.all().
        for (String sec : sections(c)) {
            section(c, sec, rows);
        }
    }

    /** Settings that are hidden unless the menu colours apply. */
    static final Set<Setting<?>> MODERN_ONLY = new HashSet<>(List.of(
            S.MENU_FRAME, S.MENU_OPACITY, S.MENU_SHADOW,
            S.UI_SELECTED, S.UI_BG, S.UI_HEADER, S.UI_SIDEBAR, S.UI_TEXT,
            S.UI_HEADING, S.UI_SUBTITLE, S.UI_BUTTON, S.UI_HOVER, S.UI_BORDER,
            S.UI_PROGRESS, S.UI_SLIDER, S.UI_ICON, S.UI_WARNING, S.UI_SUCCESS,
            S.UI_DISABLED, S.UI_SEPARATOR, S.UI_INPUT, S.UI_DROPDOWN));

    /**
     * The menu colour overrides only matter for the modern menu style, or under
     * High Contrast.
     */
    static boolean menuColoursMatter() {
        // Read live on each call, with nothing cached. relevant() and the home, design and
        // profiles builders therefore follow the current menu style and High Contrast state
        // whenever a page is rebuilt.
        return S.MENU_STYLE.e() == Opt.MenuStyle.MODERN || S.HIGH_CONTRAST.on();
    }

    /**
     * Every setting list in the menu passes through this filter: generic sections, search results
     * and favourites. A setting is dropped in three cases. It is flagged hidden. It is one of the
     * MODERN_ONLY colour overrides while those do not apply. Or it is the sidebar option under the
     * flat theme.
     */
    public static boolean relevant(Setting<?> s) {
        if (s.hidden) {
            return false;
        }
        if (!menuColoursMatter() && MODERN_ONLY.contains(s)) {
            return false;
        }
        // The sidebar option is left out whenever the flat theme is active.
        return !(s == S.MENU_SIDEBAR && Theme.flat());
    }

    /**
     * The contains check keeps each section name once, in the order of its first relevant setting.
     * A section whose settings are all filtered out never enters the list, so it gets no header.
     */
    private static List<String> sections(Category c) {
        List<String> out = new ArrayList<>();
        for (Setting<?> s : Settings.all()) {
            if (s.category == c && relevant(s) && !out.contains(s.section)) {
                out.add(s.section);
            }
        }
        return out;
    }

    /**
     * Package-visible wrapper around section, so other page builders in this package can emit a
     * single section of a category.
     */
    static void sectionOf(Category c, String key, List<Row> rows) {
        section(c, key, rows);
    }

    /**
     * Keeps the Settings.all() order for the members of one section of one category.
     */
    private static void section(Category c, String key, List<Row> rows) {
        List<Setting<?>> members = new ArrayList<>();
        for (Setting<?> s : Settings.all()) {
            if (s.category == c && relevant(s) && s.section.equals(key)) {
                members.add(s);
            }
        }
        // An unknown key, or a section whose settings are all filtered, adds nothing. Callers such
        // as alerts can therefore ask for fixed section names without leaving an empty header
        // behind.
        if (members.isEmpty()) {
            return;
        }
        // The header's translation key is the section name prefixed with "dnc.sec.".
        rows.add(new Row.Header("dnc.sec." + key));
        rows.addAll(Row.settings(members, false));
    }

    /** A note row that jumps to another area of the menu. */
    private static Row link(MainScreen s, String titleKey, String textKey, Category target) {
        // The button captures the screen and switches it to the target category when pressed.
        return new Row.Action(titleKey, textKey, Row.Btn.of("dnc.ui.open", () -> s.selectCategory(target)));
    }

    // --- search --------------------------------------------------------------

    public static List<Row> search(MainScreen s, String query) {
        // Settings.search is given I18n::get as its translator. Each hit is then filtered through
        // relevant(), so hidden or inapplicable settings do not show up as results.
        List<Row> out = new ArrayList<>();
        for (Setting<?> setting : Settings.search(query, I18n::get)) {
            if (relevant(setting)) {
                out.add(new Row.SettingRow(setting, true));
            }
        }
        return out;
    }

    // --- Start page ----------------------------------------------------------

    private static final int[][] BACKGROUNDS = {
            {0xff87b6e8, 0xff5c9a3c},
            {0xff2a2a30, 0xff141418},
            {0xff6b1e1e, 0xff3a0e0e},
            {0xffe8f2fa, 0xffbfd3e0},
            {0xff1b1430, 0xff0b0a12}
    };

    /**
     * Parallel to BACKGROUNDS: entry i names the gradient pair at BACKGROUNDS[i].
     * paintPlaytimePreview indexes both arrays with previewBackground, so they must keep the same
     * length and order.
     */
    private static final String[] BG_KEYS = {
            "dnc.bg.overworld", "dnc.bg.cave", "dnc.bg.nether", "dnc.bg.snow", "dnc.bg.end"};

    /** Index of the backdrop behind the live preview card. */
    private static int previewBackground;

    /**
     * Three layouts share this builder. The vanilla menu returns early with its own stacked
     * overview. The flat theme lists the quick switches as ordinary setting rows. The default
     * theme draws the cycle ring, time tiles, quick-access cards and category grid. Everything
     * from the quick-settings header on is shared by the flat and default layouts.
     */
    private static void home(MainScreen s, List<Row> rows) {
        // Vanilla menu: a plain stacked overview
        if (Vanilla.on()) {
            homeVanilla(s, rows);
            // Returning here skips every later block, so the vanilla home has no live, times,
            // recent, where or technical rows.
            return;
        }
        // flat menu: plain switches; otherwise the cycle art, the time tiles,
        // the quick-access cards and the area grid
        if (Theme.flat()) {
            rows.add(new Row.Header("dnc.sec.quick_access"));
            for (Setting.Bool q : QUICK) {
                rows.add(new Row.SettingRow(q, false));
            }
        } else {
            // Each Custom row takes a height function of the available width. The cycle art is a
            // fixed 64 pixels and the tiles 30. Both get a null click handler.
            rows.add(new Row.Custom(w -> 64, Pages::paintCycle, null));
            rows.add(new Row.Custom(w -> 30, Pages::paintTiles, null));
            rows.add(new Row.Header("dnc.sec.quick_access"));
            rows.add(quickTiles());
            rows.add(new Row.Header("dnc.sec.areas"));
            // One grid row per group, in Category.Group declaration order, with HOME left out
            // inside categoryGrid.
            for (Category.Group g : Category.Group.values()) {
                rows.add(categoryGrid(s, g));
            }
        }

        // quick settings without hunting through pages
        rows.add(new Row.Header("dnc.sec.quick"));
        // A fixed set of four settings, shown as ordinary rows whatever their category.
        for (Setting<?> sc : new Setting<?>[]{S.PH_SCALE, S.MENU_SCALE, S.PH_FORMAT, S.PH_PALETTE}) {
            rows.add(new Row.SettingRow(sc, false));
        }

        // the current design, with a link to the design page
        if (menuColoursMatter()) {
            // Shown only while menu colours apply. The title is rebuilt on each paint from
            // designName(), so switching preset changes it without a rebuild.
            rows.add(new Row.Action(() -> tr("dnc.ui.design_now", designName()),
                    () -> tr("dnc.ui.design_now_desc"),
                    List.of(Row.Btn.of("dnc.ui.change", () -> s.selectCategory(Category.DESIGN)))));
        }

        // favorites
        List<Setting<?>> faves = Settings.favorites().stream().filter(Pages::relevant).toList();
        rows.add(new Row.Header("dnc.sec.favorites"));
        // With no relevant favourites, a placeholder note takes the place of the empty list.
        if (faves.isEmpty()) {
            rows.add(new Row.Text(() -> tr("dnc.ui.no_favorites"), true));
        } else {
            rows.addAll(Row.settings(faves, true));
        }

        // live overview
        rows.add(new Row.Header("dnc.sec.live"));
        // Every value supplier in this block checks CountdownState.available first, so the live
        // rows show the placeholder outside a world or without cycle data. The colour supplier
        // follows the same rule: subtitle colour when unknown, otherwise the configured day or
        // night accent.
        rows.add(new Row.Info("dnc.ui.phase", () -> !CountdownState.available ? na()
                : tr(CountdownState.night ? "dnc.phase.night" : "dnc.phase.day"),
                () -> !CountdownState.available ? Theme.subtitle()
                        : (CountdownState.night ? S.C_ACCENT_NIGHT.argb() : S.C_ACCENT_DAY.argb())));
        // Sunrise and sunset countdowns use the ROUNDING setting, and both are recomputed on each
        // paint.
        rows.add(new Row.Info("dnc.ui.to_sunrise", () -> !CountdownState.available ? na()
                : TimeFormat.countdown(CountdownState.secondsToSunrise, true, S.ROUNDING.e(), I18n::get)));
        rows.add(new Row.Info("dnc.ui.to_sunset", () -> !CountdownState.available ? na()
                : TimeFormat.countdown(CountdownState.secondsToSunset, true, S.ROUNDING.e(), I18n::get)));
        // The in-game clock follows CLOCK_24H and carries an in-game tag to set it apart from the
        // real-time rows below.
        rows.add(new Row.Info("dnc.ui.mc_time", () -> !CountdownState.available ? na()
                : TimeFormat.minecraftClock(CountdownState.timeOfDay, S.CLOCK_24H.on())
                        + "  (" + tr("dnc.ui.ingame") + ")"));
        rows.add(new Row.Header("dnc.sec.times"));
        // Adds the world and session playtime rows, both in the PH_FORMAT style.
        playtimeInfo(rows);
        // The game session time from Stats is always shown in CLOCK format, whatever PH_FORMAT is,
        // and is tagged as real time.
        rows.add(new Row.Info("dnc.ui.session_game", () -> TimeFormat.playtime(Stats.sessionSeconds(),
                Opt.PlaytimeFormat.CLOCK, I18n::get) + "  (" + tr("dnc.ui.real") + ")"));
        // LocalTime.now() is read on every paint, so the row ticks while the menu is open.
        rows.add(new Row.Info("dnc.ui.real_time",
                () -> TimeFormat.realClock(LocalTime.now(), S.CLOCK_24H.on())
                        + "  (" + tr("dnc.ui.real") + ")"));

        // recently changed
        rows.add(new Row.Header("dnc.sec.recent"));
        List<Setting<?>> recent = Settings.recent();
        if (recent.isEmpty()) {
            rows.add(new Row.Text(() -> tr("dnc.ui.no_recent"), true));
        } else {
            // Shows at most the first five entries: a list of 3 shows all 3, a list of 12 shows
            // entries 0 to 4.
            rows.addAll(Row.settings(recent.subList(0, Math.min(5, recent.size())), true));
        }

        // where you are: place, dimension, mod state
        rows.add(new Row.Header("dnc.sec.where"));
        rows.add(new Row.Info("dnc.ui.place", Pages::placeText));
        // An empty dimension string means no dimension is known, so the placeholder is shown.
        rows.add(new Row.Info("dnc.ui.dimension", () -> CountdownState.dimension.isEmpty() ? na() : CountdownState.dimension));
        // The HUD counts as off only when both the countdown and the playtime HUD are disabled.
        // The feature part pairs Settings.enabledFeatureCount() with featureCount(), the number of
        // Bool settings flagged as features, for example 4 of 6.
        rows.add(new Row.Info("dnc.ui.mod_state", () -> tr(
                !S.COUNTDOWN.on() && !S.PH_ENABLED.on() ? "dnc.ui.hud_off" : "dnc.ui.hud_on") + " · "
                + tr("dnc.ui.features_on", Settings.enabledFeatureCount(), featureCount())));
        // The enabled and disabled feature name lists appear only outside the flat theme.
        if (!Theme.flat()) {
            rows.add(new Row.Text(() -> tr("dnc.ui.features_enabled") + " " + featureList(true), false));
            rows.add(new Row.Text(() -> tr("dnc.ui.features_disabled") + " " + featureList(false), true));
        }

        // The technical block is added only while DETAILED_OVERVIEW is on. Toggling it takes
        // effect on the next rebuild.
        if (S.DETAILED_OVERVIEW.on()) {
            rows.add(new Row.Header("dnc.sec.tech_details"));
            // Shows the tick within the day against 24000, followed by the total world tick.
            rows.add(new Row.Info("dnc.ui.world_tick", () -> !CountdownState.available ? na()
                    : CountdownState.timeOfDay + " / 24000  ·  " + tr("dnc.ui.total") + " " + CountdownState.worldTick));
            rows.add(new Row.Info("dnc.ui.ticks_sunrise",
                    () -> CountdownState.available ? CountdownState.ticksToSunrise + " Ticks" : na()));
            rows.add(new Row.Info("dnc.ui.ticks_sunset",
                    () -> CountdownState.available ? CountdownState.ticksToSunset + " Ticks" : na()));
            rows.add(new Row.Info("dnc.ui.rate", Pages::rateText));
        }

    }

    /**
     * Has three outcomes: the placeholder without data, a paused label, or the rate formatted with
     * "%.2f" in the default locale. In an English locale a rate of 1.0 becomes "1.00".
     */
    private static String rateText() {
        return CountdownState.available
                ? (CountdownState.paused ? tr("dnc.ui.rate_paused")
                        : tr("dnc.ui.rate_value", String.format("%.2f", CountdownState.rate)))
                : na();
    }

    // --- Playtime HUD --------------------------------------------------------

    private static void playtimeHud(MainScreen s, List<Row> rows) {
        // live preview; a click on the label at the top right cycles the backgrounds
        rows.add(new Row.Custom(w -> 94, Pages::paintPlaytimePreview, (screen, mx, my, button, x, y, w, h) -> {
            // Hit box for the backdrop label: the strip from y+2 to y+15 across the rightmost 80
            // pixels of the preview card.
            if (my >= y + 2 && my < y + 15 && mx >= x + w - 80) {
                // Cycles through the backdrops. With five entries, index 4 wraps back to 0.
                // Returning true tells the caller the click was used.
                previewBackground = (previewBackground + 1) % BACKGROUNDS.length;
                return true;
            }
            return false;
        }));
        // Mirrors the source the HUD itself uses: session seconds when PH_SOURCE is SESSION, world
        // seconds otherwise, formatted in PH_FORMAT.
        rows.add(new Row.Info("dnc.ui.phud_now", () -> !Playtime.inWorld() ? na()
                : TimeFormat.stopwatch(S.PH_SOURCE.e() == Opt.PlaytimeSource.SESSION
                        ? Playtime.sessionSeconds() : Playtime.worldSeconds(),
                        S.PH_FORMAT.e(), I18n::get)));

        // the properties, grouped: live size readout right under the size section
        for (String sec : sections(Category.PLAYTIME_HUD)) {
            section(Category.PLAYTIME_HUD, sec, rows);
            // The size readout and reset button are inserted right after the phud_size section. If
            // that section is missing or fully filtered, sections() omits it and these rows are
            // not added.
            if (sec.equals("phud_size")) {
                // Shows the effective scale as a whole percentage next to the GUI scale. An
                // effective scale of 0.75 is shown as 75.
                rows.add(new Row.Info(() -> tr("dnc.ui.phud_size_real"),
                        () -> tr("dnc.ui.phud_size_real_value",
                                Math.round(PlaytimeHud.effectiveScale() * 100), PlaytimeHud.guiScale()),
                        Theme::subtitle));
                rows.add(new Row.Action("dnc.ui.phud_size_reset", "dnc.ui.phud_size_reset_desc",
                        Row.Btn.of("dnc.ui.restore", () -> {
                            // Rebuilding after the reset makes the slider and the readout show the
                            // default value at once.
                            S.PH_SCALE.reset();
                            s.rebuild();
                        })));
            }
        }

        // A link row that jumps to the alerts page.
        rows.add(link(s, "dnc.ui.more_alerts", "dnc.ui.more_alerts_desc", Category.ALERTS));
        rows.add(new Row.Text(() -> tr("dnc.ui.phud_info"), true));
    }

    // --- minimap & map -------------------------------------------------------

    private static void mapPage(MainScreen s, List<Row> rows) {
        // the same minimap in miniature: change the size and this updates
        rows.add(new Row.Custom(w -> S.MM_SIZE.i() + 26, Pages::paintMinimapPreview,
                (screen, mx, my, button, x, y, w, h) -> false));

        // Same pattern as the playtime page: the generic sections, with the size reset inserted
        // after map_main. The preview row above is MM_SIZE plus 26 pixels tall, so it grows with
        // the size setting, and its click handler always returns false.
        for (String sec : sections(Category.MAP)) {
            section(Category.MAP, sec, rows);
            if (sec.equals("map_main")) {
                rows.add(new Row.Action("dnc.ui.mm_size_reset", "dnc.ui.mm_size_reset_desc",
                        Row.Btn.of("dnc.ui.restore", () -> {
                            // Resetting and then rebuilding also recomputes the preview row's
                            // height from the restored size.
                            S.MM_SIZE.reset();
                            s.rebuild();
                        })));
            }
        }

        rows.add(new Row.Header("dnc.sec.map_keys"));
        // The mapping is passed as a supplier and read again on each paint and click. keyRow copes
        // with it being null.
        keyRow(s, rows, () -> DayNightKeys.MINIMAP, "dnc.ui.key_minimap", "dnc.ui.key_minimap_desc");
        // Shows the name of the key currently bound to open this menu.
        rows.add(new Row.Info("dnc.ui.menu_key", DayNightKeys::boundKeyName));

        rows.add(new Row.Header("dnc.sec.map_data"));
        // The single button recentres the map panel, and its enabled supplier always returns true.
        rows.add(new Row.Action(() -> tr("dnc.ui.open_worldmap"), () -> tr("dnc.ui.open_worldmap_desc"),
                List.of(new Row.Btn(() -> tr("dnc.map.center"), () -> s.mapPanel().recenter(), () -> true, 1))));
        // MapScanner.data() is null when nothing has been scanned. Otherwise the row shows the
        // loaded chunk count and the dimension id with its "minecraft:" prefix removed, so
        // "minecraft:the_nether" becomes "the_nether".
        rows.add(new Row.Info("dnc.ui.map_chunks", () -> {
            MapData d = MapScanner.data();
            return d == null ? na()
                    : tr("dnc.ui.map_chunks_value", d.loadedChunkCount(),
                            MapScanner.dimension().replace("minecraft:", ""));
        }));
        rows.add(new Row.Action("dnc.ui.map_clear", "dnc.ui.map_clear_desc",
                Row.Btn.danger("dnc.ui.map_clear_button", () -> s.confirm(
                        "dnc.ui.map_clear_title", "dnc.ui.map_clear_text", () -> {
                            // Clears the stored chunk data when there is any, and always
                            // invalidates the minimap HUD. The rebuild then refreshes the chunk
                            // count row.
                            MapData d = MapScanner.data();
                            if (d != null) {
                                d.clear();
                            }
                            MinimapHud.invalidate();
                            s.rebuild();
                        }))));
        rows.add(new Row.Text(() -> tr("dnc.ui.map_info"), true));
    }

    /** A remappable key: click the button, then press the new combination. */
    private static void keyRow(MainScreen s, List<Row> rows, Supplier<KeyMapping> key,
                               String titleKey, String textKey) {
        // The description changes to a press-now prompt while MainScreen is capturing exactly this
        // mapping. The check is an identity comparison with s.capturing().
        rows.add(new Row.Action(() -> tr(titleKey), () -> {
            KeyMapping m = key.get();
            return m != null && s.capturing() == m ? tr("dnc.ui.key_press_now") : tr(textKey);
        }, List.of(
                new Row.Btn(() -> {
                    // The label shows "> ? <" during capture, "?" when there is no mapping, the
                    // none label when unbound, and otherwise the key's name.
                    KeyMapping m = key.get();
                    return m != null && s.capturing() == m ? "> ? <"
                            : (m == null ? "?" : (m.isUnbound() ? tr("dnc.map.key_none") : DayNightKeys.keyName(m)));
                }, () -> {
                    // Capture is only started when a mapping exists, and the button's enabled
                    // supplier applies the same check.
                    if (key.get() != null) {
                        s.startCapture(key.get());
                    }
                }, () -> key.get() != null, 1),
                new Row.Btn(() -> tr("dnc.ui.reset"), () -> {
                    // The reset button is enabled only when a mapping exists and differs from its
                    // default. The rebuild refreshes the label and the conflict row.
                    DayNightKeys.resetToDefault(key.get());
                    s.rebuild();
                }, () -> key.get() != null && !key.get().isDefault(), 0))));
        // The conflict list is computed again for both the text and the colour on each paint:
        // success colour when empty, warning colour otherwise.
        rows.add(new Row.Info(() -> "  " + tr("dnc.ui.key_conflicts"), () -> {
            List<String> c = DayNightKeys.conflicts(key.get());
            return c.isEmpty() ? tr("dnc.ui.none") : String.join(", ", c);
        }, () -> DayNightKeys.conflicts(key.get()).isEmpty() ? Theme.success() : Theme.warning()));
    }

    /** The minimap, drawn live on a map-coloured card. */
    private static void paintMinimapPreview(MainScreen s, GuiGraphicsExtractor g, int x, int y, int w, int h, int mx, int my) {
        // Flat theme: a plain dark card with a border. Other themes: a gradient card. Both stop 2
        // pixels short of the row height to leave a gap below.
        if (Theme.flat()) {
            g.fill(x, y, x + w, y + h - 2, Theme.apply(0xff141518));
            g.outline(x, y, w, h - 2, Theme.border());
        } else {
            Ui.round2Gradient(g, x, y, w, h - 2, Theme.apply(0xff4f7fb8), Theme.apply(0xff3f6b2e));
        }
        Font f = s.font();
        g.text(f, tr("dnc.ui.mm_preview"), x + 5, y + 4, Theme.apply(0xffffffff), true);

        Minecraft mc = Minecraft.getInstance();
        // Uses the camera entity when there is one, otherwise the player. Both can be null outside
        // a world, and then the draw call gets position 0,0, yaw 180 and height 64.
        Entity cam = mc.getCameraEntity() != null ? mc.getCameraEntity() : mc.player;
        int size = S.MM_SIZE.i();
        // A disabled minimap shows a centred notice and skips drawing entirely.
        if (!S.MM_ENABLED.on()) {
            g.centeredText(f, tr("dnc.ui.mm_off"), x + w / 2, y + h / 2 - 4, Theme.apply(0xffeef1fa));
            return;
        }
        // The map is drawn at an offset of 8,16 so it sits under the title line. The current time
        // in milliseconds is passed on each frame.
        MinimapHud.draw(g, f, x + 8, y + 16, MapScanner.data(),
                cam == null ? 0 : cam.getX(), cam == null ? 0 : cam.getZ(),
                cam == null ? 180f : cam.getYRot(), cam == null ? 64 : cam.getBlockY(),
                System.currentTimeMillis(), false);
        // Without scan data, a note is placed to the right of the map area, at x + 16 + size.
        if (MapScanner.data() == null) {
            g.text(f, tr("dnc.ui.mm_no_world"), x + 16 + size, y + 20, Theme.apply(0xffeef1fa), true);
        }
    }

    private static void paintPlaytimePreview(MainScreen s, GuiGraphicsExtractor g, int x, int y, int w, int h, int mx, int my) {
        // The backdrop pair chosen by the label click handler in playtimeHud.
        int[] bg = BACKGROUNDS[previewBackground];
        Ui.round2Gradient(g, x, y, w, h - 2, Theme.apply(bg[0]), Theme.apply(bg[1]));

        Font f = s.font();
        int cx = x + w / 2;
        int by = y + h - 4;

        // hotbar + hearts, as the full game HUD would show them
        int width = Math.min(182, w - 12);
        // Nine hotbar cells fit in at most 182 pixels. For w = 300, width is 182 and cell is 20,
        // so the bar is 9*20+2 = 182 wide and starts at cx - 91.
        int cell = width / 9;
        int barX = cx - (cell * 9 + 2) / 2;
        int barY = by - 22;
        // The dark bar background is drawn first, then nine cell outlines. The first cell is
        // outlined white, the rest grey.
        g.fill(barX, barY, barX + cell * 9 + 2, barY + 22, Theme.apply(0xc0101010));
        for (int i = 0; i < 9; i++) {
            Ui.outline(g, barX + 1 + i * cell, barY + 1, cell, 20, Theme.apply(i == 0 ? 0xffffffff : 0xff5a5a5a));
        }
        // XP bar between hearts and hotbar
        g.fill(barX, by - 29, barX + cell * 9 + 2, by - 24, Theme.apply(0xff1e2a12));
        // The XP bar is always drawn two-thirds filled.
        g.fill(barX, by - 29, barX + (cell * 9 + 2) * 2 / 3, by - 24, Theme.apply(0xff7fd83a));
        int heartsX = cx - (cell * 9 + 2) / 2;
        int foodX = cx + (cell * 9 + 2) / 2;
        // The icon step is clamped between 6 and 8 pixels. On the 182-pixel bar, (91 - 9) / 9 = 9
        // is capped to 8. Narrow previews fall back to 6.
        int step = Math.max(6, Math.min(8, ((cell * 9 + 2) / 2 - 9) / 9));
        // Hearts and armour run rightwards from the bar's left edge. Food runs leftwards from nine
        // pixels inside the right edge, the same way round as the game HUD.
        for (int i = 0; i < 10; i++) {
            heart(g, heartsX + i * step, by - 39);
            armorIcon(g, heartsX + i * step, by - 49);
            food(g, foodX - 9 - i * step, by - 39);
        }
        // the playtime line, right where the game's status rows are
        int tTop = PlaytimeHud.statusTop(by, true, 20, 20, 0, 10, 0, false);
        // When both the playtime HUD and the countdown are off, only a notice is drawn above the
        // status rows.
        boolean ph = S.PH_ENABLED.on();
        boolean hud = S.COUNTDOWN.on();
        if (!ph && !hud) {
            String off = tr("dnc.ui.phud_off");
            g.text(f, off, cx - f.width(off) / 2, tTop - 12, Theme.apply(0xffffffff), true);
        } else {
            float scale = PlaytimeHud.effectiveScale();
            // Outside a world a fixed value of 6039 seconds is formatted instead, so the line
            // still shows in the chosen style.
            String line = ph
                    ? PlaytimeHud.timeText(Playtime.inWorld() ? (S.PH_SOURCE.e() == Opt.PlaytimeSource.SESSION
                            ? Playtime.sessionSeconds() : Playtime.worldSeconds()) : 6039)
                    : null;
            String prefix = ph ? PlaytimeHud.labelText() : "";
            // Without cycle data, the countdown text is built from fixed values: day, 120 seconds,
            // not paused.
            String countdown = hud
                    ? (CountdownState.available
                            ? CountdownHud.countdownText(CountdownState.night, CountdownState.secondsToSwitch,
                                    CountdownState.paused, true)
                            : CountdownHud.countdownText(false, 120, false, true))
                    : null;
            // The painted width is the wider of the two lines, then scaled. A 100-pixel line at
            // scale 1.5 gives 150.
            int paintedWidth = 0;
            if (line != null) {
                paintedWidth = PlaytimeHud.width(f, prefix, line);
            }
            if (countdown != null) {
                paintedWidth = Math.max(paintedWidth, PlaytimeHud.width(f, "", countdown));
            }
            paintedWidth = Math.round(paintedWidth * scale);
            // kept inside the preview at the extremes
            int stackX = Math.max(x + paintedWidth / 2 + 4, Math.min(x + w - paintedWidth / 2 - 4, cx));
            int stackH = PlaytimeHud.stackHeight(hud, ph, scale);
            // The top is kept at least the stack height plus 2 below the card's top edge, so a
            // tall or large-scale stack is pushed down instead of leaving the card.
            int top = Math.max(y + stackH + 2, tTop - 3);
            PlaytimeHud.drawStack(g, f, stackX, top, countdown, CountdownState.warningActive(),
                    prefix, line, scale, Theme.alpha, System.currentTimeMillis());
        }

        // the backdrop switch label, brighter on hover
        String name = tr(BG_KEYS[previewBackground]);
        // The label tab is as wide as the translated backdrop name plus 8 pixels, anchored 4
        // pixels from the card's right edge.
        int tabW = f.width(name) + 8;
        // Tab alpha is 170 while the mouse is over the tab and 110 otherwise.
        Ui.rounded(g, x + w - tabW - 4, y + 3, tabW, 11,
                Theme.withAlpha(0, mx >= x + w - tabW - 4 && mx < x + w && my >= y + 2 && my < y + 15 ? 170 : 110));
        g.text(f, name, x + w - tabW, y + 5, Theme.apply(0xffffffff), Ui.sh());
    }

    // --- pixel-art icons -----------------------------------------------------

    private static final String[] HEART = {".XX.XX.", "XXXXXXX", "XXXXXXX", ".XXXXX.", "..XXX..", "...X..."};

    private static void heart(GuiGraphicsExtractor g, int x, int y) {
        // Draws the shadow pass one pixel lower first, then the heart itself, then a single
        // highlight pixel.
        pixels(g, HEART, x, y + 1, Theme.apply(0xff1a0000), 1);
        pixels(g, HEART, x, y, Theme.apply(0xffe0262b), 0);
        g.fill(x + 1, y + 1, x + 2, y + 2, Theme.apply(0xffffa0a0));
    }

    private static void armorIcon(GuiGraphicsExtractor g, int x, int y) {
        String[] icon = {"XX.XX", "XXXXX", "XXXXX", ".XXX.", ".XXX."};
        // One pass with no shadow, offset by one pixel in each direction.
        pixels(g, icon, x + 1, y + 1, Theme.apply(0xffc8ccd4), 0);
    }

    private static void food(GuiGraphicsExtractor g, int x, int y) {
        String[] shank = {"..XXX", ".XXXX", "XXXXX", "XXXX.", ".X...", "X...."};
        // One pass, then a single lighter pixel on top.
        pixels(g, shank, x + 1, y, Theme.apply(0xffb5652b), 0);
        g.fill(x + 3, y + 1, x + 4, y + 2, Theme.apply(0xffe8a86a));
    }

    /**
     * Each string is one pixel row in which 'X' marks a set pixel. Consecutive X's are merged into
     * one fill. The column loop runs one past the end so a run that touches the last character is
     * still flushed. For the row "XX.XX" this makes two fills, columns 0 to 2 and 3 to 5. dy
     * shifts every row down, which the shadow pass uses.
     */
    private static void pixels(GuiGraphicsExtractor g, String[] art, int x, int y, int color, int dy) {
        for (int r = 0; r < art.length; r++) {
            String line = art[r];
            int runStart = -1;
            for (int c = 0; c <= line.length(); c++) {
                boolean on = c < line.length() && line.charAt(c) == 'X';
                if (on && runStart < 0) {
                    runStart = c;
                }
                if (!on && runStart >= 0) {
                    g.fill(x + runStart, y + r + dy, x + c, y + r + dy + 1, color);
                    runStart = -1;
                }
            }
        }
    }

    // --- Design page ---------------------------------------------------------

    private static void design(MainScreen s, List<Row> rows) {
        // live preview at the top, reusing the playtime preview box
        rows.add(new Row.Custom(w -> 94, Pages::paintPlaytimePreview, null));
        // Preset cards are offered only while menu colours apply. The design settings below are
        // always listed.
        if (menuColoursMatter()) {
            presetGrid(rows);
        }
        // A link row that jumps to the profiles page.
        rows.add(link(s, "dnc.ui.own_profiles", "dnc.ui.own_profiles_desc", Category.PROFILES));

        // the design settings
        generic(Category.DESIGN, rows);
    }

    // --- Alerts & sounds -----------------------------------------------------

    private static void alerts(MainScreen s, List<Row> rows) {
        // The known sections come in a fixed order with buttons placed between them. A section
        // name with no relevant settings adds nothing.
        section(Category.ALERTS, "notify_general", rows);
        section(Category.ALERTS, "notify_events", rows);
        // The test buttons fire the same Notifications.event path used for real day and warning
        // events, with fixed sample texts and "0:30" as the time.
        rows.add(new Row.Action("dnc.ui.test_note", "dnc.ui.test_note_desc",
                Row.Btn.of("dnc.ui.test_day",
                        () -> Notifications.event(Notifications.Kind.DAY, tr("dnc.note.day_title"), tr("dnc.note.day_text"))),
                Row.Btn.of("dnc.ui.test_warning",
                        () -> Notifications.event(Notifications.Kind.WARNING,
                                tr("dnc.note.sunset_soon"), tr("dnc.note.soon_text", "0:30")))));

        // the sound events, with a button to restore their defaults
        section(Category.ALERTS, "sound_events", rows);
        // Resets every setting in the sound_events section, then SOUND_VOLUME and SOUNDS
        // individually, and rebuilds so the rows show the defaults.
        rows.add(new Row.Action("dnc.ui.sound_defaults", "dnc.ui.sound_defaults_desc",
                Row.Btn.of("dnc.ui.restore", () -> {
                    Settings.resetSection(Category.ALERTS, "sound_events");
                    S.SOUND_VOLUME.reset();
                    S.SOUNDS.reset();
                    s.rebuild();
                })));

        // how notifications look
        section(Category.ALERTS, "notify_style", rows);

        // anything else in this category is shown generically
        for (String sec : sections(Category.ALERTS)) {
            // Any other section of this category is appended after the fixed ones, so it still
            // appears even though this builder does not name it.
            if (!List.of("notify_general", "notify_events", "sound_events", "notify_style").contains(sec)) {
                section(Category.ALERTS, sec, rows);
            }
        }
    }

    // --- Advanced ------------------------------------------------------------

    private static void advanced(MainScreen s, List<Row> rows) {
        // Each section is followed by the extras tied to its name: a live real clock after
        // adv_time, the tick rate after ticks, and the key rows after general. Diagnostics always
        // close the page.
        for (String sec : sections(Category.ADVANCED)) {
            section(Category.ADVANCED, sec, rows);
            switch (sec) {
                case "adv_time" -> rows.add(new Row.Info("dnc.ui.real_time",
                        () -> TimeFormat.realClock(LocalTime.now(), S.CLOCK_24H.on())));
                case "ticks" -> rows.add(new Row.Info("dnc.ui.rate", Pages::rateText));
                case "general" -> keys(s, rows);
                default -> {
                }
            }
        }
        diagnostics(rows);
    }

    private static void keys(MainScreen s, List<Row> rows) {
        rows.add(new Row.Info("dnc.ui.menu_key", DayNightKeys::boundKeyName));
        // Called with no argument, conflicts() checks all of the mod's keys. The colour follows
        // the same empty-or-not rule as in keyRow.
        rows.add(new Row.Info(() -> tr("dnc.ui.key_conflicts"),
                () -> { List<String> c = DayNightKeys.conflicts();
                    return c.isEmpty() ? tr("dnc.ui.none") : String.join(", ", c); },
                () -> DayNightKeys.conflicts().isEmpty() ? Theme.success() : Theme.warning()));
        // Opens the game's controls screen with this menu as its parent, so leaving the controls
        // screen returns here.
        rows.add(new Row.Action("dnc.ui.change_key", "dnc.ui.change_key_desc",
                Row.Btn.primary("dnc.ui.controls", () -> Minecraft.getInstance().gui.setScreen(
                        new KeyBindsScreen(
                                s, Minecraft.getInstance().options)))));
        rows.add(new Row.Text(() -> tr("dnc.ui.command_info"), true));
    }

    // --- The vanilla menu: the overview, plain and stacked ---------------------

    /**
     * The vanilla menu's home: a centred countdown line, the quick switches, the
     * category links unless the rail already labels them, and the favorites.
     */
    private static void homeVanilla(MainScreen s, List<Row> rows) {
        // A fixed 22-pixel row with two centred lines. The sub line is skipped when its text is
        // empty.
        rows.add(new Row.Custom(w -> 22, (screen, g, x, y, w, h, mx, my) -> {
            Font font = screen.font();
            String top;
            String sub;
            if (CountdownState.available) {
                top = CountdownHud.countdownText(CountdownState.night, CountdownState.secondsToSwitch,
                        CountdownState.paused, true);
                // total playtime on the second line while in a world
                sub = Playtime.inWorld()
                        ? tr("dnc.ui.tile_total") + ": "
                                + TimeFormat.stopwatch(Playtime.worldSeconds(),
                                Opt.StopwatchFormat.WORDS, I18n::get)
                        : "";
            } else {
                // Without cycle data, the second line shows the placeholder when not in a world.
                // With data it is left empty, so nothing is drawn there.
                top = tr("dnc.ui.status_no_cycle_short");
                sub = Playtime.inWorld()
                        ? tr("dnc.ui.tile_total") + ": "
                                + TimeFormat.stopwatch(Playtime.worldSeconds(),
                                Opt.StopwatchFormat.WORDS, I18n::get)
                        : na();
            }
            g.text(font, top, x + (w - font.width(top)) / 2, y + 2, Theme.apply(0xffffffff), true);
            if (!sub.isEmpty()) {
                g.text(font, sub, x + (w - font.width(sub)) / 2, y + 12, Theme.apply(0xffa0a0a0), true);
            }
        }, null));

        // the quick switches as plain setting rows
        for (Setting.Bool q : QUICK) {
            // The same switches as the quick cards, here as plain setting rows.
            rows.add(new Row.SettingRow(q, false));
        }

        // the category links, only when the rail has no labels
        if (!s.labeledRail) {
            // One header per group, followed by that group's categories in enum order.
            for (Category.Group g : Category.Group.values()) {
                rows.add(new Row.Header(g.labelKey()));
                for (Category c : Category.values()) {
                    // HOME is excluded because this is the home page. The link label uses the
                    // category's ".short" key, and the description uses "dnc.catdesc." plus its
                    // id.
                    if (c != Category.HOME && c.group == g) {
                        rows.add(new Row.Link(() -> tr(c.labelKey() + ".short"),
                                () -> tr("dnc.catdesc." + c.id()),
                                () -> MainScreen.hasBadge(c), () -> s.selectCategory(c)));
                    }
                }
            }
        }

        // favorites, when there are any
        List<Setting<?>> faves = Settings.favorites().stream().filter(Pages::relevant).toList();
        // Unlike the non-vanilla home, no placeholder is added when there are no favourites.
        if (!faves.isEmpty()) {
            rows.add(new Row.Header("dnc.sec.favorites"));
            rows.addAll(Row.settings(faves, true));
        }
    }

    // --- Quick access ----------------------------------------------------------

    /** The quick-access switches. */
    public static final Setting.Bool[] QUICK = {
            S.COUNTDOWN, S.PH_ENABLED, S.MM_ENABLED, S.NOTIFY, S.SOUNDS, S.ANIMATIONS
    };

    /**
     * Card height and minimum card width, in pixels. quickTiles uses them with a 4-pixel gap
     * between cards.
     */
    private static final int QUICK_H = 27;
    private static final int QUICK_MIN_W = 118;

    /** The quick switches as cards that wrap into two or three columns. */
    private static Row quickTiles() {
        // The height follows the width. cols = clamp((w + 4) / 122, 2, 3). For w = 250 that gives
        // 2 columns, so the six switches fill 3 rows and the height is 3 * 31 - 1 = 92; the last
        // gap is dropped.
        return new Row.Custom(w -> {
            int cols = Math.max(2, Math.min(3, (w + 4) / (QUICK_MIN_W + 4)));
            return (QUICK.length + cols - 1) / cols * (QUICK_H + 4) - 1;
        }, (s, g, x, y, w, h, mx, my) -> {
            Font f = s.font();
            // Paint and click recompute cols and cellW with the same formula as the height
            // function. All three must stay in step, or clicks would miss the drawn cards. For w =
            // 250, cellW is (250 - 4) / 2 = 123.
            int cols = Math.max(2, Math.min(3, (w + 4) / (QUICK_MIN_W + 4)));
            int cellW = (w - 4 * (cols - 1)) / cols;
            for (int i = 0; i < QUICK.length; i++) {
                Setting.Bool q = QUICK[i];
                int cx = x + i % cols * (cellW + 4);
                int cy = y + i / cols * (QUICK_H + 4);
                boolean hover = mx >= cx && mx < cx + cellW && my >= cy && my < cy + QUICK_H;
                boolean on = q.on();
                // Vanilla style uses the game's button look. Otherwise a gradient card is drawn,
                // with its outline in the accent colour while on.
                if (Vanilla.on()) {
                    Vanilla.button(g, cx, cy, cellW, QUICK_H, hover, true);
                } else {
                    Ui.round2Gradient(g, cx, cy, cellW, QUICK_H,
                            Theme.lighter(Theme.sidebar(), hover ? 0.10f : 0.04f), Theme.sidebar());
                    Ui.outline(g, cx, cy, cellW, QUICK_H, on
                            ? Theme.withAlpha(Theme.accentC() & 0xffffff, hover ? 230 : 150)
                            : Theme.withAlpha(Theme.border() & 0xffffff, hover ? 255 : 200));
                    // A thin accent bar down the left edge marks a card that is switched on.
                    if (on) {
                        g.fill(cx + 1, cy + 3, cx + 3, cy + QUICK_H - 3, Theme.accentC());
                    }
                }

                // the switch at a fixed distance from the right edge
                int toggleX = cx + cellW - 26;
                // The switch is drawn fully on or fully off, with no animation fraction.
                Ui.toggle(g, toggleX, cy + 8, on ? 1f : 0f, hover);

                // title, and the on/off state under it
                int tw = toggleX - cx - 10;
                // The title key is "dnc.quick." plus the setting key. Title and state are both
                // shortened to the width left of the switch.
                g.text(f, Ui.ellipsize(f, tr("dnc.quick." + q.key), tw), cx + 7, cy + 5,
                        Theme.text(), Ui.sh());
                g.text(f, Ui.ellipsize(f, tr(on ? "options.on" : "options.off"), tw), cx + 7, cy + 16,
                        on ? Theme.success() : Theme.subtitle(), Ui.sh());
            }
        }, (s, mx, my, button, x, y, w, h) -> {
            int cols = Math.max(2, Math.min(3, (w + 4) / (QUICK_MIN_W + 4)));
            int cellW = (w - 4 * (cols - 1)) / cols;
            // Column and row come from dividing the offset by the cell pitch. With cellW 123, an
            // offset of 130 gives col 1. An offset of 124 gives col 0 but lies past the card's
            // width, so the check below rejects it.
            int col = (int) ((mx - x) / (cellW + 4));
            int row = (int) ((my - y) / (QUICK_H + 4));
            int i = row * cols + col;
            // a click in the gap between cards toggles nothing
            if (button == 0 && col < cols && i >= 0 && i < QUICK.length
                    && mx - x - col * (cellW + 4) < cellW && my - y - row * (QUICK_H + 4) < QUICK_H) {
                // Only the left button (0) toggles a card, with a click sound. Returning true
                // consumes the click.
                QUICK[i].toggle();
                Sounds.click();
                return true;
            }
            return false;
        });
    }

    /** The categories as a compact grid: icon, name, one line of what is inside. */
    private static Row categoryGrid(MainScreen s, Category.Group group) {
        // This group's categories in enum order, HOME excluded.
        Category[] cats = Arrays.stream(Category.values())
                .filter(c -> c != Category.HOME && c.group == group).toArray(Category[]::new);
        final int minW = 118;
        final int h = 34;
        final int gap = 4;
        return new Row.Custom(w -> {
            // At least two columns, with no upper limit. Twelve pixels are reserved for the group
            // label. For w = 250 there are 2 columns, so five categories need 3 rows and the
            // height is 12 + 3 * 38 - 1 = 125.
            int cols = Math.max(2, (w + gap) / (minW + gap));
            return 12 + (cats.length + cols - 1) / cols * (h + gap) - 1;
        }, (screen, g, x, y, w, ch, mx, my) -> {
            Font f = screen.font();
            g.text(f, tr(group.labelKey()), x + 1, y + 2,
                    Theme.withAlpha(Theme.text() & 0xffffff, 190), Ui.sh());
            // Cards start 12 pixels below the row top, under the group label.
            int top = y + 12;
            int cols = Math.max(2, (w + gap) / (minW + gap));
            int cellW = (w - gap * (cols - 1)) / cols;
            for (int i = 0; i < cats.length; i++) {
                Category c = cats[i];
                int cx = x + i % cols * (cellW + gap);
                int cy = top + i / cols * (h + gap);
                boolean hover = mx >= cx && mx < cx + cellW && my >= cy && my < cy + h;
                if (Vanilla.on()) {
                    Vanilla.button(g, cx, cy, cellW, h, hover, true);
                    // the icon sits on a dark square
                    g.fill(cx + 5, cy + 5, cx + 21, cy + 21, Theme.withAlpha(0, 80));
                } else {
                Ui.round2Gradient(g, cx, cy, cellW, h,
                        Theme.lighter(Theme.sidebar(), hover ? 0.10f : 0.04f), Theme.sidebar());
                Ui.outline(g, cx, cy, cellW, h, hover
                        ? Theme.withAlpha(Theme.accentC() & 0xffffff, 200)
                        : Theme.withAlpha(Theme.border() & 0xffffff, 200));
                // accent square behind the icon
                Ui.round2Gradient(g, cx + 5, cy + 5, 16, 16, Theme.accent(0f), Theme.accent(0.5f));
                }
                // The icon is drawn in both styles, white on the dark or accent square.
                Ui.categoryIcon(g, MainScreen.icon(c), cx + 8, cy + 9,
                        Theme.apply(0xffffffff), Theme.apply(0xffffffff));
                int textX = cx + 26;
                int textW = cellW - 30;
                // the name in bold when it fits
                String name = tr(c.labelKey() + ".short");
                // The name is drawn bold when it fits in textW, and otherwise shortened in plain
                // text.
                if (Ui.boldWidth(f, name) <= textW) {
                    Ui.boldText(g, f, name, textX, cy + 4, Theme.text(), Theme.withAlpha(0, 100));
                } else {
                    // too long: keep the tile and shorten the name instead
                    g.text(f, Ui.ellipsize(f, name, textW), textX, cy + 4, Theme.text(), true);
                }
                // the description's first wrapped line, then the rest shortened onto a second line
                String desc = tr("dnc.catcard." + c.id());
                // The description is wrapped to textW and its first line is drawn beside the icon.
                // rest is the description from the first line's length onward, stripped of the
                // space at the break, and shortened onto a second line spanning the card. Math.min
                // guards the case where the first line is longer than the description.
                List<String> lines = Ui.wrap(f, desc, textW);
                String first = lines.isEmpty() ? "" : lines.get(0);
                String rest = desc.substring(Math.min(desc.length(), first.length())).strip();
                g.text(f, first, textX, cy + 14, Theme.subtitle(), Ui.sh());
                if (!rest.isEmpty()) {
                    g.text(f, Ui.ellipsize(f, rest, cellW - 10), cx + 5, cy + 24, Theme.subtitle(), Ui.sh());
                }
                // A badge takes precedence over the hover arrow.
                if (MainScreen.hasBadge(c)) {
                    Ui.alertBadge(g, cx + cellW - 6, cy + 5, 4);
                } else if (hover) {
                    g.text(f, "›", cx + cellW - 7, cy + 4, Theme.accentC(), Ui.sh());
                }
            }
        }, (screen, mx, my, button, x, y, w, ch) -> {
            int top = y + 12;
            // Clicks on the group label strip do nothing.
            if (my < top) {
                return false;
            }
            int cols = Math.max(2, (w + gap) / (minW + gap));
            int cellW = (w - gap * (cols - 1)) / cols;
            int col = (int) ((mx - x) / (cellW + gap));
            int row = (int) ((my - top) / (h + gap));
            int i = row * cols + col;
            // Unlike the quick cards, any mouse button selects a category. A click below a card,
            // in the vertical gap, is rejected.
            if (col < cols && i >= 0 && i < cats.length && my - top - row * (h + gap) < h) {
                Sounds.click();
                s.selectCategory(cats[i]);
                return true;
            }
            return false;
        });
    }

    /** The three time tiles side by side: total playtime, session and in-game clock. */
    private static void paintTiles(MainScreen s, GuiGraphicsExtractor g, int x, int y, int w, int h, int mx, int my) {
        Font f = s.font();
        String[] labels = {tr("dnc.ui.tile_total"), tr("dnc.ui.tile_session"), tr("dnc.ui.tile_clock")};
        // Each value falls back to the placeholder on its own: the first two when not in a world,
        // the clock when no cycle data is available.
        String[] values = {
                Playtime.inWorld() ? TimeFormat.stopwatch(Playtime.worldSeconds(),
                        Opt.StopwatchFormat.WORDS, I18n::get) : na(),
                Playtime.inWorld() ? TimeFormat.stopwatch(Playtime.sessionSeconds(),
                        Opt.StopwatchFormat.WORDS, I18n::get) : na(),
                CountdownState.available
                        ? TimeFormat.minecraftClock(CountdownState.timeOfDay, S.CLOCK_24H.on()) : na()};
        int gap = 4;
        // Three tiles share the width with two 4-pixel gaps. For w = 300 each tile is (300 - 8) /
        // 3 = 97 pixels wide.
        int cellW = (w - gap * 2) / 3;
        // Tile i gets the hairline accent from i/2 * 0.5 to that value plus 0.5. That gives 0 to
        // 0.5, then 0.25 to 0.75, then 0.5 to 1, so the three hairlines read as one sweep.
        for (int i = 0; i < 3; i++) {
            int cx = x + i * (cellW + gap);
            // the row height less a small margin
            int ch = h - 3;
            boolean hover = mx >= cx && mx < cx + cellW && my >= y && my < y + ch;
            Ui.round2Gradient(g, cx, y, cellW, ch,
                    Theme.lighter(Theme.sidebar(), hover ? 0.08f : 0.04f), Theme.sidebar());
            Ui.outline(g, cx, y, cellW, ch, Theme.withAlpha(Theme.border() & 0xffffff, 200));
            // an accent hairline along the top of each tile
            Ui.hGradient(g, cx + 3, y, cellW - 6, 2, Theme.accent(i / 2f * 0.5f),
                    Theme.accent(0.5f + i / 2f * 0.5f));
            g.text(f, Ui.ellipsize(f, labels[i], cellW - 8), cx + 5, y + 5, Theme.subtitle(), Ui.sh());
            // The value is drawn bold when it fits in cellW - 9, and otherwise shortened in plain
            // text.
            if (Ui.boldWidth(f, values[i]) <= cellW - 9) {
                Ui.boldText(g, f, values[i], cx + 5, y + 15, Theme.text(), Theme.withAlpha(0, 100));
            } else {
                g.text(f, Ui.ellipsize(f, values[i], cellW - 9), cx + 5, y + 15, Theme.text(), true);
            }
        }
    }

    /**
     * Counts every Bool setting flagged as a feature, whether on or off. It is the denominator
     * next to Settings.enabledFeatureCount().
     */
    private static int featureCount() {
        int n = 0;
        for (Setting<?> s : Settings.all()) {
            if (s.feature && s instanceof Setting.Bool) {
                n++;
            }
        }
        return n;
    }

    /**
     * Lists the translated names of feature switches in the wanted state, or an en dash when there
     * are none.
     */
    private static String featureList(boolean wanted) {
        List<String> names = new ArrayList<>();
        for (Setting<?> s : Settings.all()) {
            if (s.feature && s instanceof Setting.Bool b && b.on() == wanted) {
                names.add(tr(s.labelKey()));
            }
        }
        return names.isEmpty() ? "–" : String.join(", ", names);
    }

    /**
     * Switches on the Playtime.place string. Any other value is treated as a world when a level is
     * loaded, and as the menu otherwise.
     */
    private static String placeText() {
        return switch (Playtime.place) {
            case "singleplayer" -> tr("dnc.ui.place_sp", Playtime.placeName);
            case "server" -> tr("dnc.ui.place_server", Playtime.placeName);
            default -> Minecraft.getInstance().level != null ? tr("dnc.ui.place_world") : tr("dnc.ui.place_menu");
        };
    }

    // --- shared info rows ----------------------------------------------------

    private static void playtimeInfo(List<Row> rows) {
        // World playtime is tagged as coming from the server once server stats have arrived, and
        // as local before that. Session playtime is always local.
        rows.add(new Row.Info("dnc.ui.pt_world", () -> !Playtime.inWorld() ? na()
                : TimeFormat.stopwatch(Playtime.worldSeconds(), S.PH_FORMAT.e(), I18n::get)
                + "  (" + tr(Playtime.statsReceived ? "dnc.ui.src_server" : "dnc.ui.src_local") + ")"));
        rows.add(new Row.Info("dnc.ui.pt_session", () -> !Playtime.inWorld() ? na()
                : TimeFormat.stopwatch(Playtime.sessionSeconds(), S.PH_FORMAT.e(), I18n::get)
                + "  (" + tr("dnc.ui.src_local") + ")"));
    }

    // --- helpers -------------------------------------------------------------

    /**
     * The day cycle as a ring, tick 0 at the top and running clockwise, with the
     * countdown and a 24000-tick strip beside it.
     */
    private static void paintCycle(MainScreen s, GuiGraphicsExtractor g, int x, int y, int w, int h, int mx, int my) {
        // The card is a gradient tinted slightly toward the first accent colour, with a
        // translucent accent outline.
        Font f = s.font();
        Ui.round2Gradient(g, x, y, w, h - 2,
                Anim.lerpColor(Theme.sidebar(), Theme.accentA(), 0.16f), Theme.sidebar());
        Ui.outline(g, x, y, w, h - 2, Theme.withAlpha(Theme.accentA() & 0xffffff, 90));

        // The ring has radius 26. Its centre sits 8 pixels plus one radius in from the card's left
        // edge, halfway down the row.
        int r = 26;
        int cx = x + 8 + r;
        int cy = y + h / 2 - 1;
        boolean known = CountdownState.available;
        float t = known ? CountdownState.dayFraction : 0f;

        // The configured night start and sunrise ticks decide which arc is night and where the
        // phase markers go.
        int night = S.NIGHT_START.i();
        int sunrise = S.NIGHT_END.i();
        int dayArc = S.C_ACCENT_DAY.argb();
        int nightArc = S.C_ACCENT_NIGHT.argb();
        // Scans the square around the centre row by row. Pixels whose distance from the centre
        // lies between r - 5 and r form a 5-pixel band. Every other pixel gets colour 0, which
        // closes any open run.
        for (int dy = -r; dy <= r; dy++) {
            // the ring is drawn as horizontal runs of one colour: one fill per run
            int runX = 0;
            int runColor = 0;
            // dx runs one past r, so the last run of each row is flushed.
            for (int dx = -r; dx <= r + 1; dx++) {
                int color = 0;
                if (dx <= r) {
                    double dist = Math.sqrt((double) dx * dx + (double) dy * dy);
                    if (dist <= r && dist >= r - 5) {
                        // 0 at the top, growing clockwise: x is east, -y is up
                        double frac = Math.atan2(dx, -dy) / (2 * Math.PI);
                        if (frac < 0) {
                            frac += 1;
                        }
                        long tick = (long) (frac * CountdownCalculator.DAY_LENGTH);
                        // the part of the current phase that has already passed is opaque
                        color = Theme.withAlpha((CountdownCalculator.isNight(tick, night, sunrise)
                                ? nightArc : dayArc) & 0xffffff,
                                known && passedInPhase(tick, CountdownState.timeOfDay, night, sunrise) ? 255 : 95);
                    }
                }
                // Colour 0 means no pixel. A colour change flushes the previous run from runX to
                // dx as one fill.
                if (color != runColor) {
                    if (runColor != 0) {
                        g.fill(cx + runX, cy + dy, cx + dx, cy + dy + 1, runColor);
                    }
                    runX = dx;
                    runColor = color;
                }
            }
        }

        if (known) {
            // the marker rides the ring, clockwise from the top
            double a = t * 2 * Math.PI;
            int sx = cx + (int) Math.round(Math.sin(a) * (r - 2.5));
            int sy = cy - (int) Math.round(Math.cos(a) * (r - 2.5));
            g.fill(sx - 2, sy - 2, sx + 3, sy + 3, Theme.apply(0xff000000));
            g.fill(sx - 1, sy - 1, sx + 2, sy + 2, Theme.apply(0xffffffff));

            // Sun or moon icon, the clock and the phase name are stacked in the middle of the
            // ring.
            Icons.draw(g, CountdownState.night ? Icons.MOON : Icons.SUN, cx - 5, cy - 15);
            String clock = TimeFormat.minecraftClock(CountdownState.timeOfDay, S.CLOCK_24H.on());
            g.text(f, clock, cx - f.width(clock) / 2, cy - 3, Theme.text(), Ui.shadow(Theme.text()));
            String phase = tr(CountdownState.night ? "dnc.phase.night" : "dnc.phase.day");
            g.text(f, phase, cx - f.width(phase) / 2, cy + 6, Theme.subtitle(), Ui.sh());
        } else {
            String dash = tr("dnc.ui.no_data");
            g.text(f, dash, cx - f.width(dash) / 2, cy - 4, Theme.subtitle(), Ui.sh());
        }

        // beside the circle: what it is telling you
        int lx = cx + r + 10;
        // The text column starts 10 pixels right of the ring and ends 8 pixels short of the card's
        // right edge.
        int lw = x + w - lx - 8;
        if (known) {
            // the countdown, scaled up, in the warning colour while a warning is active
            String countdown = CountdownHud.countdownText(CountdownState.night,
                    CountdownState.secondsToSwitch, CountdownState.paused, true);
            // The countdown is scaled by 1.25 in its own pose, so its width limit is divided by
            // 1.25. With lw = 200, the text is shortened to 160 unscaled pixels.
            g.pose().pushMatrix();
            g.pose().translate(lx, y + 6);
            g.pose().scale(1.25f, 1.25f);
            // Uses the warning colour while a warning is active, and the normal text colour
            // otherwise.
            int accent = CountdownState.warningActive() ? Theme.warning() : Theme.text();
            g.text(f, Ui.ellipsize(f, countdown, (int) (lw / 1.25f)), 0, 0, accent, Ui.shadow(accent));
            g.pose().popMatrix();

            // The sunrise or sunset line leaves room at the right for the phase percentage drawn
            // on the same baseline, plus 10 pixels.
            g.text(f, Ui.ellipsize(f, tr(CountdownState.night ? "dnc.hud.sunrise_in" : "dnc.hud.sunset_in",
                    TimeFormat.countdown(CountdownState.secondsToSwitch, true, S.ROUNDING.e(), I18n::get)),
                    lw - f.width(tr("dnc.ui.phase_progress", Math.round(CountdownState.phaseProgress * 100))) - 10),
                    lx, y + 19, Theme.subtitle(), Ui.sh());

            // the same 24h ring as a strip under the text
            int sy = y + 32;
            // The strip is as wide as the text column.
            int barW = lw;
            int runX = 0;
            int runColor = 0;
            // Uses the same run merging as the ring over barW + 1 steps, and i == barW flushes the
            // final run. Pixel i maps to tick i / barW * DAY_LENGTH, so pixel 50 of 200 is a
            // quarter day.
            for (int i = 0; i <= barW; i++) {
                int color = 0;
                if (i < barW) {
                    long tick = (long) ((float) i / barW * CountdownCalculator.DAY_LENGTH);
                    color = Theme.withAlpha((CountdownCalculator.isNight(tick, night, sunrise)
                            ? nightArc : dayArc) & 0xffffff, passedInPhase(tick, CountdownState.timeOfDay, night, sunrise) ? 255 : 80);
                }
                if (color != runColor || i == barW) {
                    if (runColor != 0) {
                        g.fill(lx + runX, sy, lx + i, sy + 5, runColor);
                    }
                    runX = i;
                    runColor = color;
                }
            }

            // The white marker with black outline sits at the current day fraction along the
            // strip.
            int mpx = lx + Math.round(t * barW);
            g.fill(mpx - 1, sy - 2, mpx + 2, sy + 7, Theme.apply(0xff000000));
            g.fill(mpx, sy - 1, mpx + 1, sy + 6, Theme.apply(0xffffffff));
            // Short ticks under the strip mark night start and sunrise. A tick of 12000 on a
            // 200-pixel strip lands at pixel 100.
            int nx = lx + Math.round(night / 24000f * barW);
            int sx = lx + Math.round(sunrise / 24000f * barW);
            g.fill(nx, sy + 5, nx + 1, sy + 8, Theme.subtitle());
            g.fill(sx, sy + 5, sx + 1, sy + 8, Theme.subtitle());
            // sunrise and sunset labels at either end of the strip, each within half its width
            String a = tr("dnc.ui.sunrise_short") + " " + TimeFormat.minecraftClock(sunrise, S.CLOCK_24H.on());
            String b = tr("dnc.ui.sunset_short") + " " + TimeFormat.minecraftClock(night, S.CLOCK_24H.on());
            // Each label is limited to half the strip minus 3, so the left-aligned sunrise label
            // and the right-aligned sunset label cannot overlap.
            a = Ui.ellipsize(f, a, barW / 2 - 3);
            b = Ui.ellipsize(f, b, barW / 2 - 3);
            g.text(f, a, lx, sy + 10, Theme.subtitle(), Ui.sh());
            g.text(f, b, lx + barW - f.width(b), sy + 10, Theme.subtitle(), Ui.sh());

            // the phase percentage at the right, with a thin progress bar under it
            String pct = tr("dnc.ui.phase_progress", Math.round(CountdownState.phaseProgress * 100));
            // The percentage is right-aligned on the same line as the countdown subtitle.
            g.text(f, pct, lx + barW - f.width(pct), y + 19, Theme.subtitle(), Ui.sh());
            // The thin progress bar spans exactly the percentage text's width. The filled part is
            // phaseProgress of it, so 0.4 of 40 pixels fills 16.
            int bpx = barW - f.width(pct);
            g.fill(lx + bpx, y + 28, lx + barW, y + 29, Theme.withAlpha(Theme.input() & 0xffffff, 200));
            g.fill(lx + bpx, y + 28, lx + bpx + Math.round((barW - bpx) * CountdownState.phaseProgress), y + 29, Theme.progress());
        } else {
            // Without data, the message depends on whether a world is loaded.
            g.text(f, Ui.ellipsize(f, tr(CountdownState.inWorld
                    ? "dnc.ui.status_no_cycle" : "dnc.ui.status_no_world"), lw), lx, y + 14, Theme.text(), Ui.sh());
            // At most two wrapped lines of the hint are drawn, and y is moved down 9 pixels after
            // each line.
            for (String part : Ui.wrap(f, tr("dnc.ui.no_data_hint"), lw).subList(0, Math.min(2, Ui.wrap(f, tr("dnc.ui.no_data_hint"), lw).size()))) {
                g.text(f, part, lx, y + 27, Theme.subtitle(), Ui.sh());
                y += 9;
            }
        }
    }

    /**
     * Whether a tick lies in the same day-or-night phase as now and has already
     * passed since that phase began.
     */
    private static boolean passedInPhase(long tick, long now, int night, int sunrise) {
        // A tick in the other phase is never counted as passed.
        boolean isNight = CountdownCalculator.isNight(now, night, sunrise);
        if (CountdownCalculator.isNight(tick, night, sunrise) != isNight) {
            return false;
        }
        // Measures both distances forward from the phase start modulo DAY_LENGTH. floorMod keeps
        // them non-negative when the phase crosses tick 0. With start 22000, now 1000 and a
        // 24000-tick day, now is 3000 into the phase, and tick 23000, only 1000 in, counts as
        // passed.
        long start = isNight ? night : sunrise;
        return Math.floorMod(tick - start, CountdownCalculator.DAY_LENGTH)
                <= Math.floorMod(now - start, CountdownCalculator.DAY_LENGTH);
    }

    // --- Profiles page -------------------------------------------------------

    private static void profiles(MainScreen s, List<Row> rows) {
        // The link to the preset cards appears only while menu colours apply, matching where
        // design() shows them.
        if (menuColoursMatter()) {
            rows.add(link(s, "dnc.ui.presets_link", "dnc.ui.presets_link_desc", Category.DESIGN));
        }
        profileList(s, rows);
    }

    /**
     * Offers every preset except the custom one, as a card grid followed by a note.
     */
    private static void presetGrid(List<Row> rows) {
        rows.add(new Row.Header("dnc.sec.presets"));
        Presets[] items = Arrays.stream(Presets.values()).filter(p -> !p.isCustom()).toArray(Presets[]::new);
        final int cardW = 82;
        final int cardH = 44;
        rows.add(new Row.Custom(w -> {
            // At least one column of 82-pixel cards with 4-pixel gaps. For w = 250 that is 254 /
            // 86 = 2 columns. The height counts a 4-pixel gap after every row, the last one
            // included.
            int cols = Math.max(1, (w + 4) / (cardW + 4));
            return (items.length + cols - 1) / cols * (cardH + 4);
        }, (s, g, x, y, w, h, mx, my) -> {
            int cols = Math.max(1, (w + 4) / (cardW + 4));
            int cellW = (w - 4 * (cols - 1)) / cols;
            // The current preset is read once per paint to mark the active card.
            Presets current = Presets.current();
            for (int i = 0; i < items.length; i++) {
                int cx = x + i % cols * (cellW + 4);
                int cy = y + i / cols * (cardH + 4);
                boolean hover = mx >= cx && mx < cx + cellW && my >= cy && my < cy + cardH;
                paintPresetCard(s.font(), g, items[i], cx, cy, cellW, cardH, hover, items[i] == current);
            }
        }, (s, mx, my, button, x, y, w, h) -> {
            int cols = Math.max(1, (w + 4) / (cardW + 4));
            int cellW = (w - 4 * (cols - 1)) / cols;
            int col = (int) ((mx - x) / (cellW + 4));
            int row = (int) ((my - y) / (cardH + 4));
            int i = row * cols + col;
            // apply() switches the design and a success notice names the preset. No rebuild is
            // requested here, and the cards show the new state on the next paint.
            if (i >= 0 && i < items.length && col < cols) {
                items[i].apply();
                Sounds.click();
                Notifications.system(Notifications.Kind.SUCCESS, tr("dnc.note.design_title"),
                        tr("dnc.note.design_text", tr(items[i].labelKey())));
                return true;
            }
            return false;
        }));
        rows.add(new Row.Text(() -> tr("dnc.ui.presets_info"), true));
    }

    private static void profileList(MainScreen s, List<Row> rows) {
        rows.add(new Row.Header("dnc.sec.profiles"));
        // Shows the profiles folder under the data directory, resolved again on each paint.
        rows.add(new Row.Text(() -> tr("dnc.ui.profiles_info", ConfigManager.dataDir().resolve("profiles").toString()), true));
        // The name prompt is prefilled with a unique default name built from the translated "my
        // design" label.
        rows.add(new Row.Action("dnc.ui.new_profile", "dnc.ui.new_profile_desc",
                Row.Btn.primary("dnc.ui.create", () -> s.inputDialog(tr("dnc.ui.new_profile"),
                        tr("dnc.ui.name_prompt"), Profiles.uniqueName(tr("dnc.ui.my_design")), name -> {
                            // The typed name is cleaned first. A name left empty is refused with
                            // an error. An existing name asks for confirmation before being
                            // overwritten, and a new one is saved directly.
                            String cleaned = Profiles.cleanName(name);
                            if (cleaned.isEmpty()) {
                                error(tr("dnc.ui.name_empty"));
                                return;
                            }
                            if (Profiles.exists(cleaned)) {
                                s.confirm("dnc.ui.overwrite_title", "dnc.ui.overwrite_text",
                                        () -> saveProfile(s, cleaned));
                            } else {
                                saveProfile(s, cleaned);
                            }
                        }))));
        rows.add(new Row.Action("dnc.ui.import", "dnc.ui.import_desc",
                Row.Btn.of("dnc.ui.import_clipboard", () -> {
                    // Imports from the clipboard text. The error codes "marker", "empty" and
                    // "format" get their own messages and any other code maps to the io message,
                    // so "disk" would show dnc.ui.import_error_io.
                    Profiles.ImportResult r = Profiles.importText(
                            Minecraft.getInstance().keyboardHandler.getClipboard());
                    if (r.error() != null) {
                        error(tr("dnc.ui.import_error_" + (r.error().equals("marker") || r.error().equals("empty")
                                || r.error().equals("format") ? r.error() : "io")));
                    } else {
                        Notifications.system(Notifications.Kind.SUCCESS, tr("dnc.note.imported_title"),
                                tr("dnc.note.imported_text", r.name(), r.applied(), r.invalid()));
                        s.rebuild();
                    }
                }), Row.Btn.of("dnc.ui.import_folder", () -> {
                    // Folder import reports how many profiles were read. The notice is SUCCESS
                    // when the count is above zero and INFO when it is zero.
                    int n = Profiles.importFolder();
                    Notifications.system(n > 0 ? Notifications.Kind.SUCCESS : Notifications.Kind.INFO,
                            tr("dnc.note.imported_title"), tr("dnc.note.imported_folder", n));
                    s.rebuild();
                }), Row.Btn.of("dnc.ui.open_folder", () -> openFolder(ConfigManager.dataDir()))));

        // The list is read when the page is built. Profile changes made elsewhere appear only
        // after a rebuild.
        List<String> names = Profiles.list();
        if (names.isEmpty()) {
            rows.add(new Row.Text(() -> tr("dnc.ui.no_profiles"), true));
        }
        for (String name : names) {
            // The active flag is also fixed when the page is built, and every action below
            // rebuilds the page so the star moves.
            boolean active = name.equals(Profiles.active());
            rows.add(new Row.Action(() -> (active ? "★ " : "") + name + (active ? "  (" + tr("dnc.ui.active") + ")" : ""), null,
                    List.of(
                            Row.Btn.primary("dnc.ui.load", () -> {
                                // activate returns a negative value when the profile is missing.
                                // Otherwise it returns how many stored values were invalid, and
                                // the success notice mentions them only when that count is above
                                // zero.
                                int invalid = Profiles.activate(name);
                                if (invalid < 0) {
                                    error(tr("dnc.ui.profile_missing"));
                                } else {
                                    Notifications.system(Notifications.Kind.SUCCESS, tr("dnc.note.profile_title"),
                                            tr("dnc.note.profile_text", name)
                                                    + (invalid > 0 ? " " + tr("dnc.note.invalid_values", invalid) : ""));
                                }
                                s.rebuild();
                            }),
                            Row.Btn.of("dnc.ui.overwrite", () -> s.confirm("dnc.ui.overwrite_title",
                                    "dnc.ui.overwrite_text", () -> saveProfile(s, name))),
                            Row.Btn.of("dnc.ui.rename", () -> s.inputDialog(tr("dnc.ui.rename"),
                                    tr("dnc.ui.name_prompt"), name, renamed -> {
                                        // rename returns null on success. The codes "exists" and
                                        // "empty" have their own messages and anything else shows
                                        // the io message. The page is rebuilt either way.
                                        String problem = Profiles.rename(name, renamed);
                                        if (problem != null) {
                                            error(tr("dnc.ui.rename_error_" + (problem.equals("exists")
                                                    || problem.equals("empty") ? problem : "io")));
                                        }
                                        s.rebuild();
                                    })),
                            Row.Btn.of("dnc.ui.duplicate", () -> {
                                Profiles.duplicate(name);
                                s.rebuild();
                            }),
                            Row.Btn.of("dnc.ui.export", () -> {
                                // Export copies the text to the clipboard only when it is not
                                // null. The notice shows the exported file's name, or "-" when
                                // exportFile returned null.
                                String json = Profiles.exportText(name);
                                Path file = Profiles.exportFile(name);
                                if (json != null) {
                                    Minecraft.getInstance().keyboardHandler.setClipboard(json);
                                }
                                Notifications.system(Notifications.Kind.SUCCESS, tr("dnc.note.exported_title"),
                                        tr("dnc.note.exported_text", file == null ? "-" : file.getFileName().toString()));
                            }),
                            Row.Btn.of("dnc.ui.reset", () -> s.confirm("dnc.ui.reset_profile_title",
                                    "dnc.ui.reset_profile_text", () -> {
                                        // Reset and delete both run only after confirmation, then
                                        // rebuild.
                                        Profiles.resetToDefaults(name);
                                        s.rebuild();
                                    })),
                            Row.Btn.danger("dnc.ui.delete", () -> s.confirm("dnc.ui.delete_title",
                                    "dnc.ui.delete_text", () -> {
                                        Profiles.delete(name);
                                        s.rebuild();
                                    }))
                    )));
        }

        // A closing note that describes the profile file format.
        rows.add(new Row.Header("dnc.sec.format"));
        rows.add(new Row.Text(() -> tr("dnc.ui.format_info"), true));
    }

    private static void saveProfile(MainScreen s, String name) {
        // save returns null on success. Otherwise its message is shown as given, without
        // translation.
        String problem = Profiles.save(name);
        if (problem != null) {
            error(problem);
        } else {
            Notifications.system(Notifications.Kind.SUCCESS, tr("dnc.note.profile_saved_title"),
                    tr("dnc.note.profile_saved_text", name));
        }
        // Settings are marked dirty and the page rebuilt after both success and failure.
        Settings.markDirty();
        s.rebuild();
    }

    /**
     * Every user-facing failure on these pages goes through this one ERROR notification with a
     * shared title.
     */
    private static void error(String message) {
        Notifications.system(Notifications.Kind.ERROR, tr("dnc.note.error_title"), message);
    }

    private static void openFolder(Path dir) {
        try {
            // Creating the directory first means a folder that does not exist yet can still be
            // opened. Any exception's message is shown as an error notice.
            Files.createDirectories(dir);
            Util.getPlatform().openPath(dir);
        } catch (Exception e) {
            error(e.getMessage());
        }
    }

    /** A little menu mock-up in the preset's own palette. */
    private static void paintPresetCard(Font f, GuiGraphicsExtractor g, Presets p, int x, int y, int w, int h, boolean hover, boolean active) {
        // The border is drawn in the heading colour for the active preset, the slider colour on
        // hover, and the border colour otherwise.
        Ui.round2(g, x, y, w, h, active ? Theme.heading() : hover ? Theme.slider() : Theme.border());
        // Preset colours are ORed with 0xff000000, so each fill is fully opaque whatever alpha the
        // stored value has.
        Ui.round2(g, x + 1, y + 1, w - 2, h - 2, Theme.apply(0xff000000 | p.bg));

        // title bar
        g.fill(x + 2, y + 1, x + w - 2, y + 7, Theme.apply(0xff000000 | p.header));

        // sidebar strip with the active entry
        g.fill(x + 1, y + 7, x + 19, y + h - 12, Theme.apply(0xff000000 | p.sidebar));
        Ui.rounded(g, x + 3, y + 9, 14, 3, Theme.apply(0xff000000 | p.selected));
        g.fill(x + 4, y + 14, x + 16, y + 15, Theme.apply(0xff000000 | p.subtitle));
        g.fill(x + 4, y + 17, x + 14, y + 18, Theme.apply(0xff000000 | p.subtitle));

        // content: a button row and a partly filled progress bar
        Ui.rounded(g, x + 22, y + 9, w - 26, 5, Theme.apply(0xff000000 | p.button));
        int filledW = (w - 26) * 2 / 3;
        g.fill(x + 22, y + 16, x + 22 + filledW, y + 17, Theme.apply(0xff000000 | p.accent));

        // and a HUD badge so translucency shows
        int hx = x + 22;
        int hy = y + 20;
        // The HUD badge uses the preset's HUD opacity, but at least 50, so even a very translucent
        // preset stays visible on the card.
        Ui.rounded(g, hx, hy, 30, 9, Theme.withAlpha(p.hudBg, Math.max(p.hudOpacity, 50)));
        g.fill(hx, hy + 1, hx + 1, hy + 8, Theme.apply(0xff000000 | p.day));
        g.fill(hx + 3, hy + 3, hx + 6, hy + 6, Theme.apply(0xff000000 | p.day));
        g.fill(hx + 8, hy + 4, hx + 27, hy + 5, Theme.apply(0xff000000 | p.hudText));

        // name strip over the bottom
        g.fill(x + 1, y + h - 11, x + w - 1, y + h - 1, Theme.withAlpha(0, 160));
        // The name leaves 14 pixels for the check mark on the active card and 6 pixels otherwise.
        g.text(f, Ui.ellipsize(f, I18n.get(p.labelKey()), w - (active ? 14 : 6)), x + 3, y + h - 10, Theme.apply(0xffffffff), Ui.sh());
        if (active) {
            g.text(f, "✔", x + w - 9, y + h - 10, Theme.heading(), Ui.sh());
        }
    }

    // --- Statistics ----------------------------------------------------------

    private static void statistics(List<Row> rows) {
        rows.add(new Row.Header("dnc.sec.local_stats"));
        // Every value here is recomputed on each paint. Playtime session time falls back to the
        // placeholder outside a world, while the game session time from Stats is always shown.
        rows.add(new Row.Info("dnc.ui.pt_session", () -> !Playtime.inWorld() ? na()
                : TimeFormat.playtime(Playtime.sessionSeconds(), Opt.PlaytimeFormat.CLOCK, I18n::get)));
        rows.add(new Row.Info("dnc.ui.session_game", () -> TimeFormat.playtime(Stats.sessionSeconds(),
                Opt.PlaytimeFormat.CLOCK, I18n::get)));
        rows.add(new Row.Info("dnc.ui.stat_switches", () -> tr("dnc.ui.stat_switches_value",
                Stats.phaseChanges, Stats.sunrises, Stats.sunsets)));
        rows.add(new Row.Info("dnc.ui.stat_warnings", () -> Integer.toString(Stats.warnings)));
        rows.add(new Row.Info("dnc.ui.stat_notifications", () -> Integer.toString(Stats.notifications)));
        rows.add(new Row.Info("dnc.ui.design", Pages::designName));
        // The profile count calls Profiles.list() on every paint.
        rows.add(new Row.Info("dnc.ui.stat_profiles", () -> Integer.toString(Profiles.list().size())));
        rows.add(new Row.Info("dnc.ui.stat_features", () ->
                Settings.enabledFeatureCount() + " / " + featureCount()));

        rows.add(new Row.Header("dnc.sec.server_stats"));
        // Uses the same server-or-local source tag as playtimeInfo.
        rows.add(new Row.Info("dnc.ui.pt_world", () -> !Playtime.inWorld() ? na()
                : TimeFormat.playtime(Playtime.worldSeconds(), Opt.PlaytimeFormat.CLOCK, I18n::get)
                + "  (" + tr(Playtime.statsReceived ? "dnc.ui.src_server" : "dnc.ui.src_local") + ")"));
        rows.add(new Row.Text(() -> tr("dnc.ui.stats_info"), true));
    }

    // --- Diagnostics ----------------------------------------------------------

    private static String modVersion(String id) {
        // A mod id that is not loaded yields an empty Optional, so the placeholder is shown.
        return FabricLoader.getInstance().getModContainer(id)
                .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse(na());
    }

    private static void diagnostics(List<Row> rows) {
        rows.add(new Row.Header("dnc.sec.diagnostics"));
        rows.add(new Row.Info("dnc.ui.diag_mc", () -> SharedConstants.getCurrentVersion().name()));
        rows.add(new Row.Info("dnc.ui.diag_loader", () -> modVersion("fabricloader")));
        rows.add(new Row.Info("dnc.ui.diag_api", () -> modVersion("fabric-api")));
        rows.add(new Row.Info("dnc.ui.diag_mod", () -> modVersion(WelriNoClient.MOD_ID)));
        rows.add(new Row.Info("dnc.ui.diag_java", () -> System.getProperty("java.version")));
        // Compatibility is a plain prefix test on the game version name: success text and colour
        // when it starts with "26.2", warning otherwise.
        rows.add(new Row.Info("dnc.ui.diag_compat", () ->
                SharedConstants.getCurrentVersion().name().startsWith("26.2") ? tr("dnc.ui.compatible")
                        : tr("dnc.ui.maybe_incompatible"),
                () -> SharedConstants.getCurrentVersion().name().startsWith("26.2") ? Theme.success() : Theme.warning()));
        rows.add(new Row.Info("dnc.ui.diag_config", () -> ConfigManager.configFile().toString()));
        // Config warnings are joined with commas. An empty list shows the none label in the
        // success colour.
        rows.add(new Row.Info("dnc.ui.diag_warnings", () -> ConfigManager.warnings().isEmpty()
                ? tr("dnc.ui.none") : String.join(", ", ConfigManager.warnings()),
                () -> ConfigManager.warnings().isEmpty() ? Theme.success() : Theme.warning()));
        // A null last error shows the none label in the success colour. Any message shows in the
        // warning colour.
        rows.add(new Row.Info("dnc.ui.diag_error", () -> ConfigManager.lastError() == null
                        ? tr("dnc.ui.none") : ConfigManager.lastError(),
                () -> ConfigManager.lastError() == null ? Theme.success() : Theme.warning()));
    }

    // --- Help & reset --------------------------------------------------------

    private static Category resetChoice = Category.PLAYTIME_HUD;

    /**
     * resetChoice is static, so the category chosen with the arrows survives the rebuild that
     * follows each action on this page.
     */
    private static void help(MainScreen s, List<Row> rows) {
        rows.add(new Row.Header("dnc.sec.reset"));
        // The arrow buttons step only through categories that have settings. The danger button
        // reads resetChoice when the confirmation runs, so it resets whatever the title showed.
        rows.add(new Row.Action(() -> tr("dnc.ui.reset_one", tr(resetChoice.labelKey())), () -> tr("dnc.ui.reset_one_desc"),
                List.of(
                        new Row.Btn(() -> "◀", () -> resetChoice = nextResettable(resetChoice, -1), () -> true, 0),
                        new Row.Btn(() -> "▶", () -> resetChoice = nextResettable(resetChoice, 1), () -> true, 0),
                        Row.Btn.danger("dnc.ui.reset", () -> s.confirm("dnc.ui.reset_category_title",
                                "dnc.ui.reset_category_text", () -> { Settings.resetCategory(resetChoice); s.rebuild(); }))
                )));
        rows.add(new Row.Action("dnc.ui.reset_all", "dnc.ui.reset_all_desc",
                Row.Btn.danger("dnc.ui.reset_all_button", () -> s.confirm("dnc.ui.reset_all_title",
                        "dnc.ui.reset_all_text", () -> {
                            Settings.resetAll();
                            s.rebuild();
                        }))));
        rows.add(new Row.Action("dnc.ui.backup", "dnc.ui.backup_desc",
                Row.Btn.primary("dnc.ui.backup_button", () -> {
                    // backup returns the written path or null. On null the last config error is
                    // shown, passed through String.valueOf so a null error still produces text.
                    String path = ConfigManager.backup();
                    if (path == null) {
                        error(String.valueOf(ConfigManager.lastError()));
                    } else {
                        Notifications.system(Notifications.Kind.SUCCESS, tr("dnc.note.backup_title"), path);
                    }
                }), Row.Btn.of("dnc.ui.open_folder", () -> openFolder(ConfigManager.dataDir().resolve("backups")))));

        rows.add(new Row.Header("dnc.sec.compare"));
        // Lists every setting that differs from its default, as found when the page was built. The
        // rebuild after each reset drops that entry.
        List<Setting<?>> changed = Settings.changedFromDefault();
        if (changed.isEmpty()) {
            rows.add(new Row.Text(() -> tr("dnc.ui.all_default"), true));
        }
        for (Setting<?> setting : changed) {
            // Each entry shows the current value next to the default, both formatted by display(),
            // with a reset for that setting alone.
            rows.add(new Row.Action(() -> tr(setting.labelKey()),
                    () -> tr("dnc.ui.compare_value", display(setting, false), display(setting, true)),
                    List.of(Row.Btn.of("dnc.ui.reset", () -> {
                        setting.reset();
                        s.rebuild();
                    }))));
        }
    }

    static void helpTexts(List<Row> rows) {
        rows.add(new Row.Header("dnc.sec.help"));
        for (String key : new String[]{"dnc.help.open", "dnc.help.colors", "dnc.help.hex",
                "dnc.help.designs", "dnc.help.config", "dnc.help.keys", "dnc.help.times"}) {
            // Every help key is given the config file path as its format argument. Keys without a
            // placeholder leave it unused.
            rows.add(new Row.Text(() -> tr(key, ConfigManager.configFile().toString()), false));
        }
    }

    /**
     * The next category in the given direction, wrapping around, that has settings
     * to reset; the current one if none has.
     */
    static Category nextResettable(Category current, int direction) {
        // Takes at most one full lap. If only the current category has settings, the last step
        // lands on it again. If none has any, the loop ends and current is returned.
        Category[] all = Category.values();
        int i = current.ordinal();
        for (int n = 0; n < all.length; n++) {
            // floorMod wraps in both directions. From ordinal 0 with direction -1, the next index
            // is the last category.
            i = Math.floorMod(i + direction, all.length);
            if (Settings.hasSettings(all[i])) {
                return all[i];
            }
        }
        return current;
    }

    private static String display(Setting<?> s, boolean defaults) {
        // Works on the serialized form, either the current value or the default.
        String value = defaults ? s.serializeDefault() : s.serialize();
        if (s instanceof Setting.Bool) {
            // A Bool reads as on only when its serialized text is exactly "true".
            return tr(value.equals("true") ? "options.on" : "options.off");
        }
        if (s instanceof Setting.Choice<?> choice) {
            Object parsed = choice.parse(value);
            // A Choice is parsed back to its option and shown by its label. If parsing gives null,
            // the raw serialized text is shown. Any other setting type shows its serialized text.
            return parsed == null ? value : tr(((Labeled) parsed).labelKey());
        }
        return value;
    }
}
