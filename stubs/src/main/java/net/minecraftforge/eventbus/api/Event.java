// Stand-in for Forge 47 (Minecraft 1.20.1)'s Event (not available here): only the members this mod calls.
package net.minecraftforge.eventbus.api;

/** Base of every event posted on an {@link IEventBus}: cancellation (where allowed) and a result. */
public class Event {
    /** A listener's verdict on events that ask for one. */
    public enum Result { DENY, DEFAULT, ALLOW }

    private boolean canceled;
    private Result result = Result.DEFAULT;

    public Event() {}

    /** Cancelable events override this to return true. */
    public boolean isCancelable() {
        return false;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException("Attempted to cancel an uncancelable event: " + getClass().getName());
        }
        canceled = cancel;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result value) {
        result = value;
    }
}
