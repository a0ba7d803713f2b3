package com.tellalix.ezskills.skill;

import java.util.Map;
import java.util.UUID;

public interface SkillStorage {

    boolean load();

    SkillProfile loadProfile(UUID playerId);

    void save(UUID playerId, SkillProfile profile);

    void saveProfiles(Map<UUID, SkillProfile> profiles);

    default void close() {
        // Optional close hook for storage implementations that hold resources
    }

}
