package player.popup.playqueue.events;

/** The queue changed: an item was selected or items were added. */
public class PlayQueueEvent {
    /** The queue's index after the change. */
    public final int index;

    public PlayQueueEvent(final int index) {
        this.index = index;
    }
}
