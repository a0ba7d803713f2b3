/*
 * Persists per-player skill levels and experience in a MySQL table through a HikariCP connection
 * pool. load must run first: it reads the storage.mysql config section, builds the JDBC URL and
 * table name, creates the pool and makes sure the table exists. Every later call goes through
 * getConnection, which keeps one pooled connection in a field and reuses it while it still
 * validates. The public read and write methods are synchronized, so one caller at a time uses that
 * shared connection, and each retries once on a fresh connection after an SQL failure. close
 * releases the connection, then the pool.
 */
package com.tellalix.ezskills.skill;

import com.tellalix.ezskills.EzSkills;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class MySqlSkillStorage implements SkillStorage {

    private final EzSkills plugin;
    /**
     * One connection borrowed from the pool and kept across calls; only getConnection sets it and
     * closeConnection clears it.
     */
    private Connection connection;
    private HikariDataSource dataSource;
    private String jdbcUrl;
    private String username;
    private String password;
    private String tableName;
    /**
     * Table name wrapped in backticks and spliced into every SQL string, because identifiers
     * cannot be bound as parameters; sanitize limits the prefix part to letters, digits and
     * underscores.
     */
    private String quotedTableName;

    public MySqlSkillStorage(EzSkills plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean load() {
        FileConfiguration config = plugin.getConfig();
        ConfigurationSection mysqlSection = config.getConfigurationSection("storage.mysql");
        if (mysqlSection == null) {
            plugin.getLogger().severe("MySQL storage selected but no storage.mysql section found in config.yml");
            return false;
        }

        String host = mysqlSection.getString("host", "localhost");
        int port = mysqlSection.getInt("port", 3306);
        String database = mysqlSection.getString("database", "ezskills");
        username = mysqlSection.getString("username", "root");
        password = mysqlSection.getString("password", "");
        // A prefix such as "my-server." becomes "myserver"; a null prefix, or one with no allowed
        // characters, falls back to ezskills_, giving the table ezskills_player_skills.
        String prefix = sanitize(mysqlSection.getString("table-prefix", "ezskills_"), "ezskills_");
        tableName = prefix + "player_skills";
        quotedTableName = "`" + tableName + "`";

        jdbcUrl = "jdbc:mysql://" + host + ":" + port + "/" + database + "?serverTimezone=UTC";

        // If pool creation fails, dataSource stays null, so the getConnection below logs and
        // returns null and load returns false.
        initializeDataSource(mysqlSection);

        // This local shadows the field, and getConnection keeps the connection cached in the
        // field, so the try-with-resources below closes only the statement.
        Connection connection = getConnection();
        if (connection == null) {
            return false;
        }

        try (Statement statement = connection.createStatement()) {
            // The composite primary key allows one row per player and skill, and the ON DUPLICATE
            // KEY UPDATE in the save methods relies on that key.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS " + quotedTableName + " (" +
                    "player_uuid CHAR(36) NOT NULL," +
                    "skill_type VARCHAR(50) NOT NULL," +
                    "level INT NOT NULL," +
                    "experience DOUBLE NOT NULL," +
                    "PRIMARY KEY (player_uuid, skill_type)" +
                    ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci");
            return true;
        } catch (SQLException exception) {
            plugin.getLogger().log(Level.SEVERE, "Failed to create MySQL table for EzSkills", exception);
            return false;
        }
    }

    private void initializeDataSource(ConfigurationSection mysqlSection) {
        // Calling load again tears down any earlier connection and pool before building new ones,
        // so at most one pool is live.
        closeConnection();
        closeDataSource();

        try {
            HikariConfig hikariConfig = new HikariConfig();
            hikariConfig.setJdbcUrl(jdbcUrl);
            hikariConfig.setUsername(username);
            hikariConfig.setPassword(password);
            hikariConfig.setPoolName("EzSkills-HikariPool");
            // The floors keep at least two pooled connections and one idle one; a configured
            // pool-size of 0 yields 2.
            hikariConfig.setMaximumPoolSize(Math.max(2, mysqlSection.getInt("pool-size", 10)));
            hikariConfig.setMinimumIdle(Math.max(1, mysqlSection.getInt("minimum-idle", 1)));
            hikariConfig.setConnectionTimeout(mysqlSection.getLong("connection-timeout", 10000L));
            hikariConfig.setValidationTimeout(5000L);
            hikariConfig.setIdleTimeout(600000L);
            hikariConfig.setMaxLifetime(1800000L);
            hikariConfig.setLeakDetectionThreshold(15000L);
            hikariConfig.setConnectionTestQuery("SELECT 1");
            // These driver properties turn on client-side prepared statement caching, for up to
            // 250 statements of up to 2048 characters each.
            hikariConfig.addDataSourceProperty("cachePrepStmts", "true");
            hikariConfig.addDataSourceProperty("prepStmtCacheSize", "250");
            hikariConfig.addDataSourceProperty("prepStmtCacheSqlLimit", "2048");

            dataSource = new HikariDataSource(hikariConfig);
        } catch (RuntimeException exception) {
            plugin.getLogger().log(Level.SEVERE, "Failed to initialize MySQL connection pool", exception);
            closeDataSource();
        }
    }

    /**
     * Returns the cached connection when it is open and passes a two-second validation; otherwise
     * it closes that one and borrows a new one, which is validated too. On any failure it logs and
     * returns null, and every caller treats null as a reason to skip its operation.
     */
    private Connection getConnection() {
        if (dataSource == null) {
            plugin.getLogger().severe("MySQL data source has not been initialized");
            return null;
        }

        try {
            if (connection != null) {
                try {
                    if (!connection.isClosed() && connection.isValid(2)) {
                        return connection;
                    }
                } catch (SQLException exception) {
                    // A failed check falls through to closeConnection and a fresh borrow instead
                    // of aborting.
                    plugin.getLogger().log(Level.WARNING, "Existing MySQL connection is no longer valid. Attempting to reconnect.", exception);
                }

                closeConnection();
            }

            Connection newConnection = dataSource.getConnection();
            if (newConnection == null) {
                plugin.getLogger().severe("Failed to obtain a MySQL connection from the pool");
                return null;
            }

            if (!newConnection.isValid(2)) {
                newConnection.close();
                plugin.getLogger().severe("Obtained invalid MySQL connection from the pool");
                return null;
            }

            // Every borrowed connection starts with auto-commit on, which the table creation and
            // load paths expect and which the save methods switch off only for their own
            // transaction.
            newConnection.setAutoCommit(true);
            connection = newConnection;
            return connection;
        } catch (SQLException exception) {
            plugin.getLogger().log(Level.SEVERE, "Failed to obtain MySQL connection", exception);
            closeConnection();
            return null;
        }
    }

    @Override
    public synchronized SkillProfile loadProfile(UUID playerId) {
        return loadProfileInternal(playerId, true);
    }

    /**
     * retry is true only on the first call, so a failure leads to at most one recursive attempt on
     * a new connection.
     */
    private SkillProfile loadProfileInternal(UUID playerId, boolean retry) {
        SkillProfile profile = new SkillProfile();
        Connection connection = getConnection();
        if (connection == null) {
            return null;
        }

        String sql = "SELECT skill_type, level, experience FROM " + quotedTableName + " WHERE player_uuid = ?";
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            // The UUID is bound in its 36-character text form, matching the CHAR(36) column.
            statement.setString(1, playerId.toString());
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    SkillType type = SkillType.fromName(resultSet.getString("skill_type"));
                    // Rows whose skill_type maps to no known SkillType are skipped rather than
                    // failing the whole load.
                    if (type == null) {
                        continue;
                    }
                    SkillProgress progress = profile.getProgress(type);
                    progress.setLevel(resultSet.getInt("level"));
                    progress.setExperience(resultSet.getDouble("experience"));
                }
            }
        } catch (SQLException exception) {
            plugin.getLogger().log(Level.SEVERE, "Failed to load player data from MySQL", exception);
            // Dropping the cached connection makes the retry borrow a new one from the pool.
            closeConnection();
            if (retry) {
                return loadProfileInternal(playerId, false);
            }
            return null;
        }

        return profile;
    }

    @Override
    public synchronized void save(UUID playerId, SkillProfile profile) {
        saveInternal(playerId, profile, true);
    }

    /**
     * Replaces all of one player's rows in a single transaction: it deletes the existing rows,
     * then batch-inserts one row per entry of profile.getAll(), so an empty profile leaves no
     * rows. On failure the transaction is rolled back and the whole operation runs once more.
     */
    private void saveInternal(UUID playerId, SkillProfile profile, boolean retry) {
        Connection connection = getConnection();
        if (connection == null) {
            return;
        }

        String deleteSql = "DELETE FROM " + quotedTableName + " WHERE player_uuid = ?";
        // The delete runs first in the same transaction, so the duplicate-key branch only updates
        // a row if one still exists for that key.
        String insertSql = "INSERT INTO " + quotedTableName + " (player_uuid, skill_type, level, experience) VALUES (?, ?, ?, ?) ON DUPLICATE KEY UPDATE level = VALUES(level), experience = VALUES(experience)";
        try (PreparedStatement delete = connection.prepareStatement(deleteSql);
             PreparedStatement insert = connection.prepareStatement(insertSql)) {
            // With auto-commit off, the delete and the inserts commit together, so a failure
            // between them does not leave the player with no rows.
            connection.setAutoCommit(false);

            delete.setString(1, playerId.toString());
            delete.executeUpdate();

            for (Map.Entry<SkillType, SkillProgress> entry : profile.getAll().entrySet()) {
                insert.setString(1, playerId.toString());
                // The enum name is stored as skill_type, and loadProfile maps it back with
                // SkillType.fromName.
                insert.setString(2, entry.getKey().name());
                insert.setInt(3, entry.getValue().getLevel());
                insert.setDouble(4, entry.getValue().getExperience());
                insert.addBatch();
            }

            insert.executeBatch();
            connection.commit();
        } catch (SQLException exception) {
            // The rollback happens before closeConnection, while the connection is still open.
            rollbackQuietly(connection);
            plugin.getLogger().log(Level.SEVERE, "Failed to save player data to MySQL", exception);
            closeConnection();
            if (retry) {
                saveInternal(playerId, profile, false);
            }
        } finally {
            // Restores auto-commit on the connection used in this attempt, so later calls do not
            // inherit a manual transaction.
            resetAutoCommit(connection);
        }
    }

    @Override
    public synchronized void saveProfiles(Map<UUID, SkillProfile> profiles) {
        saveProfilesInternal(profiles, true);
    }

    /**
     * Uses the same replace semantics as save but covers many players in one transaction, so
     * either every profile is written or, after rollback, none is.
     */
    private void saveProfilesInternal(Map<UUID, SkillProfile> profiles, boolean retry) {
        Connection connection = getConnection();
        if (connection == null) {
            return;
        }

        String deleteSql = "DELETE FROM " + quotedTableName + " WHERE player_uuid = ?";
        String insertSql = "INSERT INTO " + quotedTableName + " (player_uuid, skill_type, level, experience) VALUES (?, ?, ?, ?) ON DUPLICATE KEY UPDATE level = VALUES(level), experience = VALUES(experience)";
        try (PreparedStatement delete = connection.prepareStatement(deleteSql);
             PreparedStatement insert = connection.prepareStatement(insertSql)) {
            connection.setAutoCommit(false);

            for (Map.Entry<UUID, SkillProfile> entry : profiles.entrySet()) {
                UUID playerId = entry.getKey();
                SkillProfile profile = entry.getValue();

                delete.setString(1, playerId.toString());
                delete.addBatch();

                for (Map.Entry<SkillType, SkillProgress> progressEntry : profile.getAll().entrySet()) {
                    insert.setString(1, playerId.toString());
                    insert.setString(2, progressEntry.getKey().name());
                    insert.setInt(3, progressEntry.getValue().getLevel());
                    insert.setDouble(4, progressEntry.getValue().getExperience());
                    insert.addBatch();
                }
            }

            // Deletes must execute before inserts; running the insert batch first would let the
            // delete batch remove the rows just written.
            delete.executeBatch();
            insert.executeBatch();
            connection.commit();
        } catch (SQLException exception) {
            rollbackQuietly(connection);
            plugin.getLogger().log(Level.SEVERE, "Failed to save profiles to MySQL", exception);
            closeConnection();
            if (retry) {
                saveProfilesInternal(profiles, false);
            }
        } finally {
            resetAutoCommit(connection);
        }
    }

    @Override
    public synchronized void close() {
        closeConnection();
        closeDataSource();
    }

    private void rollbackQuietly(Connection connection) {
        if (connection == null) {
            return;
        }
        try {
            // A rollback only applies inside a manual transaction; with auto-commit on there is
            // nothing to undo.
            if (!connection.getAutoCommit()) {
                connection.rollback();
            }
        } catch (SQLException exception) {
            plugin.getLogger().log(Level.SEVERE, "Failed to rollback MySQL transaction", exception);
        }
    }

    private void resetAutoCommit(Connection connection) {
        if (connection == null) {
            return;
        }
        try {
            if (!connection.isClosed()) {
                connection.setAutoCommit(true);
            }
        } catch (SQLException exception) {
            plugin.getLogger().log(Level.SEVERE, "Failed to reset auto-commit for MySQL connection", exception);
            // The cached connection is dropped, so the next call borrows a fresh one.
            closeConnection();
        }
    }

    private void closeConnection() {
        if (connection != null) {
            try {
                if (!connection.isClosed()) {
                    connection.close();
                }
            } catch (SQLException exception) {
                plugin.getLogger().log(Level.WARNING, "Failed to close MySQL connection", exception);
            } finally {
                // Cleared in finally, so even a failed close forces the next getConnection to
                // borrow a new connection.
                connection = null;
            }
        }
    }

    private void closeDataSource() {
        if (dataSource != null) {
            try {
                dataSource.close();
            } catch (RuntimeException exception) {
                plugin.getLogger().log(Level.WARNING, "Failed to close MySQL data source", exception);
            } finally {
                dataSource = null;
            }
        }
    }

    private String sanitize(String value, String fallback) {
        if (value == null) {
            return fallback;
        }
        // Strips every character other than letters, digits and underscore, so "ez-skills_"
        // becomes "ezskills_"; if nothing is left, the fallback is used.
        String sanitized = value.replaceAll("[^a-zA-Z0-9_]", "");
        return sanitized.isEmpty() ? fallback : sanitized;
    }

}
