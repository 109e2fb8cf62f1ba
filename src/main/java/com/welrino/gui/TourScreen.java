package com.welrino.gui;

import com.welrino.config.S;
import com.welrino.content.TutorialContent;
import com.welrino.hud.PlaytimeHud;
import com.welrino.logic.Sounds;
import com.welrino.map.MinimapHud;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

/**
 * The full-screen guided tour overlay: the {@link TutorialContent.Step}s, shown with a spotlight cut into a
 * dimmed screen around their target (the HUD, the minimap), a highlight ring around it and a card next to it.
 */
public class TourScreen extends Screen {

    /**
     * This is filled once in the constructor; "try" steps are dropped, so indices here differ from
     * the bundled content.
     */
    private final List<TutorialContent.Step> steps = new ArrayList<>();
    private int step;

    // When the tour opened and when the current step opened (absolute millis), set on the first frame.
    private long openTime = 0L;
    private long stepTime = 0L;          // when the current step opened: the card pops in

    /** The current spotlight rect, smoothed toward the target; a negative x means "snap on the next frame". */
    private float sx = -1, sy, sw, sh;
    private int skipX, skipY, skipW;

    public TourScreen() {
        super(Component.translatable("dnc.tour.title"));
        // The "try it" steps are not part of the tour.
        for (TutorialContent.Step s : TutorialContent.bundled().steps())
            if (!s.view().equals("try")) steps.add(s);
    }

    /** The step currently shown (0-based) and the tour's step count. */
    public int step() { return step; }

    public int stepCount() { return steps.size(); }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float pt) {
        // No background: the tour paints its own dim around the spotlighted target.
    }

    // The current time; the first call marks when the tour and its first step opened.
    private long now() { long t = System.currentTimeMillis(); if (openTime == 0L) openTime = stepTime = t; return t; }

    private float anim(long since, int ms) {
        if (!Anim.enabled()) return 1f;
        // The elapsed time is scaled by the animation speed and capped at 1 before easing, so the
        // result stays in 0..1.
        return Anim.easeOut(Math.min(1f, (now() - since) * Anim.speed() / ms));
    }

    /** The target rect on screen for a step, or null (intro, or the target is not visible right now). */
    public int[] target(TutorialContent.Step s) {
        Minecraft mc = this.minecraft;
        return switch (s.view()) {
            // A null result falls back to the intro layout, with a full-screen dim and a centred
            // card.
            case "hud" -> PlaytimeHud.lastHudBounds();
            case "minimap" -> (mc != null && MinimapHud.visible(mc))
                    ? new int[] {MinimapHud.MARGIN, MinimapHud.MARGIN, S.MM_SIZE.i(), MinimapHud.bottom() - MinimapHud.MARGIN} : null;
            default -> null; // intro
        };
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        // An empty tour closes itself on the first frame, before steps.get would throw.
        if (steps.isEmpty()) { onClose(); return; }
        long nowMs = now();
        TutorialContent.Step s = steps.get(step);
        int[] tgt = target(s);
        // Fade-in since the tour opened.
        float open = anim(openTime, 350);

        // The dim alpha goes from 0 up to 150 as the tour fades in, over a near-black blue.
        int dim = Math.round(150 * open) << 24 | 0x05060C;
        if (tgt != null) {
            int pad = 4;
            float tx = tgt[0] - pad, ty = tgt[1] - pad, tw = tgt[2] + pad * 2, th = tgt[3] + pad * 2;
            // The spotlight glides toward its target; it snaps on the first frame or with animations off.
            if (sx < 0 || !Anim.enabled()) { sx = tx; sy = ty; sw = tw; sh = th; }
            else { sx = Anim.approach(sx, tx, 0.25f); sy = Anim.approach(sy, ty, 0.25f); sw = Anim.approach(sw, tw, 0.25f); sh = Anim.approach(sh, th, 0.25f); }
            // The rect is rounded once so the four dim fills and the ring share exact edges
            // without gaps or overlap.
            int cx = Math.round(sx), cy = Math.round(sy), cx2 = Math.round(sx + sw), cy2 = Math.round(sy + sh);
            // Four dim rectangles around the spotlight (the target itself stays BRIGHT).
            g.fill(0, 0, width, Math.max(0, cy), dim);
            g.fill(0, Math.min(height, cy2), width, height, dim);
            g.fill(0, cy, Math.max(0, cx), cy2, dim);
            g.fill(Math.min(width, cx2), cy, width, cy2, dim);
            // The ring breathes: a slow sine on the accent, a still ring with reduced motion or animations off.
            float pulse = Anim.enabled() && !S.REDUCED_MOTION.on() ? 0.5f + 0.5f * (float) Math.sin(nowMs / 260.0) : 1f;
            // The ring alpha stays in 150..240 while pulsing and scales with the open fade.
            int ringA = Math.round((150 + 90 * pulse) * open);
            Ui.outline(g, cx, cy, cx2 - cx, cy2 - cy, Theme.withAlpha(Theme.accentC() & 0xFFFFFF, ringA));
            Ui.outline(g, cx - 1, cy - 1, cx2 - cx + 2, cy2 - cy + 2, Theme.withAlpha(Theme.accentA() & 0xFFFFFF, Math.round(70 * pulse * open)));
        } else {
            sx = -1; // re-snap the next spotlight instead of gliding in from the old rect
            g.fill(0, 0, width, height, dim); // intro: dim the whole screen, the card stays centered
        }

        // The card beside the target (above it when the target is in the lower half, else to its right), clamped on screen.
        boolean german = Lang.german();
        String title = TutorialPage.fill(s.title(german));
        String text = TutorialPage.fill(s.text(german));
        // Step image beside the body (intro step): a fixed left column, so the text wraps beside it.
        boolean illu = tgt == null;
        // The card is narrowed to leave an 8px margin on each side on small screens.
        cardW = Math.min(illu ? 300 : 230, width - 16);
        int imgW = illu ? Math.min(96, cardW / 3) : 0;
        int textW = cardW - 16 - (illu ? imgW + 8 : 0);
        List<String> body = Ui.wrap(font, text, textW);
        List<String> head = NewsPage.boldWrap(font, title, textW);
        int tile = 22;
        // The height is the accent tile, the title and body lines at 10px each, and 26px for the
        // button row. The intro keeps at least 96px for the image.
        cardH = Math.max(illu ? 96 : 0, tile + (2 + head.size() * 10 + body.size() * 10) + 26);
        if (tgt == null) {
            cardX = (width - cardW) / 2;
            cardY = (height - cardH) / 2;
        } else if (tgt[1] > height / 2) { // target low on screen: card above it
            cardX = tgt[0] + tgt[2] / 2 - cardW / 2;
            cardY = tgt[1] - 14 - cardH;
        } else { // target high on screen: card to the right of it
            cardX = tgt[0] + tgt[2] + 14;
            cardY = tgt[1];
        }
        // The clamp runs after placement, so the card may overlap its target on cramped screens;
        // the arrow checks below then skip drawing.
        cardX = Math.max(8, Math.min(width - cardW - 8, cardX));
        cardY = Math.max(8, Math.min(height - cardH - 8, cardY));

        // Step transition: the card re-pops (fade + slide up) on every change; the card and its buttons
        // paint inside this alpha scope.
        float cardIn = anim(stepTime, 260);
        int slide = Math.round((1f - cardIn) * 10f); // enters 10px below, settles on its slot
        float oldAlpha = Theme.alpha;
        // The 0.02 floor keeps the card from vanishing completely during the first frame of a step
        // change.
        Theme.alpha = Math.max(0.02f, Math.min(open, cardIn));
        int cardDrawY = cardY + slide;
        Ui.shadow(g, cardX, cardDrawY, cardW, cardH, 1.4f);
        Ui.round2(g, cardX, cardDrawY, cardW, cardH, Theme.withAlpha(Theme.accentC() & 0xFFFFFF, 210));
        Ui.round2(g, cardX + 1, cardDrawY + 1, cardW - 2, cardH - 2, Theme.panel());
        Ui.hGradient(g, cardX + 3, cardDrawY + 1, cardW - 6, 2, Theme.accentA(), Theme.accentB());
        if (tgt != null) { // the pointer arrow: a 5-row triangle toward the target (below the card or left of it)
            int ac = Theme.withAlpha(Theme.accentC() & 0xFFFFFF, 210);
            // The arrow is drawn only when the clamped card really ended up clear of the target.
            if (cardY + cardH <= tgt[1]) { // card above the target: the arrow stands on the card's bottom edge
                int ax = Math.max(cardX + 8, Math.min(cardX + cardW - 8, tgt[0] + tgt[2] / 2));
                for (int i = 0; i < 5; i++) g.fill(ax - 5 + i, cardDrawY + cardH + i, ax + 5 - i, cardDrawY + cardH + i + 1, ac);
            } else if (cardX >= tgt[0] + tgt[2]) { // card right of the target: the arrow points left at the target
                int ay = cardDrawY + 12;
                for (int i = 0; i < 5; i++) g.fill(cardX - 1 - i, ay - 5 + i, cardX - i, ay + 5 - i, ac);
            }
        }
        int textX = cardX + 8;
        if (illu) {
            Ui.round2(g, cardX + 6, cardDrawY + 6, imgW, cardH - 12, Theme.withAlpha(0xFFFFFF, 14));
            // The -1000 coordinates keep the mouse far outside the image, so it never shows a
            // hover state.
            TutorialPage.illustration(null, g, font, s, cardX + 6, cardDrawY + 6, imgW, cardH - 12 - 18, -1000, -1000);
            textX = cardX + 6 + imgW + 8;
        }
        int hy = cardDrawY + 7;
        for (String l : head) { Ui.boldText(g, font, l, textX, hy, Theme.text(), Theme.withAlpha(0, 100)); hy += 10; }
        hy += 4;
        for (String l : body) { g.text(font, l, textX, hy, Theme.withAlpha(Theme.text() & 0xFFFFFF, 225), Ui.sh()); hy += 10; }

        // The card's bottom row: Back/Next (Done on the last step), the skip link and the step counter.
        btnW = Math.max(52, Math.max(font.width(I18n.get("dnc.tour.done")),
                Math.max(font.width(I18n.get("dnc.tut.next")), font.width(I18n.get("dnc.tut.back")))) + 12);
        int btnRowY = cardDrawY + cardH - 20;
        boolean last = step == steps.size() - 1;
        nextX = cardX + cardW - 8 - btnW;
        nextY = btnRowY;
        backX = nextX - 4 - btnW;
        backY = btnRowY;
        String skip = I18n.get("dnc.tour.skip");
        skipW = font.width(skip) + 8;
        // On the intro the skip link is centred under the image column.
        skipX = illu ? cardX + 6 + (imgW - skipW) / 2 : cardX + 4;
        skipY = btnRowY;
        boolean hovNext = in(mx, my, nextX, nextY, btnW, 14);
        boolean hovBack = in(mx, my, backX, backY, btnW, 14);
        boolean hovSkip = in(mx, my, skipX, skipY, skipW, 14);
        Ui.textButton(g, font, I18n.get(last ? "dnc.tour.done" : "dnc.tut.next"), nextX, nextY, btnW, 14, hovNext, true, true);
        Ui.textButton(g, font, I18n.get("dnc.tut.back"), backX, backY, btnW, 14, hovBack, false, step > 0);
        if (!last) g.text(font, skip, skipX + 4, skipY + 3, hovSkip ? Theme.text() : Theme.subtitle(), Ui.sh());
        String counter = (step + 1) + " / " + steps.size();
        int counterX = backX - 6 - font.width(counter);
        // The counter only shows when it fits left of the Back button.
        if (counterX > (illu ? cardX + 6 + imgW + 4 : last ? cardX + 4 : skipX + skipW + 2))
            g.text(font, counter, counterX, btnRowY + 3, Theme.subtitle(), Ui.sh());
        // The alpha must be restored before the key hint and any later screen, or the fade would
        // leak out of the card.
        Theme.alpha = oldAlpha;

        // Key hints at the bottom, unless the target sits in the lower half.
        if (tgt == null || tgt[1] < height / 2) {
            String hint = I18n.get("dnc.tour.keys");
            g.text(font, hint, (width - font.width(hint)) / 2, height - 12, Theme.withAlpha(0xFFFFFF, Math.round(150 * open)), true);
        }
    }

    // ---- the card's controls and layout, measured while rendering and hit-tested from here ----
    private int btnW;
    /**
     * These hold the positions from the last frame; clicks hit-test against what was drawn, not a
     * fresh layout.
     */
    private int nextX, nextY, backX, backY;
    private int cardX, cardY, cardW, cardH;

    private static boolean in(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    void next() {
        // Moving past the last step finishes the tour, so Next becomes Done there.
        if (step >= steps.size() - 1) { finish(); return; }
        step++;
        // Only the card timer resets; the spotlight keeps its rect and glides to the new target.
        stepTime = System.currentTimeMillis(); // re-pop the card for the new step; the spotlight glides via lerp
        Sounds.click();
    }

    void back() {
        if (step == 0) return;
        step--;
        stepTime = System.currentTimeMillis();
        Sounds.click();
    }

    /**
     * Esc, skip, Done and onClose all come through here, so the tour is marked seen however it
     * ends.
     */
    void finish() { // always counts as seen, then closes the tour
        Tutorial.markDone(TutorialPage.ids());
        Sounds.click();
        // Passing null closes the screen directly instead of calling onClose, which would call
        // back into finish.
        if (minecraft != null) minecraft.gui.setScreen(null);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent ev, boolean dbl) {
        double mx = ev.x(), my = ev.y();
        if (ev.button() != 0) return false;
        if (in(mx, my, nextX, nextY, btnW, 14)) { next(); return true; }
        // Back on the first step falls through and is swallowed like any other click.
        if (in(mx, my, backX, backY, btnW, 14) && step > 0) { back(); return true; }
        // The skip link is hidden on the last step, so its stale bounds must not react to clicks
        // there.
        if (step < steps.size() - 1 && in(mx, my, skipX, skipY, skipW, 14)) { finish(); return true; }
        // Any other left click is swallowed, so it never reaches what lies beneath the tour.
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent ev) {
        int code = ev.key();
        if (ev.isEscape()) { finish(); return true; } // Esc = close
        if (code == InputConstants.KEY_RIGHT || code == InputConstants.KEY_ENTER || code == InputConstants.KEY_NUMPADENTER
                || code == InputConstants.KEY_SPACE) next();
        else if (code == InputConstants.KEY_LEFT) back();
        return true; // a tour owns the keyboard -- stray keys never reach the screen below
    }

    @Override
    public void onClose() { finish(); }
}
