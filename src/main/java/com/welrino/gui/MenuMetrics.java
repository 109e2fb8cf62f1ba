package com.welrino.gui;

/** Size/scaling helpers for the menu view. */
public final class MenuMetrics {
    private MenuMetrics() {}

    /**
     * Overall UI scale for a scale setting of {@code scalePercent} (boosted by
     * 1.25 for content), capped so the menu fits the screen and never below 0.5.
     */
    public static float menuScale(int scalePercent, boolean content,
                                  int screenW, int screenH) {
        // For example 80 percent with content gives 0.8 × 1.25 = 1.0.
        float entered = scalePercent / 100.0f * (content ? 1.25f : 1.0f);
        // The panel needs about 412 by 200 units; on a 618 by 300 screen the cap is 1.5, and the
        // 0.5 floor wins even when the screen is smaller still.
        return Math.max(0.5f, Math.min(entered, Math.min(screenW / 412.0f, screenH / 200.0f)));
    }
}
