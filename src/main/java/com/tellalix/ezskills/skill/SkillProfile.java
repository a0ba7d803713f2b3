/*
 * Keeps one SkillProgress per SkillType, creating each lazily on first lookup.
 */
package com.tellalix.ezskills.skill;

import java.util.EnumMap;
import java.util.Map;

public class SkillProfile {

    private final Map<SkillType, SkillProgress> progress = new EnumMap<>(SkillType.class);

    public SkillProgress getProgress(SkillType type) {
        return progress.computeIfAbsent(type, skillType -> new SkillProgress());
    }

    public Map<SkillType, SkillProgress> getAll() {
        // Returns the live map, so callers' changes alter this profile directly.
        return progress;
    }

}
