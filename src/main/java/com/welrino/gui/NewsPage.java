/*
 * Builds the news page rows of the menu from the bundled release notes. build first copies any
 * unread entry IDs into the static highlight set and marks everything read, then appends a summary
 * row, a filter control, released entries grouped under version headers, and planned entries under
 * their own header. The filter and highlight set are static, so they survive each screen.rebuild
 * that a filter change triggers. Cards choose a plain or styled layout by theme; each pairs a
 * height function with a draw lambda that must agree on wrap widths and line steps.
 */
package com.welrino.gui;

import com.welrino.content.News;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.client.resources.language.I18n;

/**
 * The news page of the menu: highlight set of the current session and the
 * entry cards of the bundled release notes.
 *
 * <p>Entering the page marks all entries as read ({@link NewsState}); the
 * entries that were unread stay highlighted in a static set for the rest of
 * the session.</p>
 */
public final class NewsPage {

    /** The highlight set of the current session. */
    private static final Set<String> highlight = new HashSet<>();

    /** Active filter chip (null = all types). */
    private static News.Type filter;

    private NewsPage() {}

    /**
     * Returns the live set itself, so callers see later additions and any change they make affects
     * highlighting.
     */
    public static Set<String> highlighted() {
        return highlight;
    }

    /**
     * Null means all types; being static, the choice persists across rebuilds of the page.
     */
    public static void setFilter(News.Type type) {
        filter = type;
    }

    public static News.Type filter() {
        return filter;
    }

    private static String tr(String key, Object... args) {
        return I18n.get(key, args);
    }

    /** Appends the news page rows. */
    public static void build(MainScreen screen, List<Row> rows) {
        News news = News.bundled();
        List<News.Entry> unread = news.unread(NewsState.read());
        // Skipped when nothing is unread, so reopening the page does not rewrite the config.
        if (!unread.isEmpty()) {
            // IDs are added before markAllRead so they stay highlighted after the read set no
            // longer lists them; the set is never cleared here.
            for (News.Entry e : unread) highlight.add(e.id());
            NewsState.markAllRead();
        }

        // The lambdas read highlight at draw time, so the count covers every entry highlighted
        // this session, not only those new on this build.
        rows.add(new Row.Info(
                () -> tr("dnc.news.summary"),
                () -> highlight.isEmpty() ? tr("dnc.news.all_read")
                        : tr("dnc.news.new_count", highlight.size()),
                () -> highlight.isEmpty() ? Theme.success() : Theme.apply(0xFFFF5A6E)));

        // Filter chip: cycles through the news types (and "all").
        if (Vanilla.on()) {
            // With the vanilla theme one link row steps forward only; otherwise two buttons step
            // either way.
            rows.add(new Row.Link(
                    () -> tr("dnc.news.filter", filter == null ? tr("dnc.news.filter_all") : tr(filter.labelKey())),
                    () -> tr("dnc.news.filter_desc"), null,
                    () -> { filter = cycle(filter, 1); screen.rebuild(); }));
        } else {
            rows.add(new Row.Action(
                    () -> tr("dnc.news.filter", filter == null ? tr("dnc.news.filter_all") : tr(filter.labelKey())),
                    () -> tr("dnc.news.filter_desc"),
                    List.of(new Row.Btn(() -> "◀", () -> { filter = cycle(filter, -1); screen.rebuild(); }, () -> true, 0),
                            new Row.Btn(() -> "▶", () -> { filter = cycle(filter, +1); screen.rebuild(); }, () -> true, 0))));
        }

        // A header is added whenever the version differs from the previous shown entry, so entries
        // of one version share a header only if they are adjacent in entries(); filtered-out
        // entries do not affect this.
        String lastVersion = null;
        int shown = 0;
        for (News.Entry e : news.entries()) {
            if (filter != null && e.type() != filter) continue;
            if (!e.version().equals(lastVersion)) {
                lastVersion = e.version();
                rows.add(new Row.Header(versionLabel(e.version())));
            }
            rows.add(card(screen, e));
            shown++;
        }
        // Counts released entries only, so planned entries do not suppress the "none" text.
        if (shown == 0) {
            rows.add(new Row.Text(() -> tr("dnc.news.none"), true));
        }

        // The planned header appears only once at least one planned entry passes the filter.
        boolean plannedHeader = false;
        for (News.Entry e : news.planned()) {
            if (filter != null && e.type() != filter) continue;
            if (!plannedHeader) {
                rows.add(new Row.Header("dnc.news.planned_section"));
                plannedHeader = true;
            }
            rows.add(card(screen, e));
        }
        rows.add(new Row.Text(() -> tr("dnc.news.source_info"), true));
    }

    /** Step one notch over all types plus "all" as the initial state. */
    static News.Type cycle(News.Type current, int dir) {
        News.Type[] all = News.Type.values();
        // Null maps to index -1 so "all" sits before the first type; wrapping handles steps of one
        // only. With the nine types, cycle(null, -1) gives -2, wraps to 8, INFO; cycle(INFO, +1)
        // gives 9, wraps to -1, null.
        int idx = current == null ? -1 : current.ordinal();
        idx += dir;
        if (idx < -1) idx = all.length - 1;
        if (idx >= all.length) idx = -1;
        return idx < 0 ? null : all[idx];
    }

    /** "base-suffix" becomes "Vbase SUFFIX"; without a dash just "Vbase". */
    public static String versionLabel(String version) {
        String base = version;
        String suffix = "";
        // Only the first dash splits: "1.2-beta" gives "V1.2 BETA", "1.2-rc-1" gives "V1.2 RC-1";
        // Locale.ROOT keeps the upper-casing independent of the user's locale.
        int dash = version.indexOf('-');
        if (dash >= 0) {
            base = version.substring(0, dash);
            suffix = " " + version.substring(dash + 1).toUpperCase(Locale.ROOT);
        }
        return "V" + base + suffix;
    }

    static int typeColor(News.Type type) {
        // The switch has no default, so it must list every constant and throws
        // NullPointerException on a null type.
        return switch (type) {
            case FEATURE -> 0xFF34D399;
            case IMPROVEMENT -> 0xFF60A5FA;
            case FIX -> 0xFFFB923C;
            case DESIGN -> 0xFFB794F6;
            case PERFORMANCE -> 0xFFFACC15;
            case SECURITY -> 0xFFF87171;
            case COMPATIBILITY -> 0xFF2DD4BF;
            case TECHNICAL -> 0xFF94A3B8;
            case INFO -> 0xFFF59E0B;
        };
    }

    /** Release notes date as DD.MM.YYYY in German, ISO otherwise. */
    static String formatDate(LocalDate date, boolean de) {
        // LocalDate.MIN is treated like null and shown as "?"; the German form pads day and month
        // to two digits but not the year.
        if (date == null || date.equals(LocalDate.MIN)) return "?";
        return de ? String.format("%02d.%02d.%d", date.getDayOfMonth(), date.getMonthValue(), date.getYear())
                : date.toString();
    }

    /** Ellipsis variant for bold text. */
    private static String boldEllipsize(Font font, String line, int maxWidth) {
        if (Ui.boldWidth(font, line) <= maxWidth) return line;
        // Trims one character at a time until the prefix plus the ellipsis fits; if nothing fits,
        // the result is the ellipsis alone.
        int len = line.length();
        while (len > 0 && Ui.boldWidth(font, line.substring(0, len) + "…") > maxWidth) len--;
        return line.substring(0, len) + "…";
    }

    /** Up to two bold lines; beyond that the rest is joined into the second one and truncated (ellipsis). */
    static List<String> boldWrap(Font font, String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        // Greedy wrap on single spaces: a word starts a new line only when the current line is
        // non-empty, so an over-wide word stays alone and is ellipsized below; empty text yields
        // no lines.
        for (String word : text.split(" ")) {
            String candidate = cur.isEmpty() ? word : cur + " " + word;
            if (Ui.boldWidth(font, candidate) > maxWidth && !cur.isEmpty()) {
                lines.add(cur.toString());
                cur.setLength(0);
                cur.append(word);
            } else {
                cur.setLength(0);
                cur.append(candidate);
            }
        }
        if (!cur.isEmpty()) lines.add(cur.toString());
        // Everything past the first line is joined into the second, which the ellipsis pass then
        // cuts, so at most two lines are returned.
        if (lines.size() > 2) {
            lines = new ArrayList<>(List.of(lines.get(0),
                    String.join(" ", lines.subList(1, lines.size()))));
        }
        for (int i = 0; i < lines.size(); i++) {
            lines.set(i, boldEllipsize(font, lines.get(i), maxWidth));
        }
        return lines;
    }

    /** Plain variant of a news card (vanilla or flat theme). */
    private static Row plainCard(MainScreen screen, News.Entry entry) {
        // Height must match the draw lambda: title lines from y+2 at 10 px each, a 14 px meta
        // step, body lines at 10 px, both wrapped at w - 8; the rest is padding below.
        return new Row.Custom(w -> {
            int titleLines = Ui.wrap(screen.font(), entry.title(Lang.german()), w - 8).size();
            return 30 + titleLines * 10
                    + Ui.wrap(screen.font(), entry.text(Lang.german()), w - 8).size() * 10;
        }, (st, g, x, y, w, h, mouseX, mouseY) -> {
            Font font = st.font();
            boolean de = Lang.german();
            boolean vanilla = Vanilla.on();
            // Only released entries are highlighted; planned ones never are.
            if (highlight.contains(entry.id()) && !entry.planned()) {
                int alpha = Math.round(22 * Theme.alpha);
                int col = vanilla ? Theme.apply(0xFFFFFF55) : Theme.selected();
                // The alpha of 22 is scaled by Theme.alpha and placed in the top byte while
                // keeping col's RGB.
                g.fill(x - 2, y - 2, x + w + 2, y + h - 4, (alpha << 24) | (col & 0xFFFFFF));
                g.outline(x - 2, y - 2, w + 4, h - 2, col);
            }
            int ty = y + 2;
            for (String line : Ui.wrap(font, entry.title(de), w - 8)) {
                g.text(font, line, x + 4, ty, Theme.apply(0xFFFFFFFF), vanilla);
                ty += 10;
            }
            String meta = tr(entry.type().labelKey()) + " · "
                    + (entry.planned() ? tr("dnc.news.planned_for", versionLabel(entry.version()))
                    : formatDate(entry.date(), de) + " · " + versionLabel(entry.version()));
            // First segment (type name) tinted, rest white; underline under the whole meta line.
            int typeCol = vanilla ? Theme.apply(0xFFFFFF55) : Theme.selected();
            String typeLabel = tr(entry.type().labelKey());
            // Works because meta starts with exactly the same translated label.
            String rest = meta.substring(typeLabel.length());
            g.text(font, typeLabel, x + 4, ty, typeCol, vanilla);
            g.text(font, rest, x + 4 + font.width(typeLabel), ty, Theme.apply(0xFFFFFFFF), vanilla);
            // One-pixel underline just below the meta text, as wide as the whole meta string.
            g.fill(x + 4, ty + 9, x + 4 + font.width(meta), ty + 10, typeCol);
            if (highlight.contains(entry.id()) && !entry.planned()) {
                g.text(font, tr("dnc.news.new"), x + w - 4 - font.width(tr("dnc.news.new")), y + 2,
                        vanilla ? Theme.apply(0xFFFFFF55) : Theme.selected(), vanilla);
            }
            ty += 14;
            for (String line : Ui.wrap(font, entry.text(de), w - 8)) {
                g.text(font, line, x + 4, ty, Theme.text(), vanilla);
                ty += 10;
            }
        }, null);
    }

    private static Row card(MainScreen screen, News.Entry entry) {
        // Vanilla or flat theme gets the plain card; otherwise the styled card with chips and a
        // type color bar.
        if (Vanilla.on() || Theme.flat()) return plainCard(screen, entry);
        return new Row.Custom(w -> {
            // Height must match the draw lambda: bold titles from y+18, a 2 px gap, then body
            // lines, both wrapped at w - 16.
            int titleLines = boldWrap(screen.font(), entry.title(Lang.german()), w - 16).size();
            return 25 + titleLines * 10
                    + Ui.wrap(screen.font(), entry.text(Lang.german()), w - 16).size() * 10;
        }, (st, g, x, y, w, h, mouseX, mouseY) -> {
            Font font = st.font();
            boolean de = Lang.german();
            boolean hl = highlight.contains(entry.id()) && !entry.planned();
            int tc = typeColor(entry.type());
            // Outer rounded rect is the border, red-tinted at alpha 150 when highlighted, faint
            // white otherwise; the inner one, inset by 1 px, is the fill.
            Ui.round2(g, x, y, w, h - 2, hl ? Theme.withAlpha(0xFF5A6E, 150) : Theme.withAlpha(0xFFFFFF, 22));
            Ui.round2(g, x + 1, y + 1, w - 2, h - 4, Theme.button());
            g.fill(x + 1, y + 3, x + 3, y + h - 5, Theme.apply(tc)); // type color bar

            int tx = x + 7;
            // tx advances by the value Ui.chip returns plus a 4 px gap, so chips sit side by side.
            tx += Ui.chip(g, font, tr(entry.type().labelKey()), tx, y + 4,
                    Theme.withAlpha(tc & 0xFFFFFF, 60), Theme.apply(tc), Theme.apply(0xFFFFFFFF)) + 4;
            if (hl) {
                tx += Ui.chip(g, font, tr("dnc.news.new"), tx, y + 4,
                        Theme.apply(0xFFFF3B47), Theme.apply(0xFFFF8A94), Theme.apply(0xFFFFFFFF)) + 4;
            }
            if (entry.planned()) {
                tx += Ui.chip(g, font, tr("dnc.news.planned"), tx, y + 4,
                        Theme.withAlpha(0x94A3B8, 60), Theme.apply(0xFF94A3B8), Theme.apply(0xFFFFFFFF)) + 4;
            }

            String right = entry.planned() ? tr("dnc.news.planned_for", versionLabel(entry.version()))
                    : formatDate(entry.date(), de) + " · " + versionLabel(entry.version());
            // Right-aligned 7 px from the card's right edge.
            g.text(font, right, x + w - 7 - font.width(right), y + 6,
                    Theme.subtitle(), Ui.sh());

            int ty = y + 18;
            for (String line : boldWrap(font, entry.title(de), w - 16)) {
                Ui.boldText(g, font, line, x + 8, ty, Theme.text(), Theme.withAlpha(0x000000, 90));
                ty += 10;
            }
            ty += 2;
            // Body text keeps the theme text RGB but at alpha 215.
            int textColor = Theme.withAlpha(Theme.text() & 0xFFFFFF, 215);
            for (String line : Ui.wrap(font, entry.text(de), w - 16)) {
                g.text(font, line, x + 8, ty, textColor, Ui.sh());
                ty += 10;
            }
        }, null);
    }
}
