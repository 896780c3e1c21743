// Stand-in for Forge's ForgeConfigSpec: a typed config spec backed by a night-config TOML file.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

/**
 * Holds typed config values and reads them from a TOML file through loadFrom(Path), which Forge's
 * spec does not have; in Forge the mod loader reads the file and hands the config to the spec.
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
    }

    /**
     * Host: reads the TOML file (creating it when missing). Missing, wrong-typed or out-of-range values
     * take their default, which is written back together with the comments; the file is saved only if
     * something had to change.
     */
    public synchronized void loadFrom(Path file) {
        try {
            Path parent = file.toAbsolutePath().getParent();
            if (parent != null) Files.createDirectories(parent);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try (CommentedFileConfig cfg = CommentedFileConfig.builder(file, TomlFormat.instance())
                .preserveInsertionOrder().sync().build()) {
            cfg.load();
            boolean changed = false;
            for (ConfigValue<?> v : values) {
                changed |= clearNonSectionParents(cfg, v.path);
                changed |= v.loadFrom(cfg);
            }
            for (Map.Entry<List<String>, String> e : sectionComments.entrySet()) {
                if (cfg.get(e.getKey()) instanceof Config && !sameComment(cfg.getComment(e.getKey()), e.getValue())) {
                    cfg.setComment(e.getKey(), e.getValue());
                    changed = true;
                }
            }
            if (changed) cfg.save();
        }
    }

    /** A plain value standing where a section of the path must be is removed. */
    private static boolean clearNonSectionParents(CommentedConfig cfg, List<String> path) {
        for (int i = 1; i < path.size(); i++) {
            List<String> parent = path.subList(0, i);
            Object raw = cfg.get(parent);
            if (raw == null || raw instanceof Config) continue;
            cfg.remove(parent);
            return true;
        }
        return false;
    }

    static boolean sameComment(String inFile, String wanted) {
        if (inFile == null) return wanted == null;
        if (wanted == null) return false;
        return normalize(inFile).equals(normalize(wanted));
    }

    private static List<String> normalize(String comment) {
        return Arrays.stream(comment.split("\n")).map(String::trim).toList();
    }

    private static List<String> split(String path) {
        return List.of(path.split("\\."));
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String pendingComment;

        public Builder() {}

        public Builder comment(String... lines) {
            pendingComment = String.join("\n", lines);
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(split(path));
            if (pendingComment != null) {
                sectionComments.put(List.copyOf(currentPath), pendingComment);
                pendingComment = null;
            }
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) throw new IllegalArgumentException("pop() without a matching push()");
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(split(path)), defaultValue, takeComment(null)));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            Function<Object, T> convert = raw -> type.isInstance(raw) ? castTo(raw) : null;
            return add(new ConfigValue<>(fullPath(split(path)), defaultValue, takeComment(null), convert));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(split(path)), defaultValue, min, max, takeComment(range(min, max))));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(new LongValue(fullPath(split(path)), defaultValue, min, max, takeComment(range(min, max))));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(split(path)), defaultValue, min, max, takeComment(range(min, max))));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path,
                Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            Function<Object, List<? extends T>> convert = raw -> {
                if (!(raw instanceof List<?> list)) return null;
                for (Object o : list) {
                    if (!elementValidator.test(o)) return null;
                }
                return castTo(List.copyOf(list));
            };
            return add(new ConfigValue<>(fullPath(path), defaultSupplier.get(), takeComment(null), convert));
        }

        public ForgeConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalStateException("push() without pop(): " + currentPath);
            return new ForgeConfigSpec(values, sectionComments);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            for (ConfigValue<?> v : values) {
                if (v.path.equals(value.path)) throw new IllegalArgumentException("Config key defined twice: " + value.path);
            }
            values.add(value);
            return value;
        }

        private List<String> fullPath(List<String> path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(path);
            return List.copyOf(full);
        }

        private String takeComment(String extraLine) {
            String c = pendingComment;
            pendingComment = null;
            if (extraLine == null) return c;
            return c == null ? extraLine : c + "\n" + extraLine;
        }

        private static String range(Object min, Object max) {
            return "Range: " + min + " ~ " + max;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T castTo(Object o) {
        return (T) o;
    }

    /** A value of the spec: answers the loaded value, or its default before loading. */
    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final Function<Object, T> convert;
        private volatile T value;

        ConfigValue(List<String> path, T defaultValue, String comment, Function<Object, T> convert) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.convert = convert;
            this.value = defaultValue;
        }

        @Override
        public T get() {
            // Before the file is loaded this returns the default, whereas Forge's
            // ConfigValue.get() throws an IllegalStateException at that point.
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        /** Takes the value from the file, or writes the default there; true if the file changed. */
        boolean loadFrom(CommentedConfig cfg) {
            boolean changed = false;
            Object raw = cfg.get(path);
            T loaded = raw == null ? null : convert.apply(raw);
            if (loaded == null) {
                loaded = defaultValue;
                cfg.set(path, defaultValue);
                changed = true;
            }
            value = loaded;
            if (comment != null && !sameComment(cfg.getComment(path), comment)) {
                cfg.setComment(path, comment);
                changed = true;
            }
            return changed;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment, raw -> raw instanceof Boolean b ? b : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max, String comment) {
            super(path, defaultValue, comment, raw -> {
                Long l = integral(raw);
                // An out-of-range number falls back to the default here, as it also does in
                // LongValue and DoubleValue, whereas Forge corrects it to the nearer bound of the
                // range.
                return l != null && l >= min && l <= max ? (Integer) l.intValue() : null;
            });
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(List<String> path, long defaultValue, long min, long max, String comment) {
            super(path, defaultValue, comment, raw -> {
                Long l = integral(raw);
                return l != null && l >= min && l <= max ? l : null;
            });
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, double min, double max, String comment) {
            super(path, defaultValue, comment, raw -> {
                if (!(raw instanceof Number n)) return null;
                double d = n.doubleValue();
                return !Double.isNaN(d) && d >= min && d <= max ? d : null;
            });
        }
    }

    /** Integer-typed TOML numbers (night-config gives Integer or Long); anything else is wrong-typed. */
    private static Long integral(Object raw) {
        if (raw instanceof Integer || raw instanceof Long || raw instanceof Short || raw instanceof Byte) {
            return ((Number) raw).longValue();
        }
        return null;
    }
}
