/*
 * Builds the countdown text shown on the HUD and provides a corner-trimmed rectangle fill. The
 * time part comes from TimeFormat using the seconds and rounding settings, and the style setting
 * then chooses whether and how a translated label wraps it. roundedFill is also used by
 * NotificationOverlay for its shadow layers.
 */
package com.welrino.hud;

import com.welrino.config.Opt;
import com.welrino.config.S;
import com.welrino.logic.TimeFormat;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.language.I18n;

/**
 * Builder for the HUD countdown line.
 */
public final class CountdownHud {
    private CountdownHud() {}

    public static String countdownText(boolean isNight, long ticksRemaining, boolean paused, boolean showLabel) {
        String time = TimeFormat.countdown(ticksRemaining, S.COUNTDOWN_SECONDS.on(), S.ROUNDING.e(), I18n::get);
        String text;
        // A label is added only when the caller asks for one and the style is not TIME_ONLY; EVENT
        // phrases night as time until sunrise and day as time until sunset, while the other style
        // says how much day or night is left.
        if (showLabel && S.COUNTDOWN_STYLE.e() != Opt.CountdownStyle.TIME_ONLY) {
            boolean event = S.COUNTDOWN_STYLE.e() == Opt.CountdownStyle.EVENT;
            text = event
                ? I18n.get(isNight ? "dnc.hud.sunrise_in" : "dnc.hud.sunset_in", time)
                : I18n.get(isNight ? "daynight_countdown.hud.night_left" : "daynight_countdown.hud.day_left", time);
        } else {
            text = time;
        }
        // The paused suffix is appended in every style, including a bare time with no label.
        if (paused) text += " " + I18n.get("daynight_countdown.hud.paused");
        return text;
    }

    public static void roundedFill(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        // Below 3 px in either dimension there is no room to trim corners, so a plain rectangle is
        // drawn; otherwise three fills leave the four corner pixels empty.
        if (w < 3 || h < 3) {
            g.fill(x, y, x + w, y + h, color);
            return;
        }
        g.fill(x + 1, y, x + w - 1, y + h, color);
        g.fill(x, y + 1, x + 1, y + h - 1, color);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }
}
