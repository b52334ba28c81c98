/*
 * One fighter in a guild war, with guild, team, ready, approved and alive flags and a saved return
 * position. The coordinates default to zero, so hasReturnLocation is what tells a saved position
 * from an unset one.
 */
package com.ixvitor.nationfaction.model;

public final class WarParticipant {
    public String uuid = "";
    public String name = "";
    public String guildId = "";
    public int team;
    public boolean ready;
    public boolean approved;
    public boolean alive = true;
    public int returnDimension;
    public double returnX;
    public double returnY;
    public double returnZ;
    public float returnYaw;
    public float returnPitch;
    public boolean hasReturnLocation;
}
