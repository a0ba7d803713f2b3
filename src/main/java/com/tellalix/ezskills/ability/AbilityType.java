/*
 * Lists the four abilities; fromName matches a name ignoring case and gives null for unknown or
 * null names.
 */
package com.tellalix.ezskills.ability;

public enum AbilityType {
    TREE_FELLER,
    SUPER_BREAKER,
    MASTER_ANGLER,
    BERSERK;

    public static AbilityType fromName(String name) {
        for (AbilityType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
