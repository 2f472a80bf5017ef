// Stand-in for Forge 1.20.1 net.minecraftforge.common.ForgeConfigSpec (not served by any registry).
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.FileConfig;

/**
 * A tree of typed config values with defaults, validators and comments. {@link #setConfig} takes a
 * loaded night-config {@link CommentedConfig}, corrects it (missing or invalid values get their
 * default, unknown keys are dropped) and saves it back when it is a file that needed correcting.
 */
public class ForgeConfigSpec {
    private final Map<List<String>, ValueSpec> values;
    private final Map<List<String>, String> levelComments;
    private CommentedConfig childConfig;

    private ForgeConfigSpec(Map<List<String>, ValueSpec> values, Map<List<String>, String> levelComments) {
        this.values = values;
        this.levelComments = levelComments;
    }

    /** The load point: hands the spec its (file) config. */
    public void setConfig(CommentedConfig config) {
        this.childConfig = config;
        if (config != null && !isCorrect(config)) {
            correct(config);
            if (config instanceof FileConfig file) file.save();
        }
        values.values().forEach(v -> v.owner.clearCache());
    }

    public boolean isLoaded() {
        return childConfig != null;
    }

    public void save() {
        if (childConfig == null) throw new IllegalStateException("Cannot save config value before config is loaded.");
        if (childConfig instanceof FileConfig file) file.save();
    }

    public boolean isCorrect(CommentedConfig config) {
        return fix(config, true) == 0;
    }

    public int correct(CommentedConfig config) {
        return fix(config, false);
    }

    private int fix(CommentedConfig config, boolean dryRun) {
        int changes = 0;
        for (Map.Entry<List<String>, ValueSpec> e : values.entrySet()) {
            ValueSpec spec = e.getValue();
            Object raw = config.get(e.getKey());
            if (!spec.test(raw)) {
                changes++;
                // A failing value is always replaced whole by its default. Forge instead clamps a
                // number outside its range to the nearest bound, and drops only the bad elements
                // from a list, falling back to the default only when none are left.
                if (!dryRun) config.set(e.getKey(), spec.storedDefault());
            }
            if (!dryRun && spec.comment != null) config.setComment(e.getKey(), spec.comment);
        }
        if (!dryRun) levelComments.forEach(config::setComment);
        return changes + dropUnknown(config, new ArrayList<>(), dryRun);
    }

    private int dropUnknown(UnmodifiableConfig level, List<String> prefix, boolean dryRun) {
        int changes = 0;
        for (UnmodifiableConfig.Entry entry : new ArrayList<>(level.entrySet())) {
            List<String> path = new ArrayList<>(prefix);
            path.add(entry.getKey());
            Object v = entry.getValue();
            if (values.containsKey(path)) continue;
            if (v instanceof UnmodifiableConfig sub && isBranch(path)) {
                changes += dropUnknown(sub, path, dryRun);
                continue;
            }
            changes++;
            if (!dryRun && level instanceof CommentedConfig c) c.remove(List.of(entry.getKey()));
        }
        return changes;
    }

    private boolean isBranch(List<String> path) {
        for (List<String> p : values.keySet()) {
            if (p.size() > path.size() && p.subList(0, path.size()).equals(path)) return true;
        }
        return false;
    }

    private static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    /** One value's rules: default, validator and comment. */
    private static final class ValueSpec {
        final Supplier<?> defaultSupplier;
        final Predicate<Object> validator;
        final String comment;
        ConfigValue<?> owner;

        ValueSpec(Supplier<?> defaultSupplier, Predicate<Object> validator, String comment) {
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
            this.comment = comment;
        }

        boolean test(Object raw) {
            return raw != null && validator.test(raw);
        }

        Object storedDefault() {
            Object d = defaultSupplier.get();
            return d instanceof Enum<?> en ? en.name() : d;
        }
    }

    public static class Builder {
        private final Map<List<String>, ValueSpec> values = new LinkedHashMap<>();
        private final Map<List<String>, String> levelComments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> created = new ArrayList<>();
        private final List<String> comment = new ArrayList<>();
        private boolean worldRestart;

        public Builder comment(String comment) {
            this.comment.add(comment);
            return this;
        }

        public Builder comment(String... comment) {
            this.comment.addAll(Arrays.asList(comment));
            return this;
        }

        /**
         * The key is ignored here, while Forge keeps it on the spec of the next value defined.
         */
        public Builder translation(String translationKey) {
            return this;
        }

        /**
         * The flag is cleared by the next takeComment and is never stored on any ValueSpec. So no
         * value here is marked as needing a world restart, unlike in Forge, whose value specs
         * record it.
         */
        public Builder worldRestart() {
            this.worldRestart = true;
            return this;
        }

        public Builder push(String path) {
            return push(split(path));
        }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            if (!comment.isEmpty()) {
                levelComments.put(List.copyOf(currentPath), takeComment());
            }
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + currentPath);
            for (int i = 0; i < count; i++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private String takeComment() {
            String c = comment.isEmpty() ? null : String.join("\n", comment);
            comment.clear();
            worldRestart = false;
            return c;
        }

        private <T, V extends ConfigValue<T>> V add(List<String> path, Supplier<T> def, Predicate<Object> validator, String extraComment,
                                                   Function<List<String>, V> make) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(path);
            if (values.containsKey(full)) throw new IllegalArgumentException("Config key " + String.join(".", full) + " defined twice");
            String c = takeComment();
            if (extraComment != null) c = c == null ? extraComment : c + "\n" + extraComment;
            ValueSpec spec = new ValueSpec(def, validator, c);
            V value = make.apply(List.copyOf(full));
            value.defaultSupplier = def;
            spec.owner = value;
            values.put(List.copyOf(full), spec);
            created.add(value);
            return value;
        }

        // Plain values

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return define(split(path), defaultValue);
        }

        public <T> ConfigValue<T> define(List<String> path, T defaultValue) {
            return define(path, () -> defaultValue, o -> o != null && defaultValue.getClass().isAssignableFrom(o.getClass()));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return define(split(path), () -> defaultValue, validator);
        }

        public <T> ConfigValue<T> define(String path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            return define(split(path), defaultSupplier, validator);
        }

        public <T> ConfigValue<T> define(List<String> path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            return add(path, defaultSupplier, validator, null, ConfigValue::new);
        }

        public <T> ConfigValue<T> defineInList(String path, T defaultValue, Collection<? extends T> acceptableValues) {
            return define(split(path), () -> defaultValue, acceptableValues::contains);
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return define(split(path), defaultValue);
        }

        public BooleanValue define(List<String> path, boolean defaultValue) {
            return add(path, () -> defaultValue, o -> o instanceof Boolean
                    || (o instanceof String s && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"))), null, BooleanValue::new);
        }

        // Ranges

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return defineInRange(split(path), defaultValue, min, max);
        }

        public IntValue defineInRange(List<String> path, int defaultValue, int min, int max) {
            return add(path, () -> defaultValue, o -> o instanceof Number n && n.longValue() >= min && n.longValue() <= max
                    && n.doubleValue() == n.longValue(), "Range: " + min + " ~ " + max, IntValue::new);
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return defineInRange(split(path), defaultValue, min, max);
        }

        public LongValue defineInRange(List<String> path, long defaultValue, long min, long max) {
            return add(path, () -> defaultValue, o -> o instanceof Number n && n.longValue() >= min && n.longValue() <= max,
                    "Range: " + min + " ~ " + max, LongValue::new);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return defineInRange(split(path), defaultValue, min, max);
        }

        public DoubleValue defineInRange(List<String> path, double defaultValue, double min, double max) {
            return add(path, () -> defaultValue, o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max,
                    "Range: " + min + " ~ " + max, DoubleValue::new);
        }

        // Enums

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return defineEnum(split(path), defaultValue, defaultValue.getDeclaringClass().getEnumConstants());
        }

        @SafeVarargs
        public final <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue, V... acceptableValues) {
            return defineEnum(split(path), defaultValue, acceptableValues);
        }

        @SafeVarargs
        public final <V extends Enum<V>> EnumValue<V> defineEnum(List<String> path, V defaultValue, V... acceptableValues) {
            Class<V> clazz = defaultValue.getDeclaringClass();
            List<V> ok = Arrays.asList(acceptableValues);
            return add(path, () -> defaultValue, o -> {
                V v = EnumValue.parse(clazz, o);
                return v != null && ok.contains(v);
            }, "Allowed Values: " + String.join(", ", ok.stream().map(Enum::name).toList()), p -> new EnumValue<>(p, clazz));
        }

        // Lists

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineList(split(path), defaultValue, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineList(List<String> path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineList(path, () -> defaultValue, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            return defineList(split(path), defaultSupplier, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineList(List<String> path, Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            return defineList(path, defaultSupplier, elementValidator, false);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineListAllowEmpty(split(path), () -> defaultValue, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineListAllowEmpty(path, () -> defaultValue, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            return defineListAllowEmpty(split(path), defaultSupplier, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path, Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            return defineList(path, defaultSupplier, elementValidator, true);
        }

        private <T> ConfigValue<List<? extends T>> defineList(List<String> path, Supplier<List<? extends T>> defaultSupplier,
                                                            Predicate<Object> elementValidator, boolean allowEmpty) {
            return add(path, defaultSupplier, o -> o instanceof List<?> l && (allowEmpty || !l.isEmpty())
                    && l.stream().allMatch(elementValidator), null, ConfigValue::new);
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(Collections.unmodifiableMap(new LinkedHashMap<>(values)), Map.copyOf(levelComments));
            created.forEach(v -> v.spec = spec);
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        ForgeConfigSpec spec;
        Supplier<T> defaultSupplier;
        private T cached;

        ConfigValue(List<String> path) {
            this.path = path;
        }

        public List<String> getPath() {
            return path;
        }

        /** The loaded value; throws IllegalStateException before the spec's config is loaded, as Forge does. */
        @Override
        public T get() {
            if (spec == null) throw new IllegalStateException("Cannot get config value before spec is built");
            if (spec.childConfig == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
            T v = cached;
            if (v == null) {
                Object raw = spec.childConfig.get(path);
                v = raw == null ? getDefault() : convert(raw);
                cached = v;
            }
            return v;
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        public void set(T value) {
            if (spec == null || spec.childConfig == null) throw new IllegalStateException("Cannot set config value before config is loaded.");
            spec.childConfig.set(path, value instanceof Enum<?> e ? e.name() : value);
            cached = null;
        }

        public void save() {
            spec.save();
        }

        void clearCache() {
            cached = null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path) { super(path); }

        @Override
        Boolean convert(Object raw) {
            return raw instanceof Boolean b ? b : Boolean.parseBoolean(String.valueOf(raw));
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path) { super(path); }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(List<String> path) { super(path); }

        @Override
        Long convert(Object raw) {
            return ((Number) raw).longValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path) { super(path); }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> clazz;

        EnumValue(List<String> path, Class<T> clazz) {
            super(path);
            this.clazz = clazz;
        }

        @Override
        T convert(Object raw) {
            T v = parse(clazz, raw);
            return v == null ? getDefault() : v;
        }

        static <V extends Enum<V>> V parse(Class<V> clazz, Object raw) {
            if (clazz.isInstance(raw)) return clazz.cast(raw);
            if (!(raw instanceof String s)) return null;
            for (V v : clazz.getEnumConstants()) {
                if (v.name().equalsIgnoreCase(s.toUpperCase(Locale.ROOT))) return v;
            }
            return null;
        }
    }
}
