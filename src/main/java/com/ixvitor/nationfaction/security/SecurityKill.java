/*
 * One-shot client reaction: the first trigger call sets a flag, calls func_72882_A on
 * field_71441_e when it is non-null, then calls func_147108_a with null, and ignores any
 * Throwable; later calls return at once.
 */
package com.ixvitor.nationfaction.security;

import net.minecraft.client.Minecraft;

public final class SecurityKill {
    private static boolean triggered;

    private SecurityKill() {}

    public static void trigger(String reason) {
        if (triggered) return;
        triggered = true;
        try {
            Minecraft minecraft = Minecraft.func_71410_x();
            if (minecraft.field_71441_e != null) minecraft.field_71441_e.func_72882_A();
            minecraft.func_147108_a(null);
        } catch (Throwable ignored) {
        }
    }

    private static void stop(String reason) {}
}
