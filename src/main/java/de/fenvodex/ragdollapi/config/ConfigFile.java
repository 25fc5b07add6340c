/*
 * Holds the current settings snapshot for one file, which starts as the schema defaults. prepare
 * writes the schema template when the file is absent, reads the file as UTF-8 properties and
 * returns the schema's parse without installing it. A later commit swaps the snapshot in one
 * volatile write, so values() returns either the old or the new immutable set.
 */
package de.fenvodex.ragdollapi.config;

import java.io.IOException;
import java.io.PushbackReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Properties;

/** One UTF-8 properties file whose complete successful parse can be committed at once. */
public final class ConfigFile {

    public final Path path;
    public final ConfigSchema schema;
    private volatile ConfigSchema.Values values;

    public ConfigFile(final Path path, final ConfigSchema schema) {
        this.path = path; this.schema = schema; this.values = schema.defaults();
    }

    public ConfigSchema.Values values() { return this.values; }

    /** Writes the template if the file is missing, then parses it. Format problems throw. */
    public ConfigSchema.Values prepare() throws IOException {
        // toAbsolutePath gives a bare relative file name a parent directory, since getParent on
        // such a path returns null.
        Files.createDirectories(this.path.toAbsolutePath().getParent());
        if (!Files.exists(this.path)) {
            // CREATE_NEW fails rather than overwriting if the file appears between the exists
            // check and this write.
            Files.writeString(this.path, this.schema.template(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE_NEW);
        }
        Properties props = new Properties() {
            // Properties.load stores each entry through put, so a key written twice throws instead
            // of the last line silently winning.
            @Override public synchronized Object put(Object key, Object value) {
                if (containsKey(key)) throw new IllegalArgumentException("duplicate setting: " + key);
                return super.put(key, value);
            }
        };
        try (PushbackReader reader = new PushbackReader(
                Files.newBufferedReader(this.path, StandardCharsets.UTF_8), 1)) {
            // Skips one leading byte order mark, which load would otherwise make part of the first
            // key; any other first character is pushed back.
            int first = reader.read();
            if (first != -1 && first != '\uFEFF') reader.unread(first);
            props.load(reader);
        }
        return this.schema.parse(props);
    }

    public void commit(final ConfigSchema.Values newValues) { this.values = newValues; }
}
