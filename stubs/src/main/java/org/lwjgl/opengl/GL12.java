// Stand-in for LWJGL 2's GL12 (library with native code, not part of the mod).
package org.lwjgl.opengl;

public final class GL12 {
    public static final int GL_RESCALE_NORMAL = 0x803A;

    private GL12() {}
}
