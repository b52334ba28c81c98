/*
 * A pending invitation of a named player to a faction, with an expiry time.
 */
package com.ixvitor.nationfaction.model;

public final class FactionInvite {
    public String factionId;
    public String targetUuid;
    public String targetName;
    public String inviterName;
    public long expiresAt;
}
