/*
 * Feeds text through java.util.Properties into ConfigSchema.parse, as a file on disk would be
 * read. It checks both the parsed values and the error messages.
 */
package de.fenvodex.ragdollapi.config;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class ConfigSchemaTest {
    private static ConfigSchema.Values parse(ConfigSchema schema, String text) throws IOException {
        Properties properties = new Properties();
        properties.load(new StringReader(text));
        return schema.parse(properties);
    }

    @Test
    void theTemplateParsesToTheDefaults() throws IOException {
        // For all three schemas, each option in the parsed template must equal its default, so the
        // template and the defaults cannot drift apart.
        for (ConfigSchema schema : new ConfigSchema[] {Settings.Physics.SCHEMA, Settings.Hit.SCHEMA, Settings.Camera.SCHEMA}) {
            ConfigSchema.Values parsed = parse(schema, schema.template());
            for (ConfigSchema.Option<?> option : schema.options())
                assertEquals(option.defaultValue(), parsed.get(option), option.key());
        }
    }

    @Test
    void badValuesAreRejectedNamingTheKey() {
        // Each pair is an input line and the start its error message must have, and that start is
        // always the key. For four, only the key prefix is pinned down. A trailing comma in the
        // deny list is rejected rather than ignored.
        String[][] cases = {
            {"physics.gravity2=0.1", "unknown setting: physics.gravity2"},
            {"physics.substeps=17", "physics.substeps: expected 4 to 16"},
            {"physics.gravity=NaN", "physics.gravity: expected finite number"},
            {"physics.substeps=four", "physics.substeps: "},
            {"general.enabled=yes", "general.enabled: expected true or false"},
            {"entities.denyList=minecraft:zombie,", "entities.denyList: invalid registry ID"},
        };
        for (String[] c : cases) {
            IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> parse(Settings.Physics.SCHEMA, c[0]), c[0]);
            assertTrue(e.getMessage().startsWith(c[1]), e.getMessage());
        }
    }

    @Test
    void valuesAreTrimmedAndIdListsSplit() throws IOException {
        // Spaces around 16 are trimmed, list entries are split at commas and trimmed, and an empty
        // value gives an empty list.
        ConfigSchema.Values values = parse(Settings.Physics.SCHEMA, "physics.substeps= 16 \nentities.denyList=minecraft:pig, minecraft:cow\ndimensions.denyList=");
        assertEquals(16, values.get(Settings.Physics.SUBSTEPS));
        assertEquals(java.util.List.of("minecraft:pig", "minecraft:cow"), values.get(Settings.Physics.DENY_ENTITIES));
        assertEquals(java.util.List.of(), values.get(Settings.Physics.DENY_DIMENSIONS));
    }
}
