/*
 * Per-ability timing record holding a preparation timestamp, an active flag and an expiry time in
 * epoch milliseconds; the expiry is enforced lazily when the flag is read.
 */
package com.tellalix.ezskills.ability;

class AbilityState {
    private long preparedAt;
    private boolean active;
    private long activeUntil;

    public long getPreparedAt() {
        return preparedAt;
    }

    public void setPreparedAt(long preparedAt) {
        this.preparedAt = preparedAt;
    }

    /**
     * An activeUntil of 0 or less means no expiry. With active true, activeUntil 1000 and a
     * current time of 1001, both fields reset and false is returned.
     */
    public boolean isActive() {
        if (active && activeUntil > 0 && System.currentTimeMillis() > activeUntil) {
            active = false;
            activeUntil = 0;
        }
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public long getActiveUntil() {
        return activeUntil;
    }

    public void setActiveUntil(long activeUntil) {
        this.activeUntil = activeUntil;
    }
}
