// Stand-in for Minecraft's GameSettings (host program, not part of the mod).
package net.minecraft.client.settings;

public class GameSettings {
    /** 0 is first person. */
    public int field_74320_O;
    /** GUI scale; 0 is automatic. */
    public int field_74335_Z = 1;
}
