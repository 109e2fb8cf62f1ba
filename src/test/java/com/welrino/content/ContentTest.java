package com.welrino.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

class ContentTest {

    @Nested
    class JsonTest {

        @Test
        void writeThenParseGivesTheSameValues() {
            Map<String, Object> root = new LinkedHashMap<>();
            root.put("zeta", "quote \" backslash \\ slash / line\nbreak tab\t ctrl \u0001 é ✓");
            root.put("alpha", List.of(1L, -2L, 1.5, true, false));
            root.put("nothing", null);
            Map<String, Object> inner = new LinkedHashMap<>();
            inner.put("empty", List.of());
            inner.put("obj", new LinkedHashMap<>());
            root.put("inner", inner);

            String json = Json.write(root);
            assertFalse(json.endsWith("\n"));
            Object back = Json.parse(json);
            assertEquals(root, back);
            // Key order is the file order, not sorted.
            assertEquals(List.of("zeta", "alpha", "nothing", "inner"), new ArrayList<>(((Map<?, ?>) back).keySet()));
        }

        @Test
        void numbersEscapesAndWhitespace() {
            Object v = Json.parse(" [ 0, -7, 12345678901, 2.5, 1e3, \"\\u00e9\\n\\/\" , null ]\n");
            assertEquals(Arrays.asList(0L, -7L, 12345678901L, 2.5, 1000.0, "é\n/", null), v);
            // Integer is written like Long, so Announcements' "format": 1 reads back as 1L.
            assertEquals(Map.of("format", 1L), Json.parse(Json.write(Map.of("format", 1))));
        }

        @Test
        void badInputThrowsWithAMessage() {
            for (String bad : List.of("", "   ", "{", "[1,]", "{\"a\":1} x", "{\"a\" 1}", "{a:1}",
                    "\"open", "tru", "01", "-", "1.", "\"\\x\"", "\"\\u12\"", "\"tab\there\"", "[1 2]")) {
                IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> Json.parse(bad), bad);
                assertNotNull(e.getMessage(), bad);
                assertFalse(e.getMessage().isBlank(), bad);
            }
            assertThrows(IllegalArgumentException.class, () -> Json.write(Double.NaN));
        }
    }

    @Nested
    class NewsTest {

        private final News news = News.bundled();

        @Test
        void bundledFileParses() {
            assertSame(news, News.bundled());
            assertEquals(6, news.entries().size());
            assertEquals(1, news.planned().size());
            assertTrue(news.planned().get(0).planned());
            // Newest version first, each version in one run, so NewsPage gives one header per version.
            List<String> versions = news.entries().stream().map(News.Entry::version).distinct().toList();
            assertEquals(List.of("1.2.0", "1.1.0", "1.0.0"), versions);
            for (News.Entry e : news.entries()) {
                assertFalse(e.planned(), e.id());
                assertNotNull(e.date(), e.id());
                assertFalse(e.title(false).isBlank(), e.id());
                assertFalse(e.text(false).isBlank(), e.id());
                // No German text is shipped; the German view falls back to English.
                assertEquals(e.title(false), e.title(true), e.id());
            }
        }

        @Test
        void unreadAndAllRead() {
            String first = news.entries().get(0).id();
            String plannedId = news.planned().get(0).id();
            Set<String> read = News.parseIds("gone," + first + "," + plannedId);
            assertEquals(6, news.unreadCount(Set.of()));
            assertEquals(5, news.unreadCount(read));
            assertFalse(news.unread(read).stream().anyMatch(e -> e.id().equals(first)));

            Set<String> all = news.allRead(read);
            assertEquals(3, read.size()); // a new set, the old one is untouched
            assertTrue(all.contains("gone"));
            assertEquals(0, news.unreadCount(all));
            // Everything read already: allRead adds nothing, so NewsState skips the save.
            assertEquals(all, news.allRead(all));
        }

        @Test
        void unknownTypeReadsAsInfoAndVersionsSortNumerically() {
            News n = News.of(ContentFile.parse("[a]\ntype = wobble\nversion = 1.2.0\n[b]\ntype = fix\nversion = 1.2.0\n"
                    + "[d]\nversion = 1.10.0-beta1\n[c]\nversion = 1.10.0\n[e]\nversion = 1.9.0\n"));
            assertEquals(List.of("c", "d", "e", "a", "b"), n.entries().stream().map(News.Entry::id).toList());
            assertEquals(News.Type.INFO, n.entries().get(3).type());
            assertEquals(News.Type.FIX, n.entries().get(4).type());
            assertEquals("dnc.news.type.fix", News.Type.FIX.labelKey());
        }

        @Test
        void idListsRoundTrip() {
            Set<String> empty = News.parseIds("");
            assertTrue(empty.isEmpty());
            empty.add("x"); // Tutorial adds to the parsed set
            List<String> ids = List.of("welcome", "2026-07-01-abc-1z", "hud");
            assertEquals(ids, new ArrayList<>(News.parseIds(News.joinIds(ids))));
        }
    }

    @Nested
    class TutorialTest {

        private final TutorialContent tutorial = TutorialContent.bundled();
        private static final List<String> LEGACY = List.of("welcome", "hud", "minimap", "worldmap", "settings", "try", "finish");
        private static final Set<String> VIEWS = Set.of("logo", "hud", "minimap", "menu", "key:menu", "news",
                "announcements", "settings", "try", "finish");
        private static final Set<String> PLACEHOLDERS = Set.of("key:menu", "key:minimap", "version", "cat:map",
                "cat:news", "cat:announcements", "cat:tutorial");

        @Test
        void bundledStepsAreTheOnesTheCodeDraws() {
            assertEquals(10, tutorial.steps().size());
            assertEquals(tutorial.steps().stream().map(TutorialContent.Step::id).toList(), tutorial.ids());
            assertTrue(tutorial.ids().containsAll(LEGACY));
            assertEquals("finish", tutorial.ids().get(tutorial.ids().size() - 1));
            Pattern ph = Pattern.compile("\\{([^{}]+)}");
            for (TutorialContent.Step s : tutorial.steps()) {
                assertTrue(VIEWS.contains(s.view()), s.id() + " view " + s.view());
                assertFalse(s.title(false).isBlank(), s.id());
                assertFalse(s.text(false).isBlank(), s.id());
                Matcher m = ph.matcher(s.title(false) + s.text(false) + s.block().get("done.en", ""));
                while (m.find()) assertTrue(PLACEHOLDERS.contains(m.group(1)), s.id() + " " + m.group());
            }
            TutorialContent.Step tryStep = tutorial.steps().get(tutorial.ids().indexOf("try"));
            assertEquals("try", tryStep.view());
            assertFalse(ContentFile.localized(tryStep.block(), "done", false).isBlank());
        }

        @Test
        void unseenAfterTheOldTutorial() {
            List<TutorialContent.Step> fresh = tutorial.unseen(Set.copyOf(LEGACY));
            assertEquals(List.of("menu", "news", "announcements"), fresh.stream().map(TutorialContent.Step::id).toList());
            assertTrue(tutorial.steps().indexOf(fresh.get(0)) >= 0);
            assertTrue(tutorial.unseen(Set.copyOf(tutorial.ids())).isEmpty());
        }

        @Test
        void fillKeepsUnknownPlaceholders() {
            String out = TutorialContent.fill("Press {key:menu}, {nope} or {cash} {open",
                    name -> switch (name) {
                        case "key:menu" -> "J";
                        case "cash" -> "$1 \\";
                        default -> null;
                    });
            assertEquals("Press J, {nope} or $1 \\ {open", out);
        }

        @Test
        void titleFallsBackToTheIdAndViewIsNeverNull() {
            TutorialContent t = TutorialContent.of(ContentFile.parse("[bare]\ntext.en = x\n"));
            assertEquals("bare", t.steps().get(0).title(false));
            assertEquals("", t.steps().get(0).view());
        }
    }
}
