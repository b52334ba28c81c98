/*
 * A member's request to take an amount from a guild treasury, with a random id, creation time and
 * expiry.
 */
package com.ixvitor.nationfaction.model;

import java.util.UUID;

public final class TreasuryWithdrawalRequest {
    public String id = UUID.randomUUID().toString();
    public String requesterUuid = "";
    public String requesterName = "";
    public double amount;
    public long createdAt = System.currentTimeMillis();
    public long expiresAt;
}
