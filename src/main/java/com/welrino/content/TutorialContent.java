package com.welrino.content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The bundled tutorial: one {@link ContentFile} block per step with a {@code view} (the
 * illustration and tour target) and localized {@code title} and {@code text}; the "try" step also
 * has {@code done}. Texts may hold {@code {name}} placeholders, see {@link #fill}.
 */
public final class TutorialContent {

    /** Where the tutorial lives in the jar. */
    static final String RESOURCE = "/assets/daynight_countdown/content/tutorial.txt";

    /**
     * Matches one brace pair with at least one non-brace character inside: "{}" is left alone and
     * "{{a}}" matches only the inner "{a}".
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}]+)}");

    /** One step. {@code view} is never null; the title falls back to the id so it is never blank. */
    public record Step(String id, String view, ContentFile.Block block) {

        public String title(boolean german) {
            String title = ContentFile.localized(block, "title", german);
            // The id stands in for a blank title, so a step without a title still shows a heading.
            return title.isBlank() ? id : title;
        }

        public String text(boolean german) {
            return ContentFile.localized(block, "text", german);
        }
    }

    private static TutorialContent bundled;

    private final List<Step> steps;
    private final List<String> ids;

    private TutorialContent(List<Step> steps) {
        this.steps = Collections.unmodifiableList(steps);
        // Computed once, in the same order as steps.
        List<String> ids = new ArrayList<>();
        for (Step s : steps) ids.add(s.id());
        this.ids = Collections.unmodifiableList(ids);
    }

    /** The steps shipped in the jar, read once. */
    public static synchronized TutorialContent bundled() {
        if (bundled == null) bundled = of(ContentFile.resource(RESOURCE));
        return bundled;
    }

    /** Build from parsed blocks in file order; blank ids are skipped, a repeated id keeps its first block. */
    static TutorialContent of(List<ContentFile.Block> blocks) {
        List<Step> steps = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (ContentFile.Block b : blocks) {
            // Same rule as the release notes: blank ids are dropped and the first block of a
            // repeated id wins.
            if (b.id().isBlank() || !seen.add(b.id())) continue;
            // A missing view becomes "", which keeps view non-null.
            steps.add(new Step(b.id(), b.get("view", "").strip(), b));
        }
        return new TutorialContent(steps);
    }

    /** All steps in file order. */
    public List<Step> steps() {
        return steps;
    }

    public List<String> ids() {
        return ids;
    }

    /** The steps whose id is not in {@code seen}, in file order (the same elements as {@link #steps()}). */
    public List<Step> unseen(Set<String> seen) {
        List<Step> out = new ArrayList<>();
        for (Step s : steps) if (!seen.contains(s.id())) out.add(s);
        return out;
    }

    /** Replaces each {@code {name}} by the function's answer; a null answer leaves the placeholder as it is. */
    public static String fill(String text, Function<String, String> placeholders) {
        // A null text gives "" and the function is never called.
        if (text == null) return "";
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String value = placeholders.apply(m.group(1));
            // quoteReplacement keeps '$' and '\' in answers literal; a null answer puts the
            // matched text, braces included, back unchanged.
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
