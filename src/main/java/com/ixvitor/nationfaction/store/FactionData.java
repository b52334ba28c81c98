/*
 * Holds the whole persisted faction state as one object that FactionStore converts to and from
 * JSON with Gson; each list starts empty, and normalize must run after loading before any list is
 * used.
 */
package com.ixvitor.nationfaction.store;

import com.ixvitor.nationfaction.model.AuditEntry;
import com.ixvitor.nationfaction.model.Faction;
import com.ixvitor.nationfaction.model.FactionInvite;
import com.ixvitor.nationfaction.model.GuildBackup;
import com.ixvitor.nationfaction.model.GuildWar;
import com.ixvitor.nationfaction.model.ImageModerationEntry;

import java.util.ArrayList;
import java.util.List;

public final class FactionData {
    /**
     * New instances carry 8; a loaded file overwrites it with its stored value.
     */
    public int schema = 8;
    public List<Faction> factions = new ArrayList<Faction>();
    public List<FactionInvite> invites = new ArrayList<FactionInvite>();
    public List<AuditEntry> audit = new ArrayList<AuditEntry>();
    public List<GuildBackup> backups = new ArrayList<GuildBackup>();
    public List<GuildWar> wars = new ArrayList<GuildWar>();
    public List<ImageModerationEntry> imageModeration = new ArrayList<ImageModerationEntry>();

    /**
     * Replaces any list that the stored JSON set to null with an empty one, so callers can iterate
     * and add without null checks.
     */
    public void normalize() {
        if (factions == null) factions = new ArrayList<Faction>();
        if (invites == null) invites = new ArrayList<FactionInvite>();
        if (audit == null) audit = new ArrayList<AuditEntry>();
        if (backups == null) backups = new ArrayList<GuildBackup>();
        if (wars == null) wars = new ArrayList<GuildWar>();
        if (imageModeration == null) imageModeration = new ArrayList<ImageModerationEntry>();
    }
}
