/*
 * One audit log record of actor, action, target and details, stamped with a random id and creation
 * time.
 */
package com.ixvitor.nationfaction.model;

import java.util.UUID;

public final class AuditEntry {
    public String id = UUID.randomUUID().toString();
    public long createdAt = System.currentTimeMillis();
    public String actor = "";
    public String action = "";
    public String target = "";
    public String details = "";
}
