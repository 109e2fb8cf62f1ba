package com.welrino.gui;

import com.welrino.config.ConfigManager;
import com.welrino.content.News;
import com.welrino.content.TutorialContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Tutorial progress: whether the tutorial was finished, which steps were seen and which new steps
 * were already hinted at. Stored in the config extras {@code tutorial.done} ("true"/"false"),
 * {@code tutorial.seen} and {@code tutorial.hinted} (step id lists).
 */
public final class Tutorial {
    public static final String KEY = "tutorial.done";
    public static final String SEEN = "tutorial.seen";
    /** Step ids already announced in a hint. */
    public static final String HINTED = "tutorial.hinted";

    /** Legacy step ids: a finished tutorial without a seen list counts all of these as seen. */
    static final List<String> LEGACY_STEPS = List.of(
            "welcome", "hud", "minimap", "worldmap", "settings", "try", "finish");

    private static boolean shownThisSession;
    /** One hint per session. */
    private static boolean hintShownThisSession;
    /**
     * Both extras the cached seen set was built from; only a change in either value rebuilds it.
     */
    private static String cacheKey;
    private static Set<String> seenCache;
    private static List<TutorialContent.Step> newCache;

    private Tutorial() {
    }

    /** Whether the tutorial was finished. */
    public static boolean done() {
        return "true".equals(ConfigManager.extra(KEY, "false"));
    }

    public static Set<String> seen() {
        String key = ConfigManager.extra(KEY, "false") + "|" + ConfigManager.extra(SEEN, "<none>");
        if (!key.equals(cacheKey)) {
            Set<String> ids = News.parseIds(ConfigManager.extra(SEEN, ""));
            // Only a finished tutorial with no seen list at all gets the legacy steps; once any
            // seen list is stored, even an empty one, it is taken as is.
            if (done() && ConfigManager.extra(SEEN, null) == null) {
                ids.addAll(LEGACY_STEPS);
            }
            seenCache = Collections.unmodifiableSet(ids);
            // Clearing the new-steps cache here keeps newSteps() from returning a list computed
            // against an older seen set.
            newCache = null; // derives from seen, so both refresh together
            cacheKey = key;
        }
        // Hands out the cached, unmodifiable set itself.
        return seenCache;
    }

    /** Marks steps as read. Idempotent. */
    public static void markSeen(List<String> ids) {
        Set<String> seen = new LinkedHashSet<>(seen());
        // Nothing new and the seen list already stored: skip the write.
        if (!seen.addAll(ids) && ConfigManager.extra(SEEN, null) != null) {
            return;
        }
        ConfigManager.setExtra(SEEN, News.joinIds(seen));
        ConfigManager.saveExtrasOnly();
    }

    /** Marks the tutorial finished and the given steps seen - in ONE write. */
    public static void markDone(List<String> ids) {
        // Starts from the current seen set, so finishing never drops steps that were already read.
        Set<String> seen = new LinkedHashSet<>(seen());
        seen.addAll(ids);
        // Both extras are set before the single save, so the stored state never shows done without
        // its seen list.
        ConfigManager.setExtra(KEY, "true");
        ConfigManager.setExtra(SEEN, News.joinIds(seen));
        ConfigManager.saveExtrasOnly();
    }

    /** Marks the tutorial finished without adding any seen steps. */
    public static void markDone() {
        markDone(List.of());
    }

    /** The bundled steps not in the seen set; empty while the tutorial is not finished. */
    public static List<TutorialContent.Step> newSteps() {
        if (!done()) {
            return List.of();
        }
        Set<String> seen = seen(); // refreshes the cache if seen/done changed
        if (newCache == null) {
            // Computed once per seen/done state; the seen() call above nulls this whenever either
            // extra changes.
            newCache = TutorialContent.bundled().unseen(seen);
        }
        return newCache;
    }

    /** Auto-open the pager only for players who have never finished the tutorial, once per session. */
    public static boolean shouldAutoShow() {
        return !done() && !shownThisSession;
    }

    public static void autoShown() {
        shownThisSession = true;
    }

    /** One hint per session that points a returning player at the new steps. */
    public static boolean shouldHintNewSteps() {
        // newSteps() is empty until the tutorial is finished, so first-time players never get this
        // hint.
        return !hintShownThisSession && !newSteps().isEmpty();
    }

    /**
     * The titles of new steps not hinted at yet, and the latch: a step gets announced once, even if
     * the player never reads it. Only writes when something is actually latched.
     */
    public static List<String> unhintedNewStepTitles() {
        // Kept apart from the seen list: a hinted step stays new until it is actually read.
        Set<String> hinted = News.parseIds(ConfigManager.extra(HINTED, ""));
        List<String> titles = new ArrayList<>();
        boolean german = Lang.german();
        for (TutorialContent.Step step : newSteps()) {
            // Set.add returns false for an id already hinted, so each step is announced at most
            // once across sessions.
            if (hinted.add(step.id())) {
                titles.add(TutorialPage.fill(step.title(german)));
            }
        }
        if (!titles.isEmpty()) {
            ConfigManager.setExtra(HINTED, News.joinIds(hinted));
            ConfigManager.saveExtrasOnly();
        }
        return titles;
    }

    public static void hintShown() {
        hintShownThisSession = true;
    }
}
