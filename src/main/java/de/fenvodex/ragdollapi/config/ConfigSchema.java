/*
 * Declares settings through typed factory methods that each register an option, in order, with a
 * default, limit text and a parser that throws on bad input. parse turns a whole Properties set
 * into an immutable Values, and template renders the same options as a commented file. Values
 * holds only the settings that appear in the file, and get falls back to each option's default for
 * the rest, which is why defaults() is just an empty map.
 */
package de.fenvodex.ragdollapi.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;

/** Type-safe declaration of stable settings keys, defaults, allowed values, and comments. */
public final class ConfigSchema {

    /**
     * Record equality covers all five components, and a parser lambda compares by identity, so
     * lookups must use the Option instance returned by its factory method.
     */
    public record Option<T>(String key, T defaultValue, String description, String limits,
            Function<String, T> parser) { }

    public record Values(Map<Option<?>, Object> entries) {
        /**
         * Map.copyOf makes the snapshot unmodifiable and rejects null keys or values.
         */
        public Values { entries = Map.copyOf(entries); }
        @SuppressWarnings("unchecked")
        public <T> T get(final Option<T> option) {
            // The unchecked cast holds because parse stores only the value returned by this
            // option's own parser.
            return (T) this.entries.getOrDefault(option, option.defaultValue());
        }
    }

    private final List<Option<?>> options = new ArrayList<>();
    private final String title;

    public ConfigSchema(final String title) { this.title = title; }

    private <T> Option<T> add(final String key, final T def, final String description,
            final String limits, final Function<String, T> parser) {
        // Keys must be unique across the schema, so a second registration of the same key fails
        // while the schema is being built.
        if (this.options.stream().anyMatch(option -> option.key().equals(key))) {
            throw new IllegalArgumentException("Duplicate key: " + key);
        }
        Option<T> option = new Option<>(key, def, description, limits, parser);
        this.options.add(option);
        return option;
    }

    public Option<Boolean> bool(final String key, final boolean def, final String description) {
        return add(key, def, description, "true or false", text -> {
            if (text.equalsIgnoreCase("true")) return true;
            if (text.equalsIgnoreCase("false")) return false;
            throw new IllegalArgumentException("expected true or false");
        });
    }

    public Option<Integer> integer(final String key, final int def, final int min, final int max,
            final String description) {
        return add(key, def, description, min + " to " + max, text -> {
            int value = Integer.parseInt(text);
            // Bounds are inclusive; a NumberFormatException from parseInt is a RuntimeException,
            // so parse reports it with the key attached.
            if (value < min || value > max) throw new IllegalArgumentException("expected " + min + " to " + max);
            return value;
        });
    }

    public Option<Double> number(final String key, final double def, final double min,
            final double max, final String description) {
        return add(key, def, description, min + " to " + max, text -> {
            double value = Double.parseDouble(text);
            // isFinite rejects NaN, which the range checks alone would let through because every
            // comparison with NaN is false, and it rejects infinities too.
            if (!Double.isFinite(value) || value < min || value > max) {
                throw new IllegalArgumentException("expected finite number " + min + " to " + max);
            }
            return value;
        });
    }

    public Option<List<String>> ids(final String key, final String description) {
        return add(key, List.of(), description,
                "comma-separated namespace:id entries; blank means empty", text -> {
            if (text.isBlank()) return List.of();
            List<String> result = new ArrayList<>();
            // Limit -1 keeps trailing empty pieces, so "a:b," yields an empty entry that fails the
            // pattern instead of being dropped.
            for (String raw : text.split(",", -1)) {
                String id = raw.trim();
                // The namespace allows lowercase letters, digits, underscore, dot and dash, and
                // the path also allows slash: "minecraft:zombie" passes, "Minecraft:Zombie" fails.
                if (!id.matches("[a-z0-9_.-]+:[a-z0-9_./-]+")) {
                    throw new IllegalArgumentException("invalid registry ID: " + id);
                }
                result.add(id);
            }
            return List.copyOf(result);
        });
    }

    public List<Option<?>> options() { return List.copyOf(this.options); }

    public Values defaults() { return new Values(Map.of()); }

    public Values parse(final Properties properties) {
        // Every key is checked before any value is parsed, so a misspelled setting rejects the
        // whole file.
        for (String key : properties.stringPropertyNames()) {
            if (this.options.stream().noneMatch(option -> option.key().equals(key))) {
                throw new IllegalArgumentException("unknown setting: " + key);
            }
        }
        HashMap<Option<?>, Object> entries = new HashMap<>();
        for (Option<?> option : this.options) {
            String text = properties.getProperty(option.key());
            if (text != null) {
                // Trimming drops trailing spaces that load keeps; a parser error is rewrapped with
                // its key, as in "max: expected 1 to 20".
                try { entries.put(option, option.parser().apply(text.trim())); }
                catch (RuntimeException ex) {
                    throw new IllegalArgumentException(option.key() + ": " + ex.getMessage(), ex);
                }
            }
        }
        return new Values(entries);
    }

    public String template() {
        StringBuilder out = new StringBuilder("# " + this.title +
                "\n# UTF-8. Lines beginning with # are comments. Omitted settings use defaults.\n" +
                "# Invalid values reject the whole reload and keep the previous settings.\n\n");
        for (Option<?> option : this.options) {
            Object def = option.defaultValue();
            // A list default is written comma-joined, so an empty list becomes "key=", which ids
            // parses back to an empty list; the comment line shows it as "(empty)".
            String text = def instanceof List<?> list
                    ? String.join(",", list.stream().map(Object::toString).toList()) : def.toString();
            out.append("# ").append(option.description()).append("\n# Allowed: ")
                    .append(option.limits()).append("; default: ")
                    .append(text.isEmpty() ? "(empty)" : text).append('\n')
                    .append(option.key()).append('=').append(text).append("\n\n");
        }
        return out.toString();
    }
}
