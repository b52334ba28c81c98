// Stand-in for LWJGL 2's GL11 (library with native code, not part of the mod): the constants keep
// their OpenGL values; the calls draw nothing.
package org.lwjgl.opengl;

/**
 * No call keeps any state here, so an unpaired pop or a bad enum passes silently, whereas real
 * OpenGL sets an error such as a stack underflow.
 */
public final class GL11 {
    public static final int GL_ZERO = 0, GL_ONE = 1;
    public static final int GL_SRC_ALPHA = 0x0302, GL_ONE_MINUS_SRC_ALPHA = 0x0303;
    public static final int GL_LIGHTING = 0x0B50, GL_DEPTH_TEST = 0x0B71, GL_ALPHA_TEST = 0x0BC0;
    public static final int GL_BLEND = 0x0BE2, GL_SCISSOR_TEST = 0x0C11, GL_TEXTURE_2D = 0x0DE1;
    public static final int GL_NEAREST = 0x2600, GL_LINEAR = 0x2601;
    public static final int GL_TEXTURE_MAG_FILTER = 0x2800, GL_TEXTURE_MIN_FILTER = 0x2801;

    private GL11() {}

    public static void glEnable(int cap) {}

    public static void glDisable(int cap) {}

    public static void glPushMatrix() {}

    public static void glPopMatrix() {}

    public static void glPushAttrib(int mask) {}

    public static void glPopAttrib() {}

    public static void glTranslatef(float x, float y, float z) {}

    public static void glTranslated(double x, double y, double z) {}

    public static void glScalef(float x, float y, float z) {}

    public static void glRotatef(float angle, float x, float y, float z) {}

    public static void glColor4f(float red, float green, float blue, float alpha) {}

    public static void glDepthMask(boolean flag) {}

    public static void glScissor(int x, int y, int width, int height) {}

    public static void glBlendFunc(int source, int destination) {}

    public static void glTexParameteri(int target, int name, int value) {}
}
