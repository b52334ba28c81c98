/*
 * Mod id, display name and version constants used by the @Mod annotation.
 */
package com.ixvitor.nationfaction;

public final class Refs {
    public static final String MODID = "nationfaction";
    public static final String NAME = "NationGuild";
    public static final String VERSION = "3.4.3";

    private Refs() {
    }
}
