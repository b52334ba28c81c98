// Stand-in for LWJGL 2's Mouse (library with native code, not part of the mod): the current mouse
// event, in display pixels from the bottom left, is set by the host.
package org.lwjgl.input;

public final class Mouse {
    private static int eventX, eventY, eventButton = -1, eventWheel;
    private static boolean eventDown;

    private Mouse() {}

    /** Host side: the next mouse event. */
    public static void setEvent(int x, int y, int button, boolean down, int wheel) {
        eventX = x;
        eventY = y;
        eventButton = button;
        eventDown = down;
        eventWheel = wheel;
    }

    public static int getEventX() { return eventX; }

    public static int getEventY() { return eventY; }

    public static int getEventButton() { return eventButton; }

    public static boolean getEventButtonState() { return eventDown; }

    public static int getEventDWheel() { return eventWheel; }
}
