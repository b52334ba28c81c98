/*
 * A player's request to join a faction, tracked by uuid, name and expiry time.
 */
package com.ixvitor.nationfaction.model;

public final class JoinApplication {
    public String playerUuid;
    public String playerName;
    public long expiresAt;
}
