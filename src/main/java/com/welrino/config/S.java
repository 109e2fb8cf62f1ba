/*
 * Declares the program's settings as public static final fields, each built once by constructing a
 * Setting.Bool, Setting.Int, Setting.Color or Setting.Choice from a key string, a Category, a
 * group string and a default. Int entries also take bounds, a step and a unit suffix, and Choice
 * entries take the enum class. Most entries are passed through chained calls such as feature(),
 * profile(), hide() and keywords(...) and then cast back to their own type. Java runs these
 * initializers top to bottom the first time S is initialized, so the constructors run in
 * declaration order.
 */
package com.welrino.config;

/**
 * Setting registry — defines every option exactly once.
 */
public final class S {

    /**
     * Private and empty, so S cannot be instantiated and every member is static. Calling init() or
     * reading any field starts the single static initialization that builds all the settings. If
     * any initializer below throws, for example on a failed cast, the first access fails with
     * ExceptionInInitializerError and later accesses fail with NoClassDefFoundError, so one bad
     * entry makes every setting unreachable.
     */
    private S() {}

    /** Empty on purpose: calling it loads this class and so creates every setting below. */
    public static void init() {}

    // ---- Tag & Nacht HUD ----
    public static final Setting.Bool COUNTDOWN =
            (Setting.Bool) new Setting.Bool("enabled", Category.PLAYTIME_HUD, "phud_main", true).feature()
                    .keywords("tag nacht day night countdown timer");

    /**
     * The chain returns a wider type, so the result is cast to raw Setting.Choice. That cast is
     * unchecked, and by erasure the type argument Opt.CountdownStyle is never verified at runtime,
     * so it must match the class literal passed here by hand.
     */
    public static final Setting.Choice<Opt.CountdownStyle> COUNTDOWN_STYLE =
            (Setting.Choice) new Setting.Choice<>("countdown.style", Category.PLAYTIME_HUD, "countdown_text", Opt.CountdownStyle.class, Opt.CountdownStyle.REMAINING)
                    .profile().keywords("sonnenaufgang sonnenuntergang sunrise sunset text");
    /**
     * Shares the group "countdown_text" with COUNTDOWN_STYLE. COUNTDOWN above sits in group
     * "phud_main" with the playtime entries despite its section heading: the arguments decide
     * category and group, not the heading comments.
     */
    public static final Setting.Bool COUNTDOWN_SECONDS =
            (Setting.Bool) new Setting.Bool("countdown.seconds", Category.PLAYTIME_HUD, "countdown_text", true)
                    .profile().keywords("sekunden seconds");

    /**
     * Marked with feature() while its group companions WARN_SECONDS and WARN_FLASH are not. Only
     * the chains show this difference, so copying a neighbouring line can add or drop the mark
     * without notice.
     */
    public static final Setting.Bool WARN =
            (Setting.Bool) new Setting.Bool("countdown.warn", Category.PLAYTIME_HUD, "warning", true).feature()
                    .keywords("warnung warning vorwarnung alarm");
    /**
     * Going by how every Int here is written, the four numbers are default, low bound, high bound
     * and step. 30 lies on the grid because 30 = 5 + 5*5, and 5..180 in steps of 5 holds (180 - 5)
     * / 5 + 1 = 36 positions. The suffix " s" keeps its leading space, unlike "%".
     */
    public static final Setting.Int WARN_SECONDS =
            (Setting.Int) new Setting.Int("countdown.warn.seconds", Category.PLAYTIME_HUD, "warning", 30, 5, 180, 5, " s")
                    .keywords("warnung sekunden");
    /**
     * Profile-marked, unlike WARN and WARN_SECONDS in the same "warning" group.
     */
    public static final Setting.Bool WARN_FLASH =
            (Setting.Bool) new Setting.Bool("countdown.warn.flash", Category.PLAYTIME_HUD, "warning", true)
                    .profile().keywords("blinken flash");

    // ---- Playtime HUD ----
    public static final Setting.Bool PH_ENABLED =
            (Setting.Bool) new Setting.Bool("phud.enabled", Category.PLAYTIME_HUD, "phud_main", true).feature()
                    .keywords("spielzeit hud unten mitte herzen playtime bottom");
    public static final Setting.Choice<Opt.StopwatchFormat> PH_FORMAT =
            (Setting.Choice) new Setting.Choice<>("phud.timeFormat", Category.PLAYTIME_HUD, "phud_main", Opt.StopwatchFormat.class, Opt.StopwatchFormat.WORDS)
                    .profile().keywords("format stunden sekunden");
    /**
     * Has no profile() call, unlike its neighbours PH_FORMAT and PH_LABEL. Its default is
     * WORLD_TOTAL.
     */
    public static final Setting.Choice<Opt.PlaytimeSource> PH_SOURCE =
            (Setting.Choice) new Setting.Choice<>("phud.timeSource", Category.PLAYTIME_HUD, "phud_main", Opt.PlaytimeSource.class, Opt.PlaytimeSource.WORLD_TOTAL)
                    .keywords("sitzung welt gesamt");
    /**
     * Defaults to false, while PH_ARROWS and PH_BOLD next to it default to true.
     */
    public static final Setting.Bool PH_LABEL =
            (Setting.Bool) new Setting.Bool("phud.showLabel", Category.PLAYTIME_HUD, "phud_main", false)
                    .profile().keywords("beschriftung label spielzeit");
    /**
     * The keyword string holds » and « as their own space-separated words, and other entries use
     * umlauts. The source file's encoding must therefore keep these characters intact when
     * compiled.
     */
    public static final Setting.Bool PH_ARROWS =
            (Setting.Bool) new Setting.Bool("phud.arrows", Category.PLAYTIME_HUD, "phud_main", true)
                    .profile().keywords("pfeile arrows » «");
    public static final Setting.Bool PH_BOLD =
            (Setting.Bool) new Setting.Bool("phud.bold", Category.PLAYTIME_HUD, "phud_main", true)
                    .profile().keywords("fett bold schrift");
    /**
     * 75..125 in steps of 5 gives 11 values, with the default 100 at 75 + 5*5 in the middle.
     * MENU_SCALE has the same bounds under a separate key.
     */
    public static final Setting.Int PH_SCALE =
            (Setting.Int) new Setting.Int("phud.scale", Category.PLAYTIME_HUD, "phud_size", 100, 75, 125, 5, "%")
                    .profile().keywords("schriftgröße größe size");
    /**
     * Defaults to true with no profile() call, although the same group holds profile-marked
     * entries.
     */
    public static final Setting.Bool PH_AVOID =
            (Setting.Bool) new Setting.Bool("phud.avoid", Category.PLAYTIME_HUD, "phud_main", true)
                    .keywords("gegenstandsname actionbar überdecken ausblenden");
    /**
     * PH_GRADIENT, PH_PALETTE, PH_ANIMATE, PH_ANIM_SPEED and PH_COLOR share the group
     * "phud_colors". Nothing in these declarations links one entry's value to another's.
     */
    public static final Setting.Bool PH_GRADIENT =
            (Setting.Bool) new Setting.Bool("phud.gradient", Category.PLAYTIME_HUD, "phud_colors", true)
                    .profile().keywords("farbverlauf gradient bunt");
    /**
     * The Setting receives the key "phud.colors", not the field name. Renaming the field leaves
     * the key unchanged, while editing the key string gives the Setting a different identifier.
     */
    public static final Setting.Choice<Opt.GradientStyle> PH_PALETTE =
            (Setting.Choice) new Setting.Choice<>("phud.colors", Category.PLAYTIME_HUD, "phud_colors", Opt.GradientStyle.class, Opt.GradientStyle.VIOLET)
                    .profile().keywords("farben verlauf rainbow regenbogen");
    /**
     * Its key "phud.flow" differs from the field name, and it defaults to false.
     */
    public static final Setting.Bool PH_ANIMATE =
            (Setting.Bool) new Setting.Bool("phud.flow", Category.PLAYTIME_HUD, "phud_colors", false)
                    .profile().keywords("rainbow animation bewegung");
    /**
     * 10..300 in steps of 10 gives 30 positions, with the default 100 = 10 + 9*10. ANIM_SPEED uses
     * steps of 25, so a value such as 110 fits this grid but not that one.
     */
    public static final Setting.Int PH_ANIM_SPEED =
            (Setting.Int) new Setting.Int("phud.animSpeed", Category.PLAYTIME_HUD, "phud_colors", 100, 10, 300, 10, "%")
                    .profile().keywords("geschwindigkeit animation speed");
    /**
     * The literal has six hex digits, so the int's top byte is zero. PH_COLOR and C_NOTIFY_TEXT
     * both default to 0xFFFFFF but are separate settings.
     */
    public static final Setting.Color PH_COLOR =
            (Setting.Color) new Setting.Color("phud.color", Category.PLAYTIME_HUD, "phud_colors", 0xFFFFFF)
                    .profile().keywords("textfarbe einfarbig");

    /**
     * The key "phud.box" differs from the field name. This entry and the three below share the
     * group "phud_bg".
     */
    public static final Setting.Bool PH_BACKGROUND =
            (Setting.Bool) new Setting.Bool("phud.box", Category.PLAYTIME_HUD, "phud_bg", false)
                    .profile().keywords("hintergrund box");
    /**
     * 0..255 in steps of 5 reaches 255 exactly because 255 = 51*5, giving 52 positions. That range
     * is the range of an unsigned byte, and the empty suffix shows the bare number.
     */
    public static final Setting.Int PH_BG_OPACITY =
            (Setting.Int) new Setting.Int("phud.bgOpacity", Category.PLAYTIME_HUD, "phud_bg", 150, 0, 255, 5, "")
                    .profile().keywords("transparenz deckkraft");
    /**
     * The key "phud.outline" does not follow the field name.
     */
    public static final Setting.Bool PH_BORDER =
            (Setting.Bool) new Setting.Bool("phud.outline", Category.PLAYTIME_HUD, "phud_bg", false)
                    .profile().keywords("rand rahmen border");
    /**
     * The key "phud.halo" does not follow the field name.
     */
    public static final Setting.Bool PH_GLOW =
            (Setting.Bool) new Setting.Bool("phud.halo", Category.PLAYTIME_HUD, "phud_bg", false)
                    .profile().keywords("leuchten glow");

    // ---- HUD general ----
    public static final Setting.Bool HUD_HIDE_DEBUG =
            (Setting.Bool) new Setting.Bool("hud.hideDebug", Category.PLAYTIME_HUD, "phud_main", true)
                    .keywords("f3 debug");

    // ---- Minimap ----
    public static final Setting.Choice<Opt.MenuMapSize> MENU_MAP_SIZE =
            (Setting.Choice) new Setting.Choice<>("menu.mapSize", Category.MAP, "map_menu", Opt.MenuMapSize.class, Opt.MenuMapSize.MEDIUM)
                    .hide().keywords("weltkarte menü rechts breite größe");
    /**
     * Marked with feature(), like the other top-level on/off switches here.
     */
    public static final Setting.Bool MM_ENABLED =
            (Setting.Bool) new Setting.Bool("minimap.enabled", Category.MAP, "map_main", true).feature()
                    .keywords("minimap karte map");
    public static final Setting.Choice<Opt.MinimapShape> MM_SHAPE =
            (Setting.Choice) new Setting.Choice<>("minimap.shape", Category.MAP, "map_main", Opt.MinimapShape.class, Opt.MinimapShape.ROUND)
                    .profile().keywords("rund eckig quadratisch form");
    /**
     * 48..128 in steps of 8 gives 11 positions, with the default 80 = 48 + 4*8. The suffix " px"
     * has a leading space.
     */
    public static final Setting.Int MM_SIZE =
            (Setting.Int) new Setting.Int("minimap.size", Category.MAP, "map_main", 80, 48, 128, 8, " px")
                    .profile().keywords("größe minimap size");
    /**
     * Has no profile() call, unlike MM_SHAPE and MM_SIZE in the same "map_main" group.
     */
    public static final Setting.Choice<Opt.MapZoom> MM_ZOOM =
            (Setting.Choice) new Setting.Choice<>("minimap.zoom", Category.MAP, "map_main", Opt.MapZoom.class, Opt.MapZoom.NORMAL)
                    .keywords("zoom nah fern");
    /**
     * The default equals the upper bound of 100, and the lower bound of 30 stops it going further
     * down. 30..100 in steps of 5 gives 15 positions.
     */
    public static final Setting.Int MM_OPACITY =
            (Setting.Int) new Setting.Int("minimap.opacity", Category.MAP, "map_look", 100, 30, 100, 5, "%")
                    .profile().keywords("transparenz deckkraft");

    /**
     * MM_DIRECTION, MM_NORTH and MM_COORDS share the group "map_look" with MM_OPACITY but skip
     * profile().
     */
    public static final Setting.Bool MM_DIRECTION =
            (Setting.Bool) new Setting.Bool("minimap.direction", Category.MAP, "map_look", true)
                    .keywords("blickrichtung pfeil");
    public static final Setting.Bool MM_NORTH =
            (Setting.Bool) new Setting.Bool("minimap.north", Category.MAP, "map_look", true)
                    .keywords("norden kompass");
    public static final Setting.Bool MM_COORDS =
            (Setting.Bool) new Setting.Bool("minimap.coords", Category.MAP, "map_look", true)
                    .keywords("koordinaten xyz");

    // ---- Design / colors ----
    public static final Setting.Color C_ACCENT_DAY =
            (Setting.Color) new Setting.Color("color.accentDay", Category.DESIGN, "hud_colors", 0xFFC73A)
                    .profile().keywords("tag sonne akzent day");
    /**
     * The accent and warning colours use category DESIGN and group "hud_colors". The notification
     * colours further down use category ALERTS instead.
     */
    public static final Setting.Color C_ACCENT_NIGHT =
            (Setting.Color) new Setting.Color("color.accentNight", Category.DESIGN, "hud_colors", 0x7A8CFF)
                    .profile().keywords("nacht mond akzent night");
    /**
     * Has the same default 0xFF6B6B as UI_WARNING but a separate key, so changing one leaves the
     * other as it was.
     */
    public static final Setting.Color C_WARNING =
            (Setting.Color) new Setting.Color("color.warning", Category.DESIGN, "hud_colors", 0xFF6B6B)
                    .profile().keywords("warnung warning");

    /**
     * The nineteen UI_ entries from here to UI_DROPDOWN all share category DESIGN and group
     * "menu_colors", and each calls profile() and then keywords().
     */
    public static final Setting.Color UI_SELECTED =
            (Setting.Color) new Setting.Color("ui.selected", Category.DESIGN, "menu_colors", 0x4F5BFF)
                    .profile().keywords("ausgewählt selected");
    public static final Setting.Color UI_BG =
            (Setting.Color) new Setting.Color("ui.background", Category.DESIGN, "menu_colors", 0x0C0E19)
                    .profile().keywords("menü hintergrund");
    public static final Setting.Color UI_HEADER =
            (Setting.Color) new Setting.Color("ui.header", Category.DESIGN, "menu_colors", 0x12152A)
                    .profile().keywords("kopfzeile header");
    public static final Setting.Color UI_SIDEBAR =
            (Setting.Color) new Setting.Color("ui.sidebar", Category.DESIGN, "menu_colors", 0x0E1020)
                    .profile().keywords("seitenleiste sidebar");
    public static final Setting.Color UI_TEXT =
            (Setting.Color) new Setting.Color("ui.text", Category.DESIGN, "menu_colors", 0xEEF1FA)
                    .profile().keywords("text");
    public static final Setting.Color UI_HEADING =
            (Setting.Color) new Setting.Color("ui.heading", Category.DESIGN, "menu_colors", 0x67E8F9)
                    .profile().keywords("überschrift heading");
    public static final Setting.Color UI_SUBTITLE =
            (Setting.Color) new Setting.Color("ui.subtitle", Category.DESIGN, "menu_colors", 0x8C93B5)
                    .profile().keywords("untertitel beschreibung subtitle");
    public static final Setting.Color UI_BUTTON =
            (Setting.Color) new Setting.Color("ui.button", Category.DESIGN, "menu_colors", 0x1B1F35)
                    .profile().keywords("schaltfläche button");
    public static final Setting.Color UI_HOVER =
            (Setting.Color) new Setting.Color("ui.hover", Category.DESIGN, "menu_colors", 0x2A3152)
                    .profile().keywords("darüberfahren hover maus");
    /**
     * The word "rahmen" also appears in PH_BORDER's keywords, so keyword strings are not unique
     * across entries.
     */
    public static final Setting.Color UI_BORDER =
            (Setting.Color) new Setting.Color("ui.border", Category.DESIGN, "menu_colors", 0x262B48)
                    .profile().keywords("rahmen");
    public static final Setting.Color UI_PROGRESS =
            (Setting.Color) new Setting.Color("ui.progress", Category.DESIGN, "menu_colors", 0x9B5CFF)
                    .profile().keywords("fortschritt balken progress");
    public static final Setting.Color UI_SLIDER =
            (Setting.Color) new Setting.Color("ui.slider", Category.DESIGN, "menu_colors", 0x22D3EE)
                    .profile().keywords("schieberegler slider");
    public static final Setting.Color UI_ICON =
            (Setting.Color) new Setting.Color("ui.icon", Category.DESIGN, "menu_colors", 0xA9B3D6)
                    .profile().keywords("symbole icon");
    public static final Setting.Color UI_WARNING =
            (Setting.Color) new Setting.Color("ui.warning", Category.DESIGN, "menu_colors", 0xFF6B6B)
                    .profile().keywords("warnung warning fehler");
    public static final Setting.Color UI_SUCCESS =
            (Setting.Color) new Setting.Color("ui.success", Category.DESIGN, "menu_colors", 0x43D17A)
                    .profile().keywords("erfolg success");
    public static final Setting.Color UI_DISABLED =
            (Setting.Color) new Setting.Color("ui.disabled", Category.DESIGN, "menu_colors", 0x343A55)
                    .profile().keywords("deaktiviert disabled");
    public static final Setting.Color UI_SEPARATOR =
            (Setting.Color) new Setting.Color("ui.separator", Category.DESIGN, "menu_colors", 0x1D2138)
                    .profile().keywords("trennlinie separator");
    public static final Setting.Color UI_INPUT =
            (Setting.Color) new Setting.Color("ui.input", Category.DESIGN, "menu_colors", 0x080913)
                    .profile().keywords("eingabefeld input");
    public static final Setting.Color UI_DROPDOWN =
            (Setting.Color) new Setting.Color("ui.dropdown", Category.DESIGN, "menu_colors", 0x14172B)
                    .profile().keywords("dropdown auswahl liste");

    // ---- Notifications & sounds ----
    public static final Setting.Bool NOTIFY =
            (Setting.Bool) new Setting.Bool("notify.enabled", Category.ALERTS, "notify_general", true).feature()
                    .keywords("benachrichtigung meldung notification");
    /**
     * SOUNDS, SOUND_VOLUME and NOTIFY_SOUND are three separate keys. Changing one value does not
     * set the others.
     */
    public static final Setting.Bool SOUNDS =
            (Setting.Bool) new Setting.Bool("sound.enabled", Category.ALERTS, "notify_general", true).feature()
                    .keywords("ton sound audio");
    /**
     * 0..100 in steps of 5 gives 21 positions, with the default 70.
     */
    public static final Setting.Int SOUND_VOLUME =
            (Setting.Int) new Setting.Int("sound.volume", Category.ALERTS, "notify_general", 70, 0, 100, 5, "%")
                    .keywords("lautstärke volume");

    /**
     * The four "notify_events" entries call keywords() straight on the constructor, with no
     * feature() or profile() call.
     */
    public static final Setting.Bool NOTIFY_DAY =
            (Setting.Bool) new Setting.Bool("notify.dayStart", Category.ALERTS, "notify_events", true).keywords("tag meldung");
    public static final Setting.Bool NOTIFY_NIGHT =
            (Setting.Bool) new Setting.Bool("notify.nightStart", Category.ALERTS, "notify_events", true).keywords("nacht meldung");
    /**
     * Defaults to false, unlike the other three entries in "notify_events".
     */
    public static final Setting.Bool NOTIFY_SOON =
            (Setting.Bool) new Setting.Bool("notify.soon", Category.ALERTS, "notify_events", false).keywords("bald meldung warnung");
    public static final Setting.Bool NOTIFY_SYSTEM =
            (Setting.Bool) new Setting.Bool("notify.system", Category.ALERTS, "notify_events", true).keywords("system meldung");

    /**
     * SOUND_SUNRISE, SOUND_SUNSET and SOUND_WARNING share the enum Opt.SoundChoice but default to
     * three different constants: CHIME, BELL and PLING.
     */
    public static final Setting.Choice<Opt.SoundChoice> SOUND_SUNRISE =
            (Setting.Choice) new Setting.Choice<>("sound.sunrise", Category.ALERTS, "sound_events", Opt.SoundChoice.class, Opt.SoundChoice.CHIME)
                    .keywords("sonnenaufgang sound");
    public static final Setting.Choice<Opt.SoundChoice> SOUND_SUNSET =
            (Setting.Choice) new Setting.Choice<>("sound.sunset", Category.ALERTS, "sound_events", Opt.SoundChoice.class, Opt.SoundChoice.BELL)
                    .keywords("sonnenuntergang sound");
    public static final Setting.Choice<Opt.SoundChoice> SOUND_WARNING =
            (Setting.Choice) new Setting.Choice<>("sound.warning", Category.ALERTS, "sound_events", Opt.SoundChoice.class, Opt.SoundChoice.PLING)
                    .keywords("warnung sound");
    /**
     * A plain Bool among the Choice entries of "sound_events".
     */
    public static final Setting.Bool SOUND_MENU =
            (Setting.Bool) new Setting.Bool("sound.menu", Category.ALERTS, "sound_events", true).keywords("klick menü sound");

    /**
     * Calls profile() but not keywords(), like NOTIFY_STYLE and the two notification colours. The
     * result is still cast back as with the keyword chains.
     */
    public static final Setting.Choice<Opt.NotifyPosition> NOTIFY_POSITION =
            (Setting.Choice) new Setting.Choice<>("notify.position", Category.ALERTS, "notify_style", Opt.NotifyPosition.class, Opt.NotifyPosition.TOP_CENTER)
                    .profile();

    // ---- Notification style ----
    public static final Setting.Int NOTIFY_DURATION =
            new Setting.Int("notify.duration", Category.ALERTS, "notify_style", 4, 1, 15, 1, " s");
    public static final Setting.Choice<Opt.NotifyStyle> NOTIFY_STYLE =
            (Setting.Choice) new Setting.Choice<>("notify.style", Category.ALERTS, "notify_style", Opt.NotifyStyle.class, Opt.NotifyStyle.CARD)
                    .profile();
    /**
     * Like NOTIFY_DURATION above, this entry has no chained call and therefore no cast. 1..6 gives
     * six values with the default 3, and NOTIFY_DURATION's 1..15 gives fifteen values with the
     * default 4.
     */
    public static final Setting.Int NOTIFY_MAX =
            new Setting.Int("notify.max", Category.ALERTS, "notify_style", 3, 1, 6, 1, "");
    /**
     * Built without a chain, so it is neither profile-marked nor given keywords.
     */
    public static final Setting.Bool NOTIFY_SOUND =
            new Setting.Bool("notify.sound", Category.ALERTS, "notify_style", true);
    /**
     * Unlike the DESIGN colours, the notification colours sit in category ALERTS under group
     * "notify_style".
     */
    public static final Setting.Color C_NOTIFY_BG =
            (Setting.Color) new Setting.Color("color.notifyBg", Category.ALERTS, "notify_style", 0x171A22)
                    .profile();
    public static final Setting.Color C_NOTIFY_TEXT =
            (Setting.Color) new Setting.Color("color.notifyText", Category.ALERTS, "notify_style", 0xFFFFFF)
                    .profile();

    // ---- Appearance: menu style ----
    public static final Setting.Choice<Opt.MenuStyle> MENU_STYLE =
            (Setting.Choice) new Setting.Choice<>("menu.style", Category.STYLE, "menu", Opt.MenuStyle.class, Opt.MenuStyle.RAVEN)
                    .keywords("stil design raven minecraft vanilla modern aussehen look knöpfe dunkel");
    /**
     * Same 75..125 range and step of 5 as PH_SCALE, but a separate key under category STYLE.
     */
    public static final Setting.Int MENU_SCALE =
            (Setting.Int) new Setting.Int("menu.scale", Category.STYLE, "menu", 100, 75, 125, 5, "%")
                    .profile().keywords("menügröße menu size schrift");
    public static final Setting.Choice<Opt.Density> MENU_DENSITY =
            (Setting.Choice) new Setting.Choice<>("menu.density", Category.STYLE, "menu", Opt.Density.class, Opt.Density.NORMAL)
                    .profile().keywords("kompakt großzügig abstand layout");
    /**
     * Unlike most "menu" entries, it has no profile() call.
     */
    public static final Setting.Choice<Opt.SidebarMode> MENU_SIDEBAR =
            (Setting.Choice) new Setting.Choice<>("menu.sidebar", Category.STYLE, "menu", Opt.SidebarMode.class, Opt.SidebarMode.AUTO)
                    .keywords("seitenleiste navigation namen symbole sidebar leiste");
    public static final Setting.Choice<Opt.FrameStyle> MENU_FRAME =
            (Setting.Choice) new Setting.Choice<>("menu.frame", Category.STYLE, "menu", Opt.FrameStyle.class, Opt.FrameStyle.ROUNDED)
                    .profile().keywords("rahmenstil ecken frame rounded");
    /**
     * 80..255 in steps of 5 gives 36 positions, and 255 = 80 + 35*5 keeps the top reachable. The
     * default 245 is 80 + 33*5. The floor of 80, against 0 for PH_BG_OPACITY, keeps the value from
     * reaching zero.
     */
    public static final Setting.Int MENU_OPACITY =
            (Setting.Int) new Setting.Int("menu.opacity", Category.STYLE, "menu", 245, 80, 255, 5, "")
                    .profile().keywords("transparenz menü opacity");
    public static final Setting.Bool MENU_SHADOW =
            (Setting.Bool) new Setting.Bool("menu.shadow", Category.STYLE, "menu", true)
                    .profile().keywords("schatten shadow");
    /**
     * The only entry that calls both profile() and feature(), in that order. Each call must return
     * an object that is a Setting.Bool, or the cast throws and S fails to initialize.
     */
    public static final Setting.Bool ANIMATIONS =
            (Setting.Bool) new Setting.Bool("menu.animations", Category.STYLE, "menu", true)
                    .profile().feature().keywords("animation übergänge");
    /**
     * 25..300 in steps of 25 gives 12 positions, with the default 100 = 25 + 3*25.
     */
    public static final Setting.Int ANIM_SPEED =
            (Setting.Int) new Setting.Int("menu.animSpeed", Category.STYLE, "menu", 100, 25, 300, 25, "%")
                    .profile().keywords("animation geschwindigkeit speed");

    // ---- Accessibility ----
    public static final Setting.Bool LARGE_TEXT =
            (Setting.Bool) new Setting.Bool("acc.largeText", Category.ACCESSIBILITY, "acc", false).keywords("größer text schrift large");
    public static final Setting.Bool HIGH_CONTRAST =
            (Setting.Bool) new Setting.Bool("acc.highContrast", Category.ACCESSIBILITY, "acc", false).keywords("kontrast contrast");
    public static final Setting.Bool BIG_BUTTONS =
            (Setting.Bool) new Setting.Bool("acc.bigButtons", Category.ACCESSIBILITY, "acc", false).keywords("große schaltflächen buttons");
    public static final Setting.Bool REDUCED_MOTION =
            (Setting.Bool) new Setting.Bool("acc.reducedMotion", Category.ACCESSIBILITY, "acc", false).keywords("animation reduziert motion");
    /**
     * STATUS_TEXT and FOCUS_OUTLINE default to true, while the four accessibility entries above
     * them default to false.
     */
    public static final Setting.Bool STATUS_TEXT =
            (Setting.Bool) new Setting.Bool("acc.statusText", Category.ACCESSIBILITY, "acc", true).keywords("an aus text status");
    public static final Setting.Bool FOCUS_OUTLINE =
            (Setting.Bool) new Setting.Bool("acc.focusOutline", Category.ACCESSIBILITY, "acc", true).keywords("fokus tastatur keyboard");

    // ---- Advanced ----
    public static final Setting.Bool CLOCK_24H =
            (Setting.Bool) new Setting.Bool("adv.clock24h", Category.ADVANCED, "adv_time", true).keywords("uhrzeit 12 24 stunden clock");
    /**
     * Defaults to UP and, like the other ADVANCED entries, has no profile() call.
     */
    public static final Setting.Choice<Opt.Rounding> ROUNDING =
            (Setting.Choice) new Setting.Choice<>("adv.rounding", Category.ADVANCED, "adv_time", Opt.Rounding.class, Opt.Rounding.UP)
                    .keywords("runden rounding");

    public static final Setting.Choice<Opt.SaveMode> SAVE_MODE =
            (Setting.Choice) new Setting.Choice<>("adv.saveMode", Category.ADVANCED, "adv_menu", Opt.SaveMode.class, Opt.SaveMode.ASK)
                    .keywords("speichern automatisch save");
    public static final Setting.Choice<Opt.StartView> START_VIEW =
            (Setting.Choice) new Setting.Choice<>("adv.startView", Category.ADVANCED, "adv_menu", Opt.StartView.class, Opt.StartView.OVERVIEW)
                    .keywords("start ansicht");
    public static final Setting.Bool DETAILED_OVERVIEW =
            (Setting.Bool) new Setting.Bool("adv.detailedOverview", Category.ADVANCED, "adv_menu", true).keywords("details ticks übersicht");

    /**
     * Marked with feature() and placed in group "general" under category ADVANCED, together with
     * COMMAND.
     */
    public static final Setting.Bool MENU_KEY =
            (Setting.Bool) new Setting.Bool("general.menuKey", Category.ADVANCED, "general", true).feature()
                    .keywords("taste j key menü");
    public static final Setting.Bool COMMAND =
            (Setting.Bool) new Setting.Bool("general.command", Category.ADVANCED, "general", true).feature()
                    .keywords("befehl command chat");
    /**
     * Shares the group "general" with MENU_KEY and COMMAND but has no feature() call.
     */
    public static final Setting.Bool KEY_CONFLICT_WARN =
            (Setting.Bool) new Setting.Bool("general.conflictWarn", Category.ADVANCED, "general", true).keywords("tastenkonflikt conflict");

    public static final Setting.Choice<Opt.HudUpdate> HUD_UPDATE =
            (Setting.Choice) new Setting.Choice<>("perf.hudUpdate", Category.ADVANCED, "perf", Opt.HudUpdate.class, Opt.HudUpdate.EVERY_TICK)
                    .keywords("leistung performance aktualisierung");
    /**
     * Shares the group "perf" with HUD_UPDATE, whose default is EVERY_TICK.
     */
    public static final Setting.Bool SMOOTH_PROGRESS =
            (Setting.Bool) new Setting.Bool("perf.smoothProgress", Category.ADVANCED, "perf", true).keywords("weich balken smooth");

    /**
     * Like NIGHT_END and COUNTDOWN's "enabled", this key has no dotted prefix. The range is
     * 0..23999 in steps of 1, with the default 12542.
     */
    public static final Setting.Int NIGHT_START =
            (Setting.Int) new Setting.Int("nightStartTick", Category.ADVANCED, "ticks", 12542, 0, 23999, 1, "")
                    .keywords("tick nacht beginn night start");
    /**
     * The range 1..24000 is shifted by one from NIGHT_START's 0..23999. Neither declaration
     * requires the start to be below the end, though the defaults are ordered that way and span
     * 23460 - 12542 = 10918 ticks.
     */
    public static final Setting.Int NIGHT_END =
            (Setting.Int) new Setting.Int("nightEndTick", Category.ADVANCED, "ticks", 23460, 1, 24000, 1, "")
                    .keywords("tick nacht ende night end");
}
