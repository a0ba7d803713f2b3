/*
 * A mutable level and experience pair; both start at zero, and the setters store any value without
 * checks.
 */
package com.tellalix.ezskills.skill;

public class SkillProgress {

    private int level;
    private double experience;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public double getExperience() {
        return experience;
    }

    public void setExperience(double experience) {
        this.experience = experience;
    }
}
