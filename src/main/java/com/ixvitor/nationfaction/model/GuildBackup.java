/*
 * Each backup gets a random id and a deletion time at construction; guildJson holds the guild as
 * text beside its id and name.
 */
package com.ixvitor.nationfaction.model;

import java.util.UUID;

/** Serialized copy of a deleted guild. */
public final class GuildBackup {
    public String id = UUID.randomUUID().toString();
    public String guildId = "";
    public String guildName = "";
    public String guildJson = "";
    public String deletedBy = "";
    public long deletedAt = System.currentTimeMillis();
}
