package com.welrino.gui;

import com.welrino.ModVersion;
import com.welrino.config.Category;
import com.welrino.config.Opt;
import com.welrino.config.S;
import com.welrino.content.ContentFile;
import com.welrino.content.TutorialContent;
import com.welrino.hud.CountdownHud;
import com.welrino.hud.PlaytimeHud;
import com.welrino.logic.CountdownState;
import com.welrino.logic.Playtime;
import com.welrino.logic.Sounds;
import com.welrino.map.MapScanner;
import com.welrino.map.MinimapHud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.world.entity.Entity;

/**
 * The tutorial tab: a replay button for the guided tour, the bundled steps shown one at a time
 * (back/next) on a card with a live illustration, and a table of contents with a button per step.
 */
public final class TutorialPage {
    /** The step on screen (an index into {@link #steps()}, clamped to the current list). */
    private static int step;
    /** On the next build, jump to the first new step. */
    private static boolean jumpToNew = true;
    /** The map step's button was used. */
    private static boolean triedMap;
    /** The tutorial was not finished when the page was built, so its last page offers the finish. */
    private static boolean finishing;

    private TutorialPage() {
    }

    /** Read live from the bundled content. */
    static List<TutorialContent.Step> steps() {
        return TutorialContent.bundled().steps();
    }

    public static int step() {
        return step;
    }

    public static void setStep(int index) {
        // Clamps to 0..size-1; with an empty step list this yields 0, which build() avoids by
        // returning early.
        step = Math.max(0, Math.min(steps().size() - 1, index));
    }

    /** Makes the next build re-aim at the first new step. */
    public static void resetJump() {
        jumpToNew = true;
    }

    /** A keybind's name - embedded in step texts via {@code {key:...}} instead of typed out, so
     *  a rebound key can never leave the tutorial lying. */
    static String key(KeyMapping mapping) {
        // An unbound or missing mapping shows a "no key" label instead of an empty name.
        return mapping == null || mapping.isUnbound() ? I18n.get("dnc.map.key_none") : DayNightKeys.keyName(mapping);
    }

    /** The texts' placeholder vocabulary: {@code {key:<action>}}, {@code {cat:<category>}}
     *  (current language) and {@code {version}}; null for unknown names. */
    public static String placeholder(String name) {
        // Returning null for an unknown name leaves the handling of that placeholder to
        // TutorialContent.fill.
        return switch (name) {
            case "key:menu" -> key(DayNightKeys.MENU);
            case "key:minimap" -> key(DayNightKeys.MINIMAP);
            case "version" -> ModVersion.fullLabel();
            case "cat:map" -> I18n.get(Category.MAP.labelKey());
            case "cat:news" -> I18n.get(Category.NEWS.labelKey());
            case "cat:announcements" -> I18n.get(Category.ANNOUNCEMENTS.labelKey());
            case "cat:tutorial" -> I18n.get(Category.TUTORIAL.labelKey());
            default -> null;
        };
    }

    public static String fill(String text) {
        return TutorialContent.fill(text, TutorialPage::placeholder);
    }

    public static void build(MainScreen screen, List<Row> rows) {
        List<TutorialContent.Step> steps = steps();
        if (steps.isEmpty()) {
            return;
        }
        // The jump happens once per resetJump(), so later rebuilds keep the step the player chose.
        if (jumpToNew) {
            jumpToNew = false;
            List<TutorialContent.Step> fresh = Tutorial.newSteps();
            if (!fresh.isEmpty()) {
                // indexOf gives -1 if the new step is not in this list; the setStep call below
                // clamps that to 0.
                step = steps.indexOf(fresh.get(0));
            }
        }
        // Re-clamps the index, since the bundled step list can shrink between builds.
        setStep(step);
        finishing = !Tutorial.done();
        // Replay of the guided tour.
        rows.add(new Row.Action("dnc.tour.replay", "dnc.tour.replay_desc",
                Row.Btn.of("dnc.tour.start", () -> {
                    if (screen.minecraftForTour() != null) {
                        screen.minecraftForTour().gui.setScreen(new TourScreen());
                    }
                })));
        rows.add(new Row.Custom(w -> CARD_H, TutorialPage::paint, TutorialPage::click));
        // The table of contents, below the card. A [Show] button per step jumps to it.
        rows.add(new Row.Header("dnc.sec.tutorial_steps"));
        for (int i = 0; i < steps.size(); i++) {
            final int index = i;
            TutorialContent.Step step = steps.get(i);
            rows.add(new Row.Action(
                    () -> (index + 1) + ". " + fill(step.title(Lang.german()))
                            + (Tutorial.done() && !Tutorial.seen().contains(step.id())
                            ? "  \u2022 " + I18n.get("dnc.news.new") : ""),
                    () -> firstSentence(fill(step.text(Lang.german()))),
                    List.of(new Row.Btn(
                            () -> I18n.get(index == TutorialPage.step ? "dnc.tut.showing" : "dnc.tut.show"),
                            () -> {
                                setStep(index);
                                screen.rebuild();
                            },
                            () -> index != TutorialPage.step, index == TutorialPage.step ? 1 : 0))));
        }
    }

    /** The first sentence of a step text - enough to tell the steps apart in the table of contents. */
    static String firstSentence(String text) {
        int dot = text.indexOf(". ");
        // Requires the dot past index 0; "A. b" keeps "A.", text without ". " is returned whole.
        return dot > 0 ? text.substring(0, dot + 1) : text;
    }

    /** The illustration panel's width. */
    private static final int PIC_W = 92;
    /** The card's height. */
    private static final int CARD_H = 132;

    /**
     * Hit boxes are recorded while painting and read by click(), so a click tests the layout of
     * the last frame drawn.
     */
    private static int backX, backY, nextX, nextY, btnW;
    private static int actionX, actionY, actionW;

    private static boolean in(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private static void paint(MainScreen screen, GuiGraphicsExtractor g, int x, int y, int w, int h, int mouseX, int mouseY) {
        Font font = screen.font();
        List<TutorialContent.Step> steps = steps();
        TutorialContent.Step step = steps.get(TutorialPage.step);
        boolean german = Lang.german();
        // Showing a step marks it seen.
        if (!Tutorial.seen().contains(step.id())) {
            Tutorial.markSeen(List.of(step.id()));
        }
        // Reaching the last page finishes the tutorial by itself.
        boolean last = TutorialPage.step == steps.size() - 1;
        // Finishing marks every step id seen, so a player who jumped straight to the last page
        // sees no "new" steps afterwards.
        if (last && !Tutorial.done()) {
            Tutorial.markDone(steps.stream().map(TutorialContent.Step::id).toList());
        }
        Ui.round2(g, x, y, w, h - 2,
                Theme.flat() ? Theme.border() : Theme.withAlpha(Theme.accentC() & 0xFFFFFF, 90));
        Ui.round2(g, x + 1, y + 1, w - 2, h - 4, Theme.button());
        // picH leaves 32 pixels at the bottom for the footer with dots and buttons.
        int picX = x + 6, picY = y + 6, picH = h - 32;
        Ui.round2(g, picX, picY, PIC_W, picH, Theme.withAlpha(0x000000, 70));
        illustration(screen, g, font, step, picX, picY, PIC_W, picH, mouseX, mouseY);
        int tx = picX + PIC_W + 8, tw = x + w - 8 - tx;
        // The step position, right-aligned in the top line.
        String stepLabel = I18n.get("dnc.tut.step", TutorialPage.step + 1, steps.size());
        g.text(font, stepLabel, x + w - 8 - font.width(stepLabel), y + 6, Theme.subtitle(), Ui.sh());
        int ty = y + 6;
        // The title is cut to its first wrapped line, narrowed by the step label so the two never
        // overlap.
        Ui.boldText(g, font, NewsPage.boldWrap(font, fill(step.title(german)),
                        tw - font.width(stepLabel) - 6).get(0),
                tx, ty, Theme.flat() ? Theme.apply(0xFFFFFFFF) : Theme.heading(),
                Theme.flat() ? 0 : Theme.withAlpha(0x000000, 90));
        ty += 10 + 3;
        // On the "try" step, once the map was tried, the step's "done" text replaces the invitation.
        String bodyText = fill(step.text(german));
        if ("try".equals(step.view()) && triedMap) {
            String done = ContentFile.localized(step.block(), "done", german);
            if (!done.isEmpty()) {
                bodyText = fill(done);
            }
        }
        for (String line : Ui.wrap(font, bodyText, tw)) {
            // Stops at 34 pixels above the card bottom so the text never runs into the footer
            // starting at h - 22.
            if (ty > y + h - 34) {
                break; // no room left above the footer
            }
            g.text(font, line, tx, ty, Theme.text(), Ui.sh());
            ty += 10;
        }
        // Footer: page dots (filled up to the current step) between the page buttons.
        int ny = y + h - 22;
        // Each dot takes 9 pixels (5 wide plus gap), minus the trailing 3; e.g. 7 steps give 60
        // pixels, centered in the card.
        int n = steps.size(), dotsW = n * 9 - 3, dotsX = x + (w - dotsW) / 2;
        for (int i = 0; i < n; i++) {
            // The current dot's accent runs along the gradient by position: first step 0, last
            // step 1, a single step 0.
            int dot = i == TutorialPage.step ? Theme.accent(n == 1 ? 0f : (float) i / (n - 1))
                    : i < TutorialPage.step ? Theme.withAlpha(Theme.accentC() & 0xFFFFFF, 140)
                    : Theme.withAlpha(Theme.text() & 0xFFFFFF, 45);
            Ui.round2(g, dotsX + i * 9, ny + 6, i == TutorialPage.step ? 7 : 5, 4, dot);
        }
        // The buttons share the width left beside the dots, at most 90; e.g. w 300 with 60 for
        // dots gives 90.
        btnW = Math.min(90, (w - dotsW - 24) / 2);
        backX = x + 6;
        backY = ny;
        nextX = x + w - 6 - btnW;
        nextY = ny;
        if (TutorialPage.step > 0) {
            Ui.textButton(g, font, I18n.get("dnc.tut.back"), backX, backY, btnW, 15,
                    in(mouseX, mouseY, backX, backY, btnW, 15), false, true);
        }
        // The last page wears the finish.
        Ui.textButton(g, font, last ? I18n.get(finishing ? "dnc.tut.finish" : "dnc.tut.restart") : I18n.get("dnc.tut.next"),
                nextX, nextY, btnW, 15, in(mouseX, mouseY, nextX, nextY, btnW, 15), true, true);
    }

    private static boolean click(MainScreen screen, double mouseX, double mouseY, int button, int x, int y, int w, int h) {
        int total = steps().size();
        // Checks step > 0 because the back button is not drawn on the first page but its last hit
        // box stays stored.
        if (TutorialPage.step > 0 && in(mouseX, mouseY, backX, backY, btnW, 15)) {
            Sounds.click();
            TutorialPage.step--;
            return true;
        }
        if (in(mouseX, mouseY, nextX, nextY, btnW, 15)) {
            Sounds.click();
            if (TutorialPage.step < total - 1) {
                TutorialPage.step++;
            } else {
                // The last page's button wraps to the first step instead of stepping past the end.
                TutorialPage.step = 0; // restart from the top
            }
            return true;
        }
        // actionW is 0 unless the "try" illustration drew its button this frame.
        if (actionW > 0 && in(mouseX, mouseY, actionX, actionY, actionW, 16)) {
            Sounds.click();
            screen.mapPanel().recenter();
            triedMap = true; // the "try" step's success
            return true;
        }
        return false;
    }

    /** A bound keycap drawn 2x - so the tutorial names the key the player actually has. */
    private static void keycapBig(GuiGraphicsExtractor g, Font font, String name, int cx, int cy) {
        // The cap width at 1x, with a 16 minimum; at 2x it spans 2w, so translating by w centers
        // it on cx.
        int w = Math.max(16, font.width(name) + 10);
        g.pose().pushMatrix();
        g.pose().translate(cx - w, cy - 16); // center the 2x cap
        g.pose().scale(2f, 2f);
        Ui.keycap(g, font, name, 0, 0);
        g.pose().popMatrix();
    }

    /** Draws the step's illustration into the picture panel, from the live features it talks about. */
    static void illustration(MainScreen screen, GuiGraphicsExtractor g, Font font, TutorialContent.Step step, int x, int y, int w, int h, int mouseX, int mouseY) {
        int centerX = x + w / 2, centerY = y + h / 2;
        // Reset each frame; only the "try" view sets it again, so other pages have no live action
        // button.
        actionW = 0; // drawing the NEXT card must not inherit the previous page's button hit-test
        String view = step.view();
        // "key:..." views show that key as a big keycap with a caption.
        if (view.startsWith("key:")) {
            // The view name itself is the placeholder, so a "key:menu" view shows the currently
            // bound menu key.
            keycapBig(g, font, fill("{" + view + "}"), centerX, centerY - 6);
            g.centeredText(font, Ui.ellipsize(font, I18n.get("dnc.tut.3.caption"), w - 6), centerX, centerY + 20, Theme.subtitle());
            return;
        }
        switch (view) {
            case "logo" -> { // 2x logo + version + BETA
                g.pose().pushMatrix();
                g.pose().translate(centerX - 16, centerY - 30); // center the 2x logo
                g.pose().scale(2f, 2f);
                Ui.logo(g, 0, 0, S.C_ACCENT_DAY.argb(), S.C_ACCENT_NIGHT.argb());
                g.pose().popMatrix();
                String label = ModVersion.label();
                Ui.chip(g, font, label, centerX - (font.width(label) + 8) / 2, centerY + 6,
                        Theme.header(), Theme.withAlpha(Theme.text() & 0xFFFFFF, 70), Theme.text());
                if (ModVersion.isBeta()) {
                    Ui.betaBadge(g, font, centerX - (Ui.boldWidth(font, "BETA") + 20) / 2, centerY + 21, System.currentTimeMillis());
                }
            }
            case "hud" -> {
                String timer = CountdownState.available
                        ? CountdownHud.countdownText(CountdownState.night, CountdownState.secondsToSwitch, CountdownState.paused, true)
                        : CountdownHud.countdownText(false, 120L, false, true);
                long playtime = Playtime.inWorld()
                        ? (S.PH_SOURCE.e() == Opt.PlaytimeSource.SESSION ? Playtime.sessionSeconds() : Playtime.worldSeconds()) : 6039;
                String play = PlaytimeHud.timeText(playtime);
                String title = PlaytimeHud.labelText();
                // Scale the stack down so its widest line fits the panel.
                float scale = Math.min(1f, (w - 8f) / Math.max(1,
                        Math.max(PlaytimeHud.width(font, title, play), PlaytimeHud.width(font, "", timer))));
                // A gradient panel stands in for the world, so the light text has contrast.
                Ui.round2Gradient(g, x + 2, y + 2, w - 4, h - 4, Theme.apply(0xFF4F7FB8), Theme.apply(0xFF3F6B2E));
                PlaytimeHud.drawStack(g, font, centerX, centerY + 14, timer, CountdownState.warningActive(),
                        title, play, scale, Theme.alpha, System.currentTimeMillis());
            }
            case "minimap" -> {
                Minecraft mc = Minecraft.getInstance();
                Entity cam = mc.getCameraEntity() != null ? mc.getCameraEntity() : mc.player;
                int size = S.MM_SIZE.i();
                // Shrinks the minimap to fit the panel with 6 pixels on each side, never enlarges
                // it; e.g. size 128 in a 92-wide panel gives 80/128.
                float scale = Math.min(1f, Math.min(w - 12f, h - 12f) / size);
                g.pose().pushMatrix();
                // The translate uses the scaled size, so the minimap stays centered at any scale.
                g.pose().translate(centerX - size * scale / 2f, centerY - size * scale / 2f);
                g.pose().scale(scale, scale);
                MinimapHud.draw(g, font, 0, 0, MapScanner.data(),
                        cam == null ? 0 : cam.getX(), cam == null ? 0 : cam.getZ(),
                        cam == null ? 180f : cam.getYRot(), cam == null ? 64 : cam.getBlockY(),
                        System.currentTimeMillis(), false);
                g.pose().popMatrix();
            }
            case "menu" -> {
                // The real key is drawn as a keycap; below it a miniature of the menu -
                // sidebar with icons, text lines and a map preview.
                String name = key(DayNightKeys.MENU);
                Ui.keycap(g, font, name, centerX - Math.max(16, font.width(name) + 10) / 2, y + 6);
                int sx = x + 6, sy = y + 28, sw = w - 12, sh = h - 34;
                Ui.round2(g, sx, sy, sw, sh, Theme.border());
                Ui.round2(g, sx + 1, sy + 1, sw - 2, sh - 2, Theme.panel());
                g.fill(sx + 1, sy + 1, sx + 9, sy + sh - 1, Theme.sidebar());
                for (int i = 0; i < 4; i++) {
                    g.fill(sx + 3, sy + 4 + i * 7, sx + 7, sy + 8 + i * 7,
                            i == 1 ? Theme.apply(0xFFFF3B47) : Theme.accentC());
                }
                // Text lines, then the map preview with the player arrow.
                int bw = sw * 2 / 5;
                for (int i = 0; i < 4; i++) {
                    g.fill(sx + 12, sy + 5 + i * 8, sx + sw - bw - 4, sy + 9 + i * 8,
                            Theme.withAlpha(Theme.text() & 0xFFFFFF, 60));
                }
                Ui.round2Gradient(g, sx + sw - bw - 1, sy + 2, bw - 1, sh - 4, Theme.apply(0xFF3F7A3A), Theme.apply(0xFF2B4E8A));
                MinimapHud.arrow(g, sx + sw - bw / 2 - 1, sy + sh / 2, 200f);
            }
            case "news" -> {
                // A miniature news card: NEW chip, text lines and an alert badge.
                int cw = w - 12, cx = x + 6, cy = centerY - 22;
                Ui.round2(g, cx, cy, cw, 40, Theme.withAlpha(0xFFFFFF, 26));
                Ui.round2(g, cx + 1, cy + 1, cw - 2, 38, Theme.button());
                Ui.chip(g, font, I18n.get("dnc.news.new"), cx + 4, cy + 4, Theme.apply(0xFFFF3B47), Theme.apply(0xFFFF8A94), Theme.apply(0xFFFFFFFF));
                g.fill(cx + 5, cy + 21, cx + cw - 8, cy + 23, Theme.withAlpha(Theme.text() & 0xFFFFFF, 160));
                g.fill(cx + 5, cy + 27, cx + cw - 20, cy + 28, Theme.withAlpha(Theme.text() & 0xFFFFFF, 90));
                g.fill(cx + 5, cy + 31, cx + cw - 30, cy + 32, Theme.withAlpha(Theme.text() & 0xFFFFFF, 90));
                Ui.alertBadge(g, cx + cw - 3, cy + 2, 5);
            }
            case "announcements" -> {
                // A category icon, scaled up 4x.
                g.pose().pushMatrix();
                g.pose().translate(centerX - 22, centerY - 26);
                g.pose().scale(4f, 4f);
                Ui.categoryIcon(g, 18, 0, 0, Theme.icon(), Theme.accentC());
                g.pose().popMatrix();
                g.centeredText(font, Ui.ellipsize(font, I18n.get("dnc.cat.announcements"), w - 6), centerX, centerY + 22, Theme.subtitle());
            }
            case "settings" -> {
                String open = key(DayNightKeys.MENU);
                Ui.keycap(g, font, open, centerX - Math.max(16, font.width(open) + 10) / 2, y + 10);
                g.centeredText(font, "\u2193", centerX, y + 31, Theme.subtitle());
                Ui.round2(g, centerX - 10, y + 42, 20, 18, Theme.selected());
                Ui.categoryIcon(g, 15, centerX - 5, y + 46, Theme.icon(), Theme.accentC());
                g.centeredText(font, Ui.ellipsize(font, I18n.get("dnc.cat.map.short"), w - 6), centerX, y + 66, Theme.subtitle());
            }
            case "try" -> {
                // The actionable illustration: the button recenters the map, and a check mark
                // appears once it was used.
                actionW = w - 12;
                actionX = x + 6;
                actionY = centerY - 8;
                Ui.textButton(g, font, I18n.get("dnc.tut.5.button"), actionX, actionY, actionW, 16,
                        in(mouseX, mouseY, actionX, actionY, actionW, 16), true, true);
                if (triedMap) {
                    g.centeredText(font, "\u2714", centerX, actionY + 22, Theme.success());
                }
            }
            case "finish" -> {
                // A check mark on a disc.
                MinimapHud.disc(g, centerX, centerY - 4, 14, Theme.withAlpha(Theme.success() & 0xFFFFFF, 200));
                // Pixel offsets for the check mark's short and long stroke, relative to the disc
                // center.
                int[][] dots = {{-6, 0}, {-5, 1}, {-4, 2}, {-3, 3}, {-2, 2}, {-1, 1}, {0, 0}, {1, -1}, {2, -2}, {3, -3}, {4, -4}, {5, -5}};
                for (int[] d : dots) {
                    g.fill(centerX + d[0], centerY - 4 + d[1], centerX + d[0] + 2, centerY - 4 + d[1] + 3, Theme.apply(0xFFFFFFFF));
                }
            }
            default -> Ui.logo(g, centerX - 8, centerY - 8, S.C_ACCENT_DAY.argb(), S.C_ACCENT_NIGHT.argb());
        }
    }

    /** Every step id in the current bundle order. */
    public static List<String> ids() {
        // Returns a new mutable copy, so callers can change it without touching the bundled list.
        return new ArrayList<>(TutorialContent.bundled().ids());
    }
}
