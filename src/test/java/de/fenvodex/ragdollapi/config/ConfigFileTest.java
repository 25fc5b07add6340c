/*
 * Exercises ConfigFile on files in a JUnit temporary folder. prepare reads and checks the file,
 * and writes it from the schema template when it is absent; commit makes a prepared result what
 * values returns.
 */
package de.fenvodex.ragdollapi.config;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigFileTest {
    @TempDir Path dir;

    @Test
    void aMissingFileIsWrittenFromTheTemplate() throws Exception {
        // The sub folder does not exist yet, so prepare must create it too.
        ConfigFile file = new ConfigFile(dir.resolve("sub/physics.properties"), Settings.Physics.SCHEMA);
        assertEquals(true, file.prepare().get(Settings.Physics.ENABLED));
        assertEquals(Settings.Physics.SCHEMA.template(), Files.readString(file.path));
    }

    @Test
    void aByteOrderMarkIsDroppedAndARepeatedKeyRejected() throws Exception {
        ConfigFile file = new ConfigFile(dir.resolve("physics.properties"), Settings.Physics.SCHEMA);
        // A leading byte order mark must not hide the first key, and the same key given twice is
        // an error that names it.
        Files.writeString(file.path, "\uFEFFgeneral.enabled=false\n", StandardCharsets.UTF_8);
        assertEquals(false, file.prepare().get(Settings.Physics.ENABLED));
        Files.writeString(file.path, "general.enabled=false\ngeneral.enabled=true\n");
        assertTrue(assertThrows(IllegalArgumentException.class, file::prepare).getMessage().contains("duplicate setting: general.enabled"));
    }

    @Test
    void aFailedParseLeavesTheCommittedValues() throws Exception {
        ConfigFile file = new ConfigFile(dir.resolve("physics.properties"), Settings.Physics.SCHEMA);
        // Substeps of 8 is committed. 99 then fails to prepare, and the committed 8 stays.
        Files.writeString(file.path, "physics.substeps=8\n");
        file.commit(file.prepare());
        Files.writeString(file.path, "physics.substeps=99\n");
        assertThrows(IllegalArgumentException.class, file::prepare);
        assertEquals(8, file.values().get(Settings.Physics.SUBSTEPS));
    }
}
