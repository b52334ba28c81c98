/*
 * Stores one faction member's identity, role, timestamps and contribution counters.
 */
package com.ixvitor.nationfaction.model;

public final class FactionMember {
    public String uuid;
    public String name;
    public FactionRole role = FactionRole.MEMBER;
    public long joinedAt;
    public long lastSeenAt;
    public double contributedMoney;
    public long contributedTp;
    public int chatMessages;

    /**
     * Leaves uuid and name null, role MEMBER and both timestamps zero for callers that fill fields
     * later.
     */
    public FactionMember() {
    }

    /**
     * Sets joinedAt and lastSeenAt to the same instant.
     */
    public FactionMember(String uuid, String name, FactionRole role) {
        this.uuid = uuid;
        this.name = name;
        this.role = role;
        this.joinedAt = System.currentTimeMillis();
        this.lastSeenAt = this.joinedAt;
    }
}
