// Stand-in for LWJGL 2's Keyboard (library with native code, not part of the mod): the current key
// event and the keys held down are set by the host.
package org.lwjgl.input;

import java.util.HashSet;
import java.util.Set;

public final class Keyboard {
    public static final int KEY_ESCAPE = 1, KEY_A = 30, KEY_X = 45, KEY_C = 46, KEY_V = 47;
    private static final Set<Integer> DOWN = new HashSet<Integer>();
    private static int eventKey;
    private static char eventCharacter;
    private static boolean repeat;

    private Keyboard() {}

    /** Host side: the next key press. */
    public static void setEvent(char character, int key) {
        eventCharacter = character;
        eventKey = key;
    }

    /** Host side: a key held down or released. */
    public static void setDown(int key, boolean down) {
        if (down) DOWN.add(key);
        else DOWN.remove(key);
    }

    public static boolean isKeyDown(int key) { return DOWN.contains(key); }

    public static int getEventKey() { return eventKey; }

    public static char getEventCharacter() { return eventCharacter; }

    /**
     * Always true here, so every event reads as a press; LWJGL gives false for a release.
     */
    public static boolean getEventKeyState() { return true; }

    public static void enableRepeatEvents(boolean enable) { repeat = enable; }

    public static boolean areRepeatEventsEnabled() { return repeat; }
}
