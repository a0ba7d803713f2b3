/*
 * Starts the plug-in in a temporary folder and checks three things: enabling it writes a
 * config.yml with YAML storage, and the console gets answers from both /ezskills and /skills. The
 * finally block stops the server even when an assertion fails.
 */
package com.tellalix.ezskills;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EzSkillsTest {

    @TempDir
    Path folder;

    @Test
    void enablingWritesConfigAndRegistersCommands() throws Exception {
        TestServer test = new TestServer(folder);
        try {
            assertTrue(Files.readString(folder.resolve("plugins/EzSkills/config.yml")).contains("type: yaml"));
            assertTrue(test.run("/ezskills").contains("[console] Usage:"));
            assertTrue(test.run("/skills").contains("[console] Only players can view the skills menu."));
        } finally {
            test.server.stop();
        }
    }
}
