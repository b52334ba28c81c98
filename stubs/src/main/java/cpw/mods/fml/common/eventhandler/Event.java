// Stand-in for Forge Mod Loader's Event base class (host code, not part of the mod).
package cpw.mods.fml.common.eventhandler;

public class Event {
    private boolean canceled;

    /** Events that may be cancelled override this. */
    public boolean isCancelable() { return false; }

    public boolean isCanceled() { return canceled; }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) throw new IllegalArgumentException("Event is not cancelable: " + getClass().getName());
        canceled = cancel;
    }
}
