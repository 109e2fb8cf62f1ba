package com.welrino.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One configuration option. The base class owns identity, value, defaults, serialization and the
 * common metadata builder; the typed subclasses add range handling (Int), colour and enum values
 * and typed accessors.
 */
public abstract class Setting<T> {

    public final String key;
    public final Category category;
    public final String section;
    public final T defaultValue;
    protected T value;

    /** Included in profiles. */
    public boolean profile;
    /** True for the on/off capability switches counted as features. */
    public boolean feature;
    /** Extra search terms that are not part of the visible label or description. */
    public String keywords = "";
    /** Internal settings stay addressable by key but never show up in search or the recent list. */
    public boolean hidden;

    protected Setting(String key, Category category, String section, T defaultValue) {
        this.key = key;
        this.category = category;
        this.section = section;
        this.defaultValue = defaultValue;
        // The starting value skips sanitize, so a default outside an Int's range or a Color
        // default with alpha bits is kept exactly as given.
        this.value = defaultValue;
        // Registration happens before a subclass constructor body runs, so Int's min, max and step
        // and Choice's type are not yet set when the registry first holds the object.
        Settings.register(this);
    }

    // --- value -----------------------------------------------------------------------------

    public T get() {
        return value;
    }

    /** Change the value through the normal path: clamps, marks the settings dirty, notifies listeners. */
    public void set(T next) {
        // A null argument becomes the default here, and the equals check below compares with no
        // null check, so any override must never return null.
        T sanitized = sanitize(next);
        // Setting an equal value is a no-op: the settings stay clean, the recent list is untouched
        // and no listener fires.
        if (!sanitized.equals(value)) {
            value = sanitized;
            Settings.changed(this);
        }
    }

    /** Set without notifying listeners. */
    public void setSilently(T next) {
        // Skips the dirty flag and the recent list as well as the listeners; the caller must
        // refresh whatever shows this value.
        value = sanitize(next);
    }

    public void reset() {
        set(defaultValue);
    }

    public void resetSilently() {
        // Bypasses sanitize and the change path, so nothing is marked dirty or listed as recent.
        value = defaultValue;
    }

    public String serializeDefault() {
        return serialize(defaultValue);
    }

    public boolean isDefault() {
        return value.equals(defaultValue);
    }

    /** Clamp or repair an incoming value. The default implementation accepts nulls by resetting. */
    protected T sanitize(T next) {
        return next == null ? defaultValue : next;
    }

    // --- serialization ---------------------------------------------------------------------

    public abstract String serialize(T value);

    /** Inverse of {@link #serialize}. Returns null for unreadable input so the caller falls back. */
    public abstract T parse(String text);

    public String serialize() {
        return serialize(value);
    }

    /** Load from text. Returns whether the text was understood; unreadable values fall back. */
    public boolean load(String text) {
        // A missing entry leaves the current value alone and counts as understood; only text that
        // fails to parse resets to the default and reports false.
        if (text == null) return true;
        T parsed = parse(text.trim());
        if (parsed == null) {
            // Loading never notifies or marks dirty; the caller decides whether to announce the
            // change.
            value = defaultValue;
            return false;
        }
        value = sanitize(parsed);
        return true;
    }

    // --- metadata (label and description are translation keys) ----------------------------

    public String labelKey() {
        return "dnc.opt." + key;
    }

    public String descKey() {
        return "dnc.opt." + key + ".desc";
    }

    public Setting<T> profile() {
        this.profile = true;
        return this;
    }

    public Setting<T> feature() {
        this.feature = true;
        return this;
    }

    public Setting<T> hide() {
        this.hidden = true;
        return this;
    }

    public Setting<T> keywords(String words) {
        // Stored lower-cased so search can compare against its already lower-cased needle without
        // converting again.
        this.keywords = words.toLowerCase(Locale.ROOT);
        return this;
    }

    // --- kinds -----------------------------------------------------------------------------

    public static final class Bool extends Setting<Boolean> {

        public Bool(String key, Category category, String section, boolean defaultValue) {
            super(key, category, section, defaultValue);
        }

        public boolean on() {
            return value;
        }

        public void toggle() {
            set(!value);
        }

        @Override
        public String serialize(Boolean value) {
            return Boolean.toString(value);
        }

        @Override
        public Boolean parse(String text) {
            if (text.equalsIgnoreCase("true")) return true;
            if (text.equalsIgnoreCase("false")) return false;
            return null;
        }
    }

    /**
     * An integer with a range, a step and an optional unit suffix. Slider positions snap to the
     * step grid counted from min.
     */
    public static final class Int extends Setting<Integer> {

        public final int min;
        public final int max;
        public final int step;
        public final String suffix;

        public Int(String key, Category category, String section, int defaultValue,
                int min, int max, int step, String suffix) {
            super(key, category, section, defaultValue);
            this.min = min;
            this.max = max;
            // A step of zero or less would break the snapping division and make stepBy a no-op, so
            // it is raised to 1.
            this.step = Math.max(1, step);
            this.suffix = suffix;
        }

        public int i() {
            return value;
        }

        @Override
        protected Integer sanitize(Integer next) {
            if (next == null) return defaultValue;
            // Clamps only to the range, not to the step grid, so typed or loaded values may sit
            // between steps.
            return Math.max(min, Math.min(max, next));
        }

        /** Map a slider position in [0,1] to a value on the step grid. */
        public int fromFraction(double fraction) {
            double t = Math.max(0.0, Math.min(1.0, fraction));
            // The slider position is first mapped linearly, e.g. min 0, max 100, fraction 0.337
            // gives 34.
            int raw = (int) Math.round(min + t * (max - min));
            // snap to nearest step from min
            int snapped = min + Math.round((float) (raw - min) / step) * step;
            // Snapping can overshoot max when the range is not a whole number of steps, e.g. min
            // 0, max 7, step 5 and raw 6 snap to 10, clamped back to 7.
            return Math.max(min, Math.min(max, snapped));
        }

        /** Position of the current value in [0,1] for the slider. */
        public double fraction() {
            // An empty range would divide by zero, so it reads as the left end.
            if (max == min) return 0.0;
            return (value - min) / (double) (max - min);
        }

        /** Step by the given number of increments in either direction. */
        public void stepBy(int steps) {
            set(value + steps * step);
        }

        @Override
        public String serialize(Integer value) {
            return Integer.toString(value);
        }

        @Override
        public Integer parse(String text) {
            try {
                return Integer.parseInt(text);
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    /** RGB; the value carries no alpha, {@link #argb()} adds an opaque 0xFF. */
    public static final class Color extends Setting<Integer> {

        public Color(String key, Category category, String section, int rgb) {
            // Alpha bits in the default are stripped, so isDefault compares pure RGB against the
            // sanitized value.
            super(key, category, section, rgb & 0xFFFFFF);
        }

        public int rgb() {
            return value;
        }

        public int argb() {
            // value never carries bits above 24 once sanitized, so this OR always gives an opaque
            // colour.
            return 0xFF000000 | value;
        }

        @Override
        protected Integer sanitize(Integer next) {
            if (next == null) return defaultValue;
            return next & 0xFFFFFF;
        }

        @Override
        public String serialize(Integer value) {
            return Hex.format(value);
        }

        @Override
        public Integer parse(String text) {
            Hex.Result result = Hex.parse(text);
            return result.ok() ? result.rgb() : null;
        }
    }

    /** A closed set of values, label keys come from the enum's {@link Labeled}. */
    public static final class Choice<E extends Enum<E> & Labeled> extends Setting<E> {

        public final Class<E> type;

        public Choice(String key, Category category, String section, Class<E> type, E defaultValue) {
            super(key, category, section, defaultValue);
            this.type = type;
        }

        public E e() {
            return value;
        }

        public E[] values() {
            return type.getEnumConstants();
        }

        public void cycle(int direction) {
            E[] all = values();
            // floorMod wraps in both directions, e.g. ordinal 0 with direction -1 in a
            // three-constant enum lands on ordinal 2.
            int next = Math.floorMod(value.ordinal() + direction, all.length);
            set(all[next]);
        }

        @Override
        public String serialize(E value) {
            return value.name();
        }

        @Override
        public E parse(String text) {
            for (E candidate : type.getEnumConstants()) {
                // Matching ignores case, so hand-edited names in any case load, while serialize
                // always writes the exact constant name.
                if (candidate.name().equalsIgnoreCase(text)) return candidate;
            }
            return null;
        }
    }

    /**
     * Reads the registry directly, so the result is in registration order for that category.
     */
    public static List<Setting<?>> of(Category category) {
        List<Setting<?>> result = new ArrayList<>();
        for (Setting<?> setting : Settings.all()) {
            if (setting.category == category) result.add(setting);
        }
        return result;
    }
}
