/*
 * One guild chat line; the id is generated per instance, but createdAt stays zero until set.
 */
package com.ixvitor.nationfaction.model;

import java.util.UUID;

public final class GuildChatMessage {
    public String id = UUID.randomUUID().toString();
    public String senderUuid = "";
    public String sender = "";
    public String message = "";
    public long createdAt;
}
