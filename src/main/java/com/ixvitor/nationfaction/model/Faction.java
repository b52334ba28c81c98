/*
 * Holds one guild's settings, counters and nested collections as public mutable fields with
 * defaults. The collections cover members, applications, chat, mutes, blocked war guilds and
 * withdrawal requests. The two lookup methods scan the members list linearly, tolerate a null list
 * or null entries, and return null when nothing matches.
 */
package com.ixvitor.nationfaction.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class Faction {
    public String id = UUID.randomUUID().toString();
    public String name;
    public String tag = "";
    public String tagColor = "c";
    public String description = "Uma nova guilda shinobi.";
    public String imageUrl = "";
    public String imageChangedBy = "";
    public String imageSubmissionId = "";
    public long imageChangedAt;
    public boolean open = true;
    public boolean acceptWarChallenges = true;
    /**
     * Default member limit for a new guild; nothing in this class checks it when members are
     * added.
     */
    public int capacity = 5;
    public long createdAt = System.currentTimeMillis();
    public double totalBalance;
    public long totalTp;
    public long treasuryTp;
    public double treasury;
    public double interestEligibleBalance;
    public double interestPendingBalance;
    public double totalInterestEarned;
    public long nextInterestAt;
    /**
     * A new guild starts at level 1 with zero experience.
     */
    public int level = 1;
    public long experience;
    public int rank;
    public int memberRank;
    public int tpRank;
    public int warRank;
    public int warWins;
    public int warLosses;
    public double warMoneyWon;
    public long warTpWon;
    public List<FactionMember> members = new ArrayList<FactionMember>();
    public List<JoinApplication> applications = new ArrayList<JoinApplication>();
    public List<GuildChatMessage> chat = new ArrayList<GuildChatMessage>();
    public Set<String> mutedChatPlayers = new HashSet<String>();
    public Set<String> blockedWarGuilds = new HashSet<String>();
    public List<TreasuryWithdrawalRequest> withdrawalRequests = new ArrayList<TreasuryWithdrawalRequest>();

    /**
     * Matches on the exact uuid string; a null uuid returns null instead of matching members
     * without one.
     */
    public FactionMember member(String uuid) {
        if (members == null || uuid == null) {
            return null;
        }
        for (FactionMember member : members) {
            if (member != null && uuid.equals(member.uuid)) {
                return member;
            }
        }
        return null;
    }

    /**
     * Returns the first member holding OWNER; a guild with no OWNER entry yields null.
     */
    public FactionMember owner() {
        if (members == null) {
            return null;
        }
        for (FactionMember member : members) {
            if (member != null && member.role == FactionRole.OWNER) {
                return member;
            }
        }
        return null;
    }
}
