/*
 * Draws the list returned by Notifications.active() as a stack of boxes, working from the last
 * entry back to the first. The position setting picks the starting y and edge alignment. Each
 * note's age against the configured duration drives its fade, slide offset, alpha and card
 * progress bar, and y then steps by one box height plus 4 for the next note. extract() feeds in
 * the scaled screen size, a top offset that clears a visible minimap, and -1 as bottomY; render()
 * can also be called directly with other bounds.
 */
package com.welrino.hud;

import com.welrino.config.Opt;
import com.welrino.config.S;
import com.welrino.gui.Anim;
import com.welrino.gui.Ui;
import com.welrino.logic.Notifications;
import com.welrino.map.MinimapHud;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Renders the transient {@link Notifications} stack. The two styles share
 * the position logic; CARD adds a separate title line, a detail line, and
 * a draining progress bar.
 *
 * Each note gets its own translucent rounded background with an accent
 * bar in the colour of its kind.
 */
public final class NotificationOverlay {
    private NotificationOverlay() {}

    public static void extract(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        // Start below the minimap when it is shown in the same corner.
        int topY = 6;
        // The minimap offset applies only to TOP_LEFT; the other top positions keep y = 6.
        if (S.NOTIFY_POSITION.e() == Opt.NotifyPosition.TOP_LEFT
                && MinimapHud.visible(mc)) topY = MinimapHud.bottom() + 4;
        render(graphics, mc.font,
            mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight(),
            topY, -1);
    }

    private static int accent(Notifications.Kind kind) {
        return switch (kind) {
            case DAY -> S.C_ACCENT_DAY.argb();
            case NIGHT -> S.C_ACCENT_NIGHT.argb();
            case WARNING -> S.C_WARNING.argb();
            case ERROR -> S.UI_WARNING.argb();
            case SUCCESS -> S.UI_SUCCESS.argb();
            case INFO -> S.UI_SLIDER.argb();
        };
    }

    private static int[][] icon(Notifications.Kind kind) {
        return switch (kind) {
            case DAY -> Icons.SUN;
            case NIGHT -> Icons.MOON;
            // Every kind other than DAY and NIGHT shares the clock glyph.
            default -> Icons.CLOCK;
        };
    }

    /**
     * Draws the active notes, newest first, stacking away from the anchor
     * edge. A negative {@code bottomY} anchors bottom positions to the screen edge.
     */
    public static void render(GuiGraphicsExtractor g, Font font, int sw, int sh, int topY, int bottomY) {
        List<Notifications.Note> active = Notifications.active();
        if (active.isEmpty()) {
            return;
        }
        boolean card = S.NOTIFY_STYLE.e() == Opt.NotifyStyle.CARD;
        Opt.NotifyPosition position = S.NOTIFY_POSITION.e();
        long now = System.currentTimeMillis();
        // The duration setting is in seconds; the 1000L literal keeps the product in long
        // arithmetic.
        long displayMs = S.NOTIFY_DURATION.i() * 1000L;
        int x = 0;

        int y = switch (position) {
            case TOP_LEFT, TOP_CENTER, TOP_RIGHT -> topY;
            case CENTER -> sh / 3;
            // With a bottomY given, the first box's top sits one box height above it (bottomY 200
            // with cards gives 170); without one, it starts at sh - 44 for both styles.
            default -> (bottomY >= 0) ? bottomY - (card ? 30 : 17) : sh - 44;
        };

        // Only the two bottom corners stack upward; every other position, including any that fall
        // to the default y branch, stacks downward.
        boolean upward = position == Opt.NotifyPosition.BOTTOM_LEFT
            || position == Opt.NotifyPosition.BOTTOM_RIGHT;
        for (int i = active.size() - 1; i >= 0; i--) {
            Notifications.Note note = active.get(i);
            long life = now - note.start();

            // fade in, then fade out once the display time is over
            float fade = 1f;
            if (Anim.enabled()) {
                // The fade-in lasts 250 ms divided by the animation speed but never less than 60
                // ms: speed 2 gives 125 ms, and speed 10 would give 25 ms, which is raised to 60.
                long in = Math.max(60, Math.round(250f / Anim.speed()));
                if (life < in) fade = (float) life / in;
                else if (life > displayMs) fade = Math.max(0f, 1f - (life - displayMs) / 600f);
            } else if (life > displayMs) {
                // With animation off, a note disappears at once when its display time is over, and
                // no slot is reserved for it.
                continue;
            }

            // A card is as wide as the wider of its title and detail; the single-line style then
            // replaces that with the width of the joined title–text string.
            int textWidth = Math.max(font.width(note.title()),
                card ? font.width(note.text()) : 0);
            String oneLine = (!card && !note.text().isEmpty())
                ? note.title() + " – " + note.text() : note.title();
            if (!card) textWidth = font.width(oneLine);
            // Padding covers the icon and accent bar, and the clamp to sw - 12 keeps at least a 6
            // px margin on each side.
            int width = Math.min(sw - 12, textWidth + (card ? 30 : 22));
            // All three ellipsized strings are computed in both styles, each trimmed to the space
            // left after the icon column.
            String fitTitle = Ui.ellipsize(font, note.title(), width - (card ? 28 : 24));
            String fitText = Ui.ellipsize(font, note.text(), width - 28);
            String fitLine = Ui.ellipsize(font, oneLine, width - 22);

            int height = card ? 30 : 17;
            switch (position) {
                case TOP_LEFT -> x = 6;
                case BOTTOM_LEFT -> x = 6;
                case TOP_RIGHT -> x = sw - width - 6;
                case BOTTOM_RIGHT -> x = sw - width - 6;
                default -> x = sw / 2 - width / 2;
            }
            // rise into place as it fades in
            int rise = Anim.enabled() ? Math.round((1f - Math.min(1f, fade * 1.5f)) * 8f) : 0;
            // Upward stacks start lower and slide up into place, while downward stacks start
            // higher and slide down.
            int drawY = y + (upward ? rise : -rise);

            int alpha = Math.round(235f * fade);
            // Nearly invisible notes are skipped before y advances, so later notes close the gap.
            if (alpha < 8) {
                continue;
            }
            int bg = (alpha << 24) | S.C_NOTIFY_BG.rgb();
            // Two black shadow layers at a fifth and a third of the box alpha sit offset below the
            // box to soften its lower edge.
            CountdownHud.roundedFill(g, x - 1, drawY + 2, width + 2, height, (alpha / 5) << 24);
            CountdownHud.roundedFill(g, x, drawY + 1, width, height + 1, (alpha / 3) << 24);
            // The lit colour is the notification background moved 7% toward white, at the box
            // alpha, and the body shades from it at the top to the plain background at the bottom.
            int lit = (alpha << 24) | (Anim.lerpColor(0xFF000000 | S.C_NOTIFY_BG.rgb(), 0xFFFFFFFF, 0.07f) & 0xFFFFFF);
            g.fillGradient(x + 1, drawY, x + width - 1, drawY + height, lit, bg);
            g.fillGradient(x, drawY + 1, x + 1, drawY + height - 1, lit, bg);
            g.fillGradient(x + width - 1, drawY + 1, x + width, drawY + height - 1, lit, bg);
            // A white line at a sixth of the alpha traces the top edge, inset 2 px from each side.
            g.fill(x + 2, drawY, x + width - 2, drawY + 1, (alpha / 6) << 24 | 0xFFFFFF);
            // The 2 px accent bar in the kind's colour runs down the left edge, inset 2 px from
            // top and bottom.
            g.fill(x, drawY + 2, x + 2, drawY + height - 2, (alpha << 24) | (accent(note.kind()) & 0xFFFFFF));
            // Text alpha is floored at 10 so faded text never drops to fully clear.
            int fg = (Math.max(10, alpha) << 24) | S.C_NOTIFY_TEXT.rgb();
            // the icon only appears once the note is mostly faded in
            if (fade > 0.5f) {
                // The glyph is centred vertically: (30 - 11) / 2 = 9 px down in a card and (17 -
                // 11) / 2 = 3 px in the single-line style.
                Icons.draw(g, icon(note.kind()), x + 6, drawY + (height - Icons.SIZE) / 2);
            }
            if (card) {
                g.text(font, fitTitle, x + 22, drawY + 5, fg, Ui.shadow(fg));
                // The detail line uses three quarters of the box alpha, so it reads dimmer than
                // the title.
                g.text(font, fitText, x + 22, drawY + 17,
                    (Math.max(10, alpha * 3 / 4) << 24) | S.C_NOTIFY_TEXT.rgb(), false);
                // The bar shrinks linearly with age: with displayMs 5000 and life 2000 it spans
                // 0.6 of width - 3, and it reaches zero once the fade-out begins.
                float remaining = Math.max(0f, 1f - (float) life / displayMs);
                g.fill(x + 2, drawY + height - 1, x + 2 + Math.round((width - 3) * remaining),
                    drawY + height, (alpha << 24) | (accent(note.kind()) & 0xFFFFFF));
            } else {
                g.text(font, fitLine, x + 20, drawY + 5, fg, Ui.shadow(fg));
            }

            // The next note is placed one box height plus 4 px away, toward the stacking
            // direction.
            y += upward ? -(height + 4) : (height + 4);
        }
    }
}
