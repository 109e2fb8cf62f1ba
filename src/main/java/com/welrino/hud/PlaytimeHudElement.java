package com.welrino.hud;

import com.welrino.config.Opt;
import com.welrino.config.S;
import com.welrino.gui.Anim;
import com.welrino.gui.MenuScreens;
import com.welrino.logic.CountdownState;
import com.welrino.logic.Playtime;

import java.lang.reflect.Field;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * HUD block with the day/night countdown and the playtime, drawn centered
 * above the status bar.
 *
 * <p>While a vanilla status text (item name or overlay message) overlaps the
 * block, its opacity is lowered with an {@link Anim#approach approach}
 * animation instead of hiding it abruptly. The visible bounds of the block are
 * reported to {@link PlaytimeHud} every frame.
 */
public final class PlaytimeHudElement {

    /**
     * Opacity carried across frames so the fade can approach its target step by step; starts fully
     * visible.
     */
    private static float alpha = 1.0f;

    /** Vanilla status text timers, looked up by reflection: a text is shown while its timer is &gt; 0. */
    private static Field toolHighlightTimer;
    private static Field overlayMessageTime;
    /**
     * Set after the first lookup so a failed reflection is not retried every frame.
     */
    private static boolean fieldsLooked;

    private PlaytimeHudElement() {}

    public static void extract(GuiGraphicsExtractor graphics, DeltaTracker tickCounter) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        if (MenuScreens.isOpen(mc)) return;
        // The debug-screen check applies only when the hide-on-debug option is on.
        if (S.HUD_HIDE_DEBUG.on() && mc.getDebugOverlay().showDebugScreen()) return;

        boolean showCountdown = S.COUNTDOWN.on() && CountdownState.available;
        boolean showTime = S.PH_ENABLED.on() && Playtime.inWorld();
        // Nothing to draw, so no bounds are reported this frame either.
        if (!showCountdown && !showTime) return;

        int screenWidth = graphics.guiWidth();
        int screenHeight = graphics.guiHeight();
        // Top edge of the status bar rows above the hotbar.
        int statusTop = statusTop(mc, screenHeight);
        float scale = PlaytimeHud.effectiveScale();

        // Lines and text width first, block height and position after it.
        String timeText = null;
        String label = "";
        int textWidth = 0;
        if (showTime) {
            // The displayed playtime depends on the configured source, either the current session
            // or the stored total for this world.
            long seconds = S.PH_SOURCE.e() == Opt.PlaytimeSource.SESSION
                    ? Playtime.sessionSeconds() : Playtime.worldSeconds();
            timeText = PlaytimeHud.timeText(seconds);
            label = PlaytimeHud.labelText();
            textWidth = PlaytimeHud.width(mc.font, label, timeText);
        }
        String countdownText = null;
        if (showCountdown) {
            countdownText = countdownText();
            // The countdown has no label, so the block width is the wider of the two lines.
            textWidth = Math.max(textWidth, PlaytimeHud.width(mc.font, "", countdownText));
        }
        // Width is measured unscaled and then scaled, e.g. 120 px at scale 1.5 gives 180 px.
        textWidth = Math.round(textWidth * scale);

        // Bottom edge of the block: 3 pixels above the status bar, but never
        // so high that the block leaves the top of the screen.
        int stackHeight = PlaytimeHud.stackHeight(showCountdown, showTime, scale);
        // Example: status top 200 gives bottom 197; with a 30 px stack on a tiny screen the floor
        // is 32.
        int bottom = Math.max(stackHeight + 2, statusTop - 3);

        // Centered horizontally, but clamped so half the width plus a 2 px margin stays on screen
        // on both sides.
        int centerX = Math.max(textWidth / 2 + 2,
                Math.min(screenWidth - textWidth / 2 - 2, screenWidth / 2));

        // Fade out while a vanilla status text overlaps the block;
        // with reduced motion the opacity switches without animation.
        float targetAlpha = S.PH_AVOID.on()
                && vanillaTextOverlaps(mc, screenHeight, bottom - stackHeight, bottom) ? 0.18f : 1.0f;
        // Each frame moves the opacity 20% of the way toward the target, so 1.0 fades to 0.18 over
        // several frames.
        alpha = S.REDUCED_MOTION.on() ? targetAlpha : Anim.approach(alpha, targetAlpha, 0.20f);

        // The current wall clock is passed for time-based effects in the drawing code.
        PlaytimeHud.drawStack(graphics, mc.font, centerX, bottom, countdownText,
                CountdownState.warningActive(), label, timeText, scale, alpha, System.currentTimeMillis());

        // Report the visible block so notifications can avoid it.
        PlaytimeHud.reportHudBounds(centerX - textWidth / 2, bottom - stackHeight, textWidth, stackHeight);
    }

    /** Countdown-Text-Cache, gekeyed über {@code CountdownState.revision} + Optionen. */
    private static long cdKey = -1;
    private static String cdCache = "";

    public static String countdownText() {
        // The cache key mixes the state revision with the style, seconds option and translated day
        // label, so a language or option change invalidates the text even when the revision stays
        // the same.
        long key = CountdownState.revision
                ^ ((long) S.COUNTDOWN_STYLE.e().ordinal() << 40)
                ^ (S.COUNTDOWN_SECONDS.on() ? (1L << 50) : 0)
                ^ ((long) I18n.get("dnc.phase.day").hashCode() << 20);
        // The text is rebuilt only when the key changes, not on every frame.
        if (key != cdKey) {
            cdKey = key;
            cdCache = CountdownHud.countdownText(CountdownState.night,
                    CountdownState.secondsToSwitch, CountdownState.paused, true);
        }
        return cdCache;
    }

    /**
     * Top edge of the status bar for the player the camera follows.
     */
    static int statusTop(Minecraft mc, int screenHeight) {
        // When spectating another player, their bars decide the status layout.
        Player player = mc.getCameraEntity() instanceof Player camera ? camera : mc.player;
        boolean canHurt = mc.gameMode != null && mc.gameMode.canHurtPlayer();
        int mountHearts = 0;
        if (player.getVehicle() instanceof LivingEntity mount && mount.showVehicleHealth()) {
            // Mount hearts: half the rounded max health, capped at 30; e.g. 53 health gives 27.
            mountHearts = Math.min(30, (int) (mount.getMaxHealth() + 0.5f) / 2);
        }
        // An air row is shown underwater or while air is still refilling.
        boolean airRow = player.isEyeInFluid(FluidTags.WATER)
                || player.getAirSupply() < player.getMaxAirSupply();
        return PlaytimeHud.statusTop(screenHeight, canHurt,
                (float) player.getAttributeValue(Attributes.MAX_HEALTH), player.getHealth(),
                player.getAbsorptionAmount(), player.getArmorValue(), mountHearts, airRow);
    }

    /**
     * Whether a vanilla status text (selected item name or overlay message)
     * is currently shown at the height of the block.
     */
    private static boolean vanillaTextOverlaps(Minecraft mc, int screenHeight, int blockTop, int blockBottom) {
        lookUpFields();
        try {
            // The vanilla timer fields are read from this HUD instance.
            Hud hud = mc.gui.hud;
            if (toolHighlightTimer != null && toolHighlightTimer.getInt(hud) > 0) {
                // The item name sits 14 px lower when the game mode has no health bar.
                int y = screenHeight - 59 + (mc.gameMode != null && !mc.gameMode.canHurtPlayer() ? 14 : 0);
                // Overlap test against the text row plus a margin of 2 px above and 10 px below.
                if (blockTop < y + 10 && blockBottom > y - 2) return true;
            }
            if (overlayMessageTime != null && overlayMessageTime.getInt(hud) > 0) {
                int y = screenHeight - 72;
                if (blockTop < y + 10 && blockBottom > y - 2) return true;
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // Reflection unavailable -> no special treatment.
            overlayMessageTime = null;
            toolHighlightTimer = null;
        }
        return false;
    }

    private static void lookUpFields() {
        if (fieldsLooked) return;
        fieldsLooked = true;
        toolHighlightTimer = field("toolHighlightTimer");
        overlayMessageTime = field("overlayMessageTime");
    }

    /**
     * Returns null when the field is missing or inaccessible; callers treat null as "text never
     * shown".
     */
    private static Field field(String name) {
        try {
            Field f = Hud.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
