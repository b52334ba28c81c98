/*
 * Describes a challenge between two guilds: stake, currency, team size, status string, payment
 * flags, timing fields and participant list. A new instance starts PENDING with MONEY currency,
 * team size 1, announcedSecond 4 and neither side paid.
 */
package com.ixvitor.nationfaction.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class GuildWar {
    public String id = UUID.randomUUID().toString();
    public String challengerGuildId = "";
    public String targetGuildId = "";
    public String currency = "MONEY";
    public double stake;
    public int teamSize = 1;
    public String status = "PENDING";
    public boolean challengerPaid;
    public boolean targetPaid;
    public long createdAt = System.currentTimeMillis();
    public long expiresAt;
    public long countdownEnd;
    public long combatStart;
    public int announcedSecond = 4;
    public List<WarParticipant> participants = new ArrayList<WarParticipant>();
}
