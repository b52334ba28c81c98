/*
 * Ranks guild roles by a numeric level, with OWNER highest at 3, and gives each a display label.
 */
package com.ixvitor.nationfaction.model;

public enum FactionRole {
    OWNER(3, "LIDER"),
    CO_OWNER(2, "CO-LIDER"),
    OFFICER(1, "OFICIAL"),
    MEMBER(0, "MEMBRO");

    public final int level;
    public final String display;

    FactionRole(int level, String display) {
        this.level = level;
        this.display = display;
    }

    /**
     * Compares levels, so OFFICER.atLeast(MEMBER) is true (1 >= 0) and OFFICER.atLeast(CO_OWNER)
     * is false.
     */
    public boolean atLeast(FactionRole minimum) {
        return this.level >= minimum.level;
    }
}
