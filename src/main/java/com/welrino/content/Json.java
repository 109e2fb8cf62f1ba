package com.welrino.content;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Small JSON reader and writer for the announcement feed and the contents API. Objects are
 * {@link Map}s with String keys in document order, arrays {@link List}s, integers {@link Long}s,
 * other numbers {@link Double}s, {@code null} a Java null.
 */
public final class Json {


    /**
     * pos is the index of the next unread character; every reader method leaves it just past what
     * it consumed.
     */
    private final String s;
    private int pos;

    private Json(String s) {
        this.s = s;
    }

    /**
     * Parse one JSON value. Empty input, trailing text and broken syntax throw an
     * {@link IllegalArgumentException} whose message names the problem and its position.
     */
    public static Object parse(String text) {
        // Without this, whitespace-only input would fail later as "unexpected end at position N"
        // instead of as an empty document.
        if (text == null || text.isBlank()) throw new IllegalArgumentException("empty document");
        Json p = new Json(text);
        Object value = p.value();
        p.skipSpace();
        // For "1 2" the value 1 is read and the parse fails with "trailing text at position 2".
        if (p.pos < text.length()) throw p.error("trailing text");
        return value;
    }

    /** Serialise without a trailing newline; map key order is kept. */
    public static String write(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    // ---- writing ----

    private static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof String str) {
            string(sb, str);
        } else if (o instanceof Boolean || o instanceof Integer || o instanceof Long) {
            sb.append(o);
        } else if (o instanceof Double d) {
            // JSON has no NaN or infinity.
            if (d.isNaN() || d.isInfinite()) throw new IllegalArgumentException("cannot write " + d);
            // Double.toString always keeps a fraction or exponent, so 1.0 is written as "1.0" and
            // reads back as a Double rather than a Long; 1.0E10 is valid JSON exponent syntax.
            sb.append(d);
        } else if (o instanceof Map<?, ?> map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : map.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                // Keys that are not Strings are written through String.valueOf, so a key 1 reads
                // back as the String "1".
                string(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof List<?> list) {
            sb.append('[');
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) sb.append(',');
                write(sb, list.get(i));
            }
            sb.append(']');
        } else {
            throw new IllegalArgumentException("cannot write " + o.getClass().getSimpleName());
        }
    }

    private static void string(StringBuilder sb, String str) {
        sb.append('"');
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                case '\b' -> sb.append("\\b");
                case '\f' -> sb.append("\\f");
                default -> {
                    if (c < ' ') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
            }
        }
        sb.append('"');
    }

    // ---- reading ----

    private IllegalArgumentException error(String what) {
        return new IllegalArgumentException(what + " at position " + pos);
    }

    private void skipSpace() {
        while (pos < s.length()) {
            char c = s.charAt(pos);
            // Only the four whitespace characters JSON allows are skipped; a form feed between
            // tokens is an unexpected character.
            if (c != ' ' && c != '\t' && c != '\n' && c != '\r') break;
            pos++;
        }
    }

    private Object value() {
        skipSpace();
        if (pos >= s.length()) throw error("unexpected end");
        char c = s.charAt(pos);
        return switch (c) {
            case '{' -> object();
            case '[' -> array();
            case '"' -> string();
            case 't' -> literal("true", Boolean.TRUE);
            case 'f' -> literal("false", Boolean.FALSE);
            case 'n' -> literal("null", null);
            default -> {
                if (c == '-' || (c >= '0' && c <= '9')) yield number();
                throw error("unexpected character '" + c + "'");
            }
        };
    }

    private Object literal(String word, Object result) {
        // Only the prefix is checked, so "truex" reads true and then fails on the 'x' as trailing
        // text or a missing separator.
        if (!s.startsWith(word, pos)) throw error("unknown word");
        pos += word.length();
        return result;
    }

    private Map<String, Object> object() {
        Map<String, Object> out = new LinkedHashMap<>();
        // Only called when the current character is '{', so it is skipped without a check.
        pos++; // {
        skipSpace();
        // After a comma the loop requires a key, so a trailing comma such as {"a":1,} fails with
        // "expected a key".
        if (pos < s.length() && s.charAt(pos) == '}') {
            pos++;
            return out;
        }
        while (true) {
            skipSpace();
            if (pos >= s.length() || s.charAt(pos) != '"') throw error("expected a key");
            String key = string();
            skipSpace();
            expect(':');
            // A repeated key replaces the earlier value.
            out.put(key, value());
            skipSpace();
            if (pos < s.length() && s.charAt(pos) == ',') {
                pos++;
                continue;
            }
            expect('}');
            return out;
        }
    }

    private List<Object> array() {
        List<Object> out = new ArrayList<>();
        pos++; // [
        skipSpace();
        if (pos < s.length() && s.charAt(pos) == ']') {
            pos++;
            return out;
        }
        while (true) {
            out.add(value());
            skipSpace();
            // [1,] fails in value() on the ']' because a comma must be followed by another value.
            if (pos < s.length() && s.charAt(pos) == ',') {
                pos++;
                continue;
            }
            expect(']');
            return out;
        }
    }

    private void expect(char c) {
        if (pos >= s.length() || s.charAt(pos) != c) throw error("expected '" + c + "'");
        pos++;
    }

    private String string() {
        pos++; // opening quote
        StringBuilder sb = new StringBuilder();
        while (true) {
            if (pos >= s.length()) throw error("unterminated string");
            char c = s.charAt(pos++);
            if (c == '"') return sb.toString();
            // Raw characters below the space must be escaped inside a JSON string.
            if (c < ' ') throw error("control character in string");
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            if (pos >= s.length()) throw error("unterminated string");
            char e = s.charAt(pos++);
            switch (e) {
                case '"', '\\', '/' -> sb.append(e);
                case 'b' -> sb.append('\b');
                case 'f' -> sb.append('\f');
                case 'n' -> sb.append('\n');
                case 'r' -> sb.append('\r');
                case 't' -> sb.append('\t');
                case 'u' -> {
                    // Four characters must remain before the hex digits are read. Each escape
                    // gives one UTF-16 char, so a surrogate pair written as two escapes joins
                    // again.
                    if (pos + 4 > s.length()) throw error("bad unicode escape");
                    int code = 0;
                    for (int i = 0; i < 4; i++) {
                        int digit = Character.digit(s.charAt(pos++), 16);
                        if (digit < 0) throw error("bad unicode escape");
                        code = code * 16 + digit;
                    }
                    sb.append((char) code);
                }
                default -> throw error("bad escape '\\" + e + "'");
            }
        }
    }

    private Object number() {
        int start = pos;
        boolean integer = true;
        // value() only calls this on '-' or a digit, so this charAt is in range.
        if (s.charAt(pos) == '-') pos++;
        // JSON allows a single zero or a digit run without a leading zero.
        if (pos < s.length() && s.charAt(pos) == '0') pos++;
        else if (digits() == 0) throw error("bad number");
        if (pos < s.length() && s.charAt(pos) == '.') {
            pos++;
            integer = false;
            // A fraction needs at least one digit, so "1." fails; ".5" never gets here because
            // value() rejects the '.'.
            if (digits() == 0) throw error("bad number");
        }
        if (pos < s.length() && (s.charAt(pos) == 'e' || s.charAt(pos) == 'E')) {
            pos++;
            integer = false;
            if (pos < s.length() && (s.charAt(pos) == '+' || s.charAt(pos) == '-')) pos++;
            if (digits() == 0) throw error("bad number");
        }
        String num = s.substring(start, pos);
        // "1e2" gives the Double 100.0, and "-0" gives the Long 0 without its sign.
        // 9223372036854775808 overflows a long and becomes the double 9.223372036854776E18.
        if (integer) {
            try {
                return Long.parseLong(num);
            } catch (NumberFormatException tooBig) {
                // Integers beyond the long range are kept as doubles.
            }
        }
        return Double.parseDouble(num);
    }

    private int digits() {
        int start = pos;
        while (pos < s.length() && s.charAt(pos) >= '0' && s.charAt(pos) <= '9') pos++;
        // The count lets callers require at least one digit.
        return pos - start;
    }
}
