/*
 * Runs the plug-in against a MySQL-compatible database over JDBC, using connection settings from
 * environment variables or their fallbacks. The table prefix ezskills_test_ keeps the tests' rows
 * in their own table, which each database test empties right after the plug-in has started. The
 * tests check that progress is written to the table and read back after a restart, and that a
 * failed load does not let the next quit overwrite stored progress. They also check that storage
 * falls back to YAML when the database refuses connections or the storage type is unknown.
 */
package com.tellalix.ezskills.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellalix.ezskills.TestServer;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Needs the MariaDB server that .ci/run starts; MYSQL_HOST, MYSQL_PORT, MYSQL_DATABASE, MYSQL_USER
 * and MYSQL_PASSWORD point elsewhere.
 */
class MySqlSkillStorageTest {

    private static final String HOST = env("MYSQL_HOST", "localhost");
    private static final String PORT = env("MYSQL_PORT", "3306");
    private static final String DATABASE = env("MYSQL_DATABASE", "ezskills");
    private static final String USER = env("MYSQL_USER", "ezskills");
    private static final String PASSWORD = env("MYSQL_PASSWORD", "ezskills");

    @TempDir
    Path folder;

    /**
     * The fallback is used only when the variable is unset.
     */
    private static String env(String name, String fallback) {
        String value = System.getenv(name);
        return value == null ? fallback : value;
    }

    /**
     * Takes the port separately so a test can aim at a closed one. The password is single-quoted
     * so YAML reads it as a string even when it looks like a number.
     */
    private static String mysqlConfig(String port) {
        return "storage:\n  type: mysql\n  mysql:\n    host: " + HOST + "\n    port: " + port + "\n    database: " + DATABASE
                + "\n    username: " + USER + "\n    password: '" + PASSWORD + "'\n    table-prefix: ezskills_test_\n";
    }

    @Test
    void progressIsKeptInMySql() throws Exception {
        TestServer.writeConfig(folder, mysqlConfig(PORT));
        TestServer first = new TestServer(folder);
        assertTrue(first.plugin.getStorage() instanceof MySqlSkillStorage);
        // A separate connection with the same settings, used to reset and inspect the table
        // directly.
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://" + HOST + ":" + PORT + "/" + DATABASE, USER, PASSWORD)) {
            connection.createStatement().executeUpdate("DELETE FROM ezskills_test_player_skills");
            // Alex's 130 fishing xp gives level 1 with 30 left, and the query right after expects
            // that row written by the time the commands return. Bea stays online, so her level
            // must be saved when the server stops.
            first.run("join Alex", "/ezskills addxp Alex fishing 130", "quit Alex", "join Bea", "/ezskills setlevel Bea fighting 3");
            ResultSet row = connection.createStatement().executeQuery(
                    "SELECT level, experience FROM ezskills_test_player_skills WHERE skill_type = 'FISHING'");
            assertTrue(row.next());
            assertEquals(1, row.getInt("level"));
            assertEquals(30.0, row.getDouble("experience"));
        } finally {
            first.server.stop();
        }

        // A second server in the same folder reads the same config and database, so both players'
        // progress must come back.
        TestServer second = new TestServer(folder);
        String out = second.run("/ezskills get Alex fishing", "/ezskills get Bea fighting");
        second.server.stop();
        assertTrue(out.contains("Alex has FISHING level 1 (30.0 xp)."), out);
        assertTrue(out.contains("Bea has FIGHTING level 3 (0.0 xp)."), out);
    }

    @Test
    void progressSurvivesALoadThatFails() throws Exception {
        TestServer.writeConfig(folder, mysqlConfig(PORT));
        TestServer test = new TestServer(folder);
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://" + HOST + ":" + PORT + "/" + DATABASE, USER, PASSWORD)) {
            connection.createStatement().executeUpdate("DELETE FROM ezskills_test_player_skills");
            test.run("join Alex", "/ezskills setlevel Alex fishing 5", "quit Alex");
            // With the table renamed, the next join's load fails and Alex reads level 0.
            connection.createStatement().executeUpdate("RENAME TABLE ezskills_test_player_skills TO ezskills_test_away");
            try {
                assertTrue(test.run("join Alex", "/ezskills get Alex fishing").contains("Alex has FISHING level 0"));
            } finally {
                // Renamed back in finally so the table is there for the rest of this test and for
                // later runs.
                connection.createStatement().executeUpdate("RENAME TABLE ezskills_test_away TO ezskills_test_player_skills");
            }
            // This quit must not save the failed load's level 0 over the stored level 5, as the
            // following get proves.
            String out = test.run("quit Alex", "/ezskills get Alex fishing");
            assertTrue(out.contains("Alex has FISHING level 5 (0.0 xp)."), out);
        } finally {
            test.server.stop();
        }
    }

    @Test
    void fallsBackToYamlWhenMySqlRefusesOrTypeIsUnknown() throws Exception {
        int closedPort;
        // Binds a free port and closes it at once, leaving a port number with no listener for the
        // connection attempt.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // A refused MySQL connection and the unknown type sqlite must both end in YAML storage
        // that still records progress.
        for (String config : List.of(mysqlConfig(String.valueOf(closedPort)), "storage:\n  type: sqlite\n")) {
            TestServer.writeConfig(folder, config);
            TestServer test = new TestServer(folder);
            try {
                assertTrue(test.plugin.getStorage() instanceof YamlSkillStorage, config);
                assertTrue(test.run("join Alex", "/ezskills addxp Alex mining 250").contains("Your mining skill increased"));
            } finally {
                test.server.stop();
            }
        }
    }
}
