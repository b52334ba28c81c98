/*
 * Records who submitted a guild image URL and when, plus its status and who moderated it and when.
 * New entries start ACTIVE, with moderatedBy empty and moderatedAt zero.
 */
package com.ixvitor.nationfaction.model;

import java.util.UUID;

/** Moderation record for a submitted guild image. */
public final class ImageModerationEntry {
    public String id = UUID.randomUUID().toString();
    public String guildId = "";
    public String guildName = "";
    public String url = "";
    public String submittedBy = "";
    public long submittedAt = System.currentTimeMillis();
    public String status = "ACTIVE";
    public String moderatedBy = "";
    public long moderatedAt;
}
