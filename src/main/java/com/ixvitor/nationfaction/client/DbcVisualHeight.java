/*
 * Estimates how tall a player looks when JRMCore's DBC scaling applies, so guild plates sit above
 * the scaled model. It finds the player's position in JRMCoreH.plyrs and reads semicolon-separated
 * strings at that index from data1, data2 and dat10. Race, form, gender, attribute size and
 * release percentage combine into a factor of the 1.8 vanilla height. Whenever DBC is off, data is
 * missing or anything throws, the physical height is returned instead.
 */
package com.ixvitor.nationfaction.client;

import JinRyuu.JRMCore.JRMCoreH;
import JinRyuu.JRMCore.JRMCoreHDBC;

import net.minecraft.entity.player.EntityPlayer;

final class DbcVisualHeight {
    private static final double VANILLA_PLAYER_HEIGHT = 1.8D;
    /**
     * Upper bound of 14.4 blocks.
     */
    private static final double MAX_VISUAL_HEIGHT = VANILLA_PLAYER_HEIGHT * 8.0D;

    private DbcVisualHeight() {
    }

    static double resolve(EntityPlayer player) {
        double physicalHeight = physicalHeight(player);
        try {
            if (!JRMCoreH.DBC()) {
                return physicalHeight;
            }

            int index = playerIndex(player.func_70005_c_());
            // Players not in the client's JRMCore arrays, or without entries at their index, fall
            // back to physical height.
            if (index < 0 || !valid(JRMCoreH.data1, index) || !valid(JRMCoreH.data2, index)) {
                return physicalHeight;
            }

            String[] data1 = split(JRMCoreH.data1[index]);
            String[] data2 = split(JRMCoreH.data2[index]);
            if (data1.length < 3 || data2.length < 1) {
                return physicalHeight;
            }

            int race = integer(data1[0], 0);
            int form = integer(data2[0], 0);
            int gender = JRMCoreH.dnsGender(data1[1]);
            // The gender code plus one, clamped to the range 1..3.
            gender = Math.max(1, Math.min(3, gender + 1));
            // When JRMCoreH.rSai(race) holds and the form is 7 or 8, the size uses gender 1 here,
            // and a release of 50 is forced below.
            if (JRMCoreH.rSai(race) && (form == 7 || form == 8)) {
                gender = 1;
            }
            float baseScale = gender <= 1 ? 0.73F : 0.7F;

            int[] attributes = JRMCoreH.PlyrAttrbts(player);
            float statScale = baseScale;
            if (attributes != null && attributes.length > 0) {
                // Attribute-based growth is added on top of the base scale.
                statScale += JRMCoreHDBC.DBCsizeBasedOnCns2(attributes);
            }
            boolean majinTransformed = race == 3 && JRMCoreH.StusEfctsClient(17, player);
            float transformationScale = JRMCoreHDBC.DBCsizeBasedOnRace2(race, form, majinTransformed);

            int release = release(index);
            if (JRMCoreH.rSai(race) && (form == 7 || form == 8)) {
                release = 50;
            }
            // Growth beyond normal size is scaled by the release percentage.
            if (transformationScale > 1.0F) {
                transformationScale = Math.min(transformationScale,
                        1.0F + (transformationScale - 1.0F) * release * 0.02F);
            }

            // The step is a quarter of the stat growth up to release 50 and half above it, and it
            // scales as release / 50. Example: base 0.7 and stat 0.9 at release 100 gives step 0.1
            // and 0.7 + 0.2 - 0.1 + 0.2 = 1.0; at release 0 the step is 0.05, giving 0.85.
            float releaseStep = (statScale - baseScale) * (release <= 50 ? 0.25F : 0.5F);
            statScale = baseScale + (statScale - baseScale) - releaseStep
                    + releaseStep * release * 0.02F;

            // The factor is relative to the base scale and clamped to 0.5..8. The result is never
            // below the physical height and otherwise at most 14.4.
            double factor = clamp(statScale * transformationScale / baseScale, 0.5D, 8.0D);
            double moddedHeight = VANILLA_PLAYER_HEIGHT * factor;
            return clamp(Math.max(physicalHeight, moddedHeight), physicalHeight,
                    MAX_VISUAL_HEIGHT);
        } catch (Throwable ignored) {
            return physicalHeight;
        }
    }

    private static int playerIndex(String name) {
        if (name == null || JRMCoreH.plyrs == null) {
            return -1;
        }
        for (int index = 0; index < JRMCoreH.plyrs.length; index++) {
            if (name.equals(JRMCoreH.plyrs[index])) {
                return index;
            }
        }
        return -1;
    }

    /**
     * A missing or unparseable release counts as 100; any value is clamped to 0..100.
     */
    private static int release(int index) {
        if (!valid(JRMCoreH.dat10, index)) {
            return 100;
        }
        String[] fields = split(JRMCoreH.dat10[index]);
        return Math.max(0, Math.min(100, fields.length == 0
                ? 100 : integer(fields[0], 100)));
    }

    private static double physicalHeight(EntityPlayer player) {
        double boundingBoxHeight = player.field_70121_D == null ? 0.0D
                : player.field_70121_D.field_72337_e - player.field_70121_D.field_72338_b;
        // The larger of the entity height field and the bounding-box height, but at least 0.1.
        return Math.max(0.1D, Math.max(player.field_70131_O, boundingBoxHeight));
    }

    private static boolean valid(String[] values, int index) {
        return values != null && index >= 0 && index < values.length && values[index] != null;
    }

    private static String[] split(String value) {
        // The -1 limit keeps trailing empty fields, so field positions stay fixed.
        return value == null ? new String[0] : value.split(";", -1);
    }

    private static int integer(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
