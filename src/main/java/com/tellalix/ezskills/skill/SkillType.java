/*
 * Lists the four skills; fromName matches a name ignoring case and gives null for unknown or null
 * names.
 */
package com.tellalix.ezskills.skill;

public enum SkillType {
    WOODCUTTING,
    MINING,
    FISHING,
    FIGHTING;

    public static SkillType fromName(String name) {
        for (SkillType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
