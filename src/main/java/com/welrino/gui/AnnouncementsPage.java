/*
 * Builds the rows of the announcements page from the shared channel and drives edits through it.
 * build refreshes the channel if its data is stale, records which entries are still unread in the
 * static highlight set, and then marks everything read. Each entry becomes a custom card row,
 * whose renderer stores button rectangles in the hit-area maps that its click handler later reads.
 * Composing, editing and deleting all end in a confirm dialog that calls publish on the channel
 * with a list transform; done reports the outcome and rebuilds the screen.
 */
package com.welrino.gui;

import com.welrino.content.Announcements;
import com.welrino.logic.Notifications;
import com.welrino.net.AnnouncementChannel;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.client.resources.language.I18n;

/**
 * Mitteilungen: Ankündigungen und Entwickler-Werkzeuge
 * (Token, Veröffentlichen). Datenhaltung/Netz: {@link AnnouncementChannel}.
 */
public final class AnnouncementsPage {

    private AnnouncementsPage() {}

    /**
     * IDs that were unread when build ran. Entries keep their "new" marking on later rebuilds even
     * though markAllRead has since stored them as read, because this class only ever adds to the
     * set.
     */
    private static final Set<String> highlight = new HashSet<>();

    private static String tr(String key, Object... args) { return I18n.get(key, args); }

    private static AnnouncementChannel ch() { return AnnouncementState.channel(); }

    public static void build(MainScreen screen, List<Row> rows) {
        AnnouncementChannel ch = ch();
        // When the screen reports an announcement update, no refresh is requested here.
        if (!screen.announcementUpdate()) ch.refreshIfOlder(5 * 60_000L); // Beim Öffnen: höchstens alle 5 Min. neu laden.
        // Alles, was zum Zeitpunkt des Öffnens noch ungelesen ist, wird
        // hervorgehoben; danach gilt alles als gelesen.
        Set<String> readIds = AnnouncementState.read();
        for (Announcements.Entry e : ch.list()) if (!readIds.contains(e.id())) highlight.add(e.id());
        // Must run after the highlight set is filled, since afterwards read() already contains
        // every loaded ID.
        AnnouncementState.markAllRead();
        // Kanal-Status
        rows.add(new Row.Action(() -> tr("dnc.ann.channel"), AnnouncementsPage::statusText,
                List.of(new Row.Btn(() -> tr(ch.busy() && !ch.publishing() ? "dnc.ann.loading" : "dnc.ann.refresh"), ch::refresh, () -> ch.configured() && !ch.busy(), 0))));
        // Mitteilungsliste
        List<Announcements.Entry> list = ch.list();
        // An empty list shows a loading text only while the status is LOADING. Any other status
        // counts as "no announcements".
        if (list.isEmpty()) rows.add(new Row.Text(() -> tr(ch.status() == AnnouncementChannel.Status.LOADING ? "dnc.ann.loading_text" : "dnc.ann.none"), true));
        for (Announcements.Entry e : list) rows.add(card(screen, e));
        // ----- Entwickler-Bereich -----
        rows.add(new Row.Header("dnc.sec.ann_dev"));
        // The colour falls back to subtitle for NONE, CHECKING and NO_PERMISSION.
        rows.add(new Row.Info(() -> tr("dnc.ann.access"), AnnouncementsPage::accessText, () -> ch.isDeveloper() ? Theme.success()
                : ch.access() == AnnouncementChannel.Access.BAD_TOKEN || ch.access() == AnnouncementChannel.Access.ERROR
                || ch.access() == AnnouncementChannel.Access.TOKEN_READ_ONLY || ch.access() == AnnouncementChannel.Access.TOKEN_NO_REPO ? Theme.warning() : Theme.subtitle()));
        // After a token is entered or replaced, the resulting access is shown as a notification
        // before the rebuild. Removing a token sets an empty string, and that button is enabled
        // only while a token exists.
        rows.add(new Row.Action(() -> tr("dnc.ann.token"), () -> tr("dnc.ann.token_desc"), List.of(
                new Row.Btn(() -> tr(ch.hasToken() ? "dnc.ann.token_change" : "dnc.ann.token_enter"),
                        () -> screen.inputDialog(tr("dnc.ann.token"), tr("dnc.ann.token_dialog", ch.configured() ? ch.repo() : "-"), "", 200, true,
                                t -> ch.setToken(t, a -> { accessNote(a); screen.rebuild(); })), () -> ch.configured(), 0),
                new Row.Btn(() -> tr("dnc.ann.token_remove"), () -> ch.setToken("", a -> screen.rebuild()), ch::hasToken, 2))));
        // The write button exists only for developers and stays disabled while the channel is
        // busy.
        if (ch.isDeveloper()) {
            rows.add(new Row.Action(() -> tr("dnc.ann.new"), () -> tr("dnc.ann.new_desc"),
                    List.of(new Row.Btn(() -> tr(ch.publishing() ? "dnc.ann.publishing" : "dnc.ann.write"), () -> compose(screen, null), () -> !ch.busy(), 1))));
            // (Ändern/Löschen je Mitteilung direkt auf der Karte.)
        }
        // Kontext
        if (!ch.configured()) rows.add(new Row.Text(() -> tr("dnc.ann.not_configured_dev"), true));
        else rows.add(new Row.Text(() -> tr("dnc.ann.dev_info", ch.repo(), ch.path()), true));
        rows.add(new Row.Text(() -> tr("dnc.ann.news_hint"), true));
    }

    /**
     * OK shows the time of the last load as HH:mm in the system time zone. IDLE and LOADING share
     * one text.
     */
    static String statusText() {
        AnnouncementChannel ch = ch();
        return switch (ch.status()) {
            case NOT_CONFIGURED -> tr("dnc.ann.st_none");
            case IDLE, LOADING -> tr("dnc.ann.st_loading");
            case OK -> tr("dnc.ann.st_ok", DateTimeFormatter.ofPattern("HH:mm").format(LocalTime.ofInstant(Instant.ofEpochMilli(ch.lastLoaded()), ZoneId.systemDefault())));
            case OFFLINE -> tr("dnc.ann.st_offline");
            case ERROR -> tr("dnc.ann.st_error");
        };
    }

    /**
     * The TOKEN_NO_REPO text embeds the configured repo name.
     */
    static String accessText() {
        return switch (ch().access()) {
            case NONE -> tr("dnc.ann.acc_none");
            case CHECKING -> tr("dnc.ann.acc_checking");
            case DEVELOPER -> tr("dnc.ann.acc_dev");
            case NO_PERMISSION -> tr("dnc.ann.acc_noperm");
            case TOKEN_READ_ONLY -> tr("dnc.ann.acc_readonly");
            case TOKEN_NO_REPO -> tr("dnc.ann.acc_norepo", ch().repo());
            case BAD_TOKEN -> tr("dnc.ann.acc_bad");
            case ERROR -> tr("dnc.ann.acc_error");
        };
    }

    /**
     * Only DEVELOPER access is reported as success. Every other result, including CHECKING,
     * appears as a warning.
     */
    private static void accessNote(AnnouncementChannel.Access a) {
        Notifications.system(a == AnnouncementChannel.Access.DEVELOPER ? Notifications.Kind.SUCCESS : Notifications.Kind.WARNING,
                tr("dnc.ann.access"), accessText());
    }

    // ---------- Komponieren (schrittweise Freitext-Eingabe) ----------

    static void compose(MainScreen screen, Announcements.Entry editing) {
        // Title, body and category are asked one after another in nested dialogs, each prefilled
        // from editing when it is present.
        screen.inputDialog(tr(editing == null ? "dnc.ann.new" : "dnc.ann.edit"), tr("dnc.ann.step_title"), editing == null ? "" : editing.title(), Announcements.MAX_TITLE, false, title -> {
            // A title that is empty after cleaning stops the chain with an error notification, and
            // no later dialog opens. The body is checked the same way.
            if (Announcements.clean(title, Announcements.MAX_TITLE).isEmpty()) { error(tr("dnc.ann.err_title")); return; }
            screen.inputDialog(tr(editing == null ? "dnc.ann.new" : "dnc.ann.edit"), tr("dnc.ann.step_text"), editing == null ? "" : editing.text(), Announcements.MAX_TEXT, false, body -> {
                if (Announcements.clean(body, Announcements.MAX_TEXT).isEmpty()) { error(tr("dnc.ann.err_text")); return; }
                // The category is not checked here, so an empty input is passed on to create or
                // edited unchanged.
                screen.inputDialog(tr(editing == null ? "dnc.ann.new" : "dnc.ann.edit"), tr("dnc.ann.step_category"), editing != null && editing.category() != null ? editing.category() : "", Announcements.MAX_CATEGORY, false, category -> {
                    preview(screen, editing, title, body, category);
                });
            });
        });
    }

    /**
     * Builds the final entry dated today, either new or derived from editing, and shows a
     * confirmation. Publishing passes the channel a function that adds or replaces the entry in
     * the current list, plus a message text that names the title.
     */
    private static void preview(MainScreen screen, Announcements.Entry editing, String title, String body, String category) {
        LocalDate today = LocalDate.now();
        Announcements.Entry entry = editing == null ? AnnouncementChannel.create(title, body, category, today)
                : AnnouncementChannel.edited(editing, title, body, category, today);
        // For example, title "Update", category "Info" and text "Fix" give "Update [Info] – Fix".
        // Without a category the bracket part is left out.
        String summary = entry.title() + (entry.category() == null ? "" : " [" + entry.category() + "]") + " – " + entry.text();
        screen.dialog(tr(editing == null ? "dnc.ann.confirm_new" : "dnc.ann.confirm_edit"), Ui.ellipsize(screen.font(), summary, 2000),
                Row.Btn.of("gui.cancel", () -> {}),
                Row.Btn.primary(editing == null ? "dnc.ann.publish" : "dnc.ann.save", () -> ch().publish(list -> editing == null ? Announcements.withAdded(list, entry) : Announcements.withReplaced(list, entry), "RAVEN NEXT LEVEL: " + (editing == null ? "Ankündigung veröffentlicht: " : "Ankündigung bearbeitet: ") + entry.title(),
                        err -> done(screen, err, editing == null ? "dnc.ann.ok_new" : "dnc.ann.ok_edit"))));
    }

    /**
     * Deletion passes the channel a transform that drops the entry by ID, and reports through done
     * like publishing.
     */
    private static void delete(MainScreen screen, Announcements.Entry entry) {
        screen.dialog(tr("dnc.ann.confirm_delete"), tr("dnc.ann.confirm_delete_text", entry.title()), Row.Btn.of("gui.cancel", () -> {}),
                Row.Btn.danger("dnc.ann.delete", () -> ch().publish(list -> Announcements.without(list, entry.id()), "RAVEN NEXT LEVEL: Ankündigung gelöscht: " + entry.title(),
                        err -> done(screen, err, "dnc.ann.ok_delete"))));
    }

    /**
     * On success the list now holds the published change, so markAllRead stores it as read and the
     * author's own entry does not count as unread. Known error strings become translated texts,
     * and any other error string is shown as it is.
     */
    private static void done(MainScreen screen, String error, String okKey) {
        if (error == null) {
            Notifications.system(Notifications.Kind.SUCCESS, tr("dnc.ann.title"), tr(okKey));
            AnnouncementState.markAllRead();
        } else {
            String msg = switch (error) {
                case "bad token" -> tr("dnc.ann.acc_bad");
                case "no permission" -> tr("dnc.ann.acc_noperm");
                case "token read only" -> tr("dnc.ann.acc_readonly");
                case "token no repo" -> tr("dnc.ann.acc_norepo", ch().repo());
                case "busy" -> tr("dnc.ann.err_busy");
                default -> error;
            };
            error(tr("dnc.ann.err_publish", msg));
        }
        screen.rebuild();
    }

    private static void error(String msg) {
        Notifications.system(Notifications.Kind.ERROR, tr("dnc.ann.title"), msg);
    }

    // ---------- Ankündigungskarte ----------

    static String date(LocalDate d) {
        // German format pads day and month to two digits (day.month.year). Other languages get the
        // ISO form year-month-day from LocalDate.toString.
        return Lang.german() ? String.format("%02d.%02d.%d", d.getDayOfMonth(), d.getMonthValue(), d.getYear()) : d.toString();
    }

    /**
     * Card height is 25 plus 10 per wrapped body line, plus 10 when an update date exists. Three
     * lines with an update give 25 + 30 + 10 = 65. The wrap width w - 16 matches the one used for
     * drawing, so height and drawn lines agree.
     */
    private static Row card(MainScreen screen, Announcements.Entry e) {
        return new Row.Custom(w -> {
            int lines = Math.max(1, Ui.wrap(screen.font(), e.text(), w - 16).size());
            return 25 + lines * 10 + (e.updated() != null ? 10 : 0);
        }, (scr, g, x, y, w, hh, mx, my) -> {
            Font font = scr.font();
            boolean neu = highlight.contains(e.id());
            int cardAccent = Theme.apply(0xFF22D3EE); // Akzentfarbe der Karte
            // Startposition des Kopftexts.
            int headLeft = (Vanilla.on() || Theme.flat()) ? x + 4 : x + 7;
            // Flat or vanilla style draws a tinted fill and outline for unread entries, then
            // places the "new" label and the category text in a row. Each of them advances cx by
            // its width plus 5, and the title starts at the final cx.
            if (Vanilla.on() || Theme.flat()) {
                // Akzenttext statt Füllung + Punkt; ungelesene Mitteilungen
                // werden hervorgehoben.
                int cx = x + 4;
                if (neu) {
                    int accent = Vanilla.on() ? Theme.apply(0xFFFFFF55) : Theme.selected();
                    // The alpha byte is 22 scaled by Theme.alpha, combined with the RGB of the
                    // accent colour.
                    g.fill(x - 2, y, x + w + 2, y + hh - 2, (accent & 0xFFFFFF) | (Math.round(22 * Theme.alpha) << 24));
                    g.outline(x - 2, y, w + 4, hh - 2, accent);
                }
                if (neu) {
                    g.text(font, tr("dnc.news.new"), cx, y + 6, Vanilla.on() ? Theme.apply(0xFFFFFF55) : Theme.selected(), Vanilla.on());
                    cx += font.width(tr("dnc.news.new")) + 5;
                }
                if (e.category() != null) {
                    String cat = "[" + Ui.ellipsize(font, e.category(), 80) + "]";
                    g.text(font, cat, cx, y + 6, Theme.subtitle(), Vanilla.on());
                    cx += font.width(cat) + 5;
                }
                headLeft = cx;
            } else {
                // Glas-Karte je Mitteilung; bei Ungelesen durchgehend farbig umrandet.
                Ui.round2(g, x, y, w, hh - 2, neu ? Theme.withAlpha(0xFF5A6E, 150) : Theme.withAlpha(0xFFFFFF, 22));
                // Inner fill inset by one pixel inside the outer border. The border is reddish for
                // unread entries.
                Ui.round2(g, x + 1, y + 1, w - 2, hh - 4, Theme.button());
                // Two-pixel accent stripe along the left edge.
                g.fill(x + 1, y + 3, x + 3, y + hh - 5, cardAccent);
                // Titelzeile: Kategorie-Chip und "Neu"-Marke links, Datum rechts (umbrochener Fließtext in den Zeilen darunter).
                headLeft = x + 7;
                // Ui.chip returns the drawn width; the 4 added keeps a gap before the next chip or
                // the title.
                if (e.category() != null) headLeft += Ui.chip(g, font, Ui.ellipsize(font, e.category(), 80), headLeft, y + 4, Theme.withAlpha(0x22D3EE, 50), cardAccent, Theme.apply(0xFFFFFFFF)) + 4;
                if (neu) headLeft += Ui.chip(g, font, tr("dnc.news.new"), headLeft, y + 4, Theme.apply(0xFFFF3B47), Theme.apply(0xFFFF8A94), Theme.apply(0xFFFFFFFF)) + 4;
            }
            // Aktionen (nur Entwickler): Löschen | Ändern – direkt rechts auf der Karte.
            int ax1 = x + w - 7;
            // Hit areas are cleared on every draw, so a card drawn while the player is not a
            // developer leaves no clickable buttons behind.
            deleteHitAreas.remove(e.id()); editHitAreas.remove(e.id());
            if (ch().isDeveloper()) {
                String del = tr("dnc.ann.delete"), edit = tr("dnc.ann.edit_short");
                int dw = font.width(del) + 8, ew = font.width(edit) + 8;
                // Delete sits at the right edge, and edit sits 3 px to its left. Hover uses the
                // rectangle from y+4 to y+15, the same 11 px height that is stored as the hit
                // area.
                int dx = ax1 - dw, edx = dx - 3 - ew;
                boolean dhov = mx >= dx && mx < dx + dw && my >= y + 4 && my < y + 15;
                boolean ehov = mx >= edx && mx < edx + ew && my >= y + 4 && my < y + 15;
                if (Vanilla.on() || Theme.flat()) {
                    Ui.button(g, dx, y + 3, dw, 13, dhov, false, true);
                    g.text(font, del, dx + 4, y + 6, Theme.warning(), Vanilla.on());
                    Ui.button(g, edx, y + 3, ew, 13, ehov, false, true);
                    g.text(font, edit, edx + 4, y + 6, Theme.text(), Vanilla.on());
                } else {
                    Ui.round2(g, dx, y + 4, dw, 11, dhov ? Theme.warning() : Theme.withAlpha(Theme.warning() & 0xFFFFFF, 90));
                    g.text(font, del, dx + 4, y + 6, Theme.apply(0xFFFFFFFF), Ui.sh());
                    Ui.round2(g, edx, y + 4, ew, 11, ehov ? Theme.selected() : Theme.withAlpha(Theme.selected() & 0xFFFFFF, 90));
                    g.text(font, edit, edx + 4, y + 6, Theme.apply(0xFFFFFFFF), Ui.sh());
                }
                editHitAreas.put(e.id(), new int[]{edx, y + 4, ew, 11});
                deleteHitAreas.put(e.id(), new int[]{dx, y + 4, dw, 11});
                // Moves the right limit left of the buttons so the date is right-aligned before
                // them.
                ax1 = edx - 4;
            }
            String date = date(e.date());
            int dateX = ax1 - font.width(date);
            if (Vanilla.on() || Theme.flat()) {
                // Datum = Akzent + Unterstreichung.
                int ac = Vanilla.on() ? Theme.apply(0xFFFFFF55) : Theme.selected();
                g.text(font, date, dateX, y + 6, ac, Vanilla.on());
                g.fill(dateX, y + 15, dateX + font.width(date), y + 16, ac);
            } else {
                g.text(font, date, dateX, y + 6, Theme.subtitle(), Ui.sh());
            }
            String head = e.title();
            while (head.length() > 1 && Ui.boldWidth(font, head) > dateX - headLeft - 8) head = head.substring(0, head.length() - 2) + '…';
            if (Vanilla.on() || Theme.flat()) g.text(font, head, headLeft, y + 6, Theme.apply(0xFFFFFFFF), Vanilla.on());
            else Ui.boldText(g, font, head, headLeft, y + 6, Theme.text(), Theme.withAlpha(0x000000, 90));
            // The body starts at y+20 with 10 px per line, which is the layout the height formula
            // above assumes.
            int ty = y + 20;
            for (String line : Ui.wrap(font, e.text(), w - 16)) {
                g.text(font, line, x + 8, ty, Theme.withAlpha(Theme.text() & 0xFFFFFF, 215), Ui.sh());
                ty += 10;
            }
            if (e.updated() != null) g.text(font, tr("dnc.ann.updated", date(e.updated())), x + 8, ty, Theme.subtitle(), Ui.sh());
        }, (scr, mx, my, button, x, y, w, hh) -> {
            // Uses the rectangles stored by the last draw of this card. Delete is tested before
            // edit, and a hit returns true to consume the click. Clicks are ignored while the
            // channel is busy.
            int[] dr = deleteHitAreas.get(e.id()), er = editHitAreas.get(e.id());
            if (ch().isDeveloper() && !ch().busy()) {
                if (dr != null && mx >= dr[0] && mx < dr[0] + dr[2] && my >= dr[1] && my < dr[1] + dr[3]) { delete(scr, e); return true; }
                if (er != null && mx >= er[0] && mx < er[0] + er[2] && my >= er[1] && my < er[1] + er[3]) { compose(scr, e); return true; }
            }
            return false;
        });
    }

    /**
     * Rectangles stored as {x, y, width, height}, keyed by entry ID. Written by the card renderer
     * and read by its click handler.
     */
    private static final Map<String, int[]> editHitAreas = new HashMap<>(), deleteHitAreas = new HashMap<>();
}
