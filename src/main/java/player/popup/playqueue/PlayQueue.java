package player.popup.playqueue;

import android.support.annotation.Nullable;

import org.reactivestreams.Subscription;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import player.popup.playqueue.events.PlayQueueEvent;

/**
 * The play queue: its items and the index of the one playing. It travels whole through ObjectCache; a
 * player calls init before it subscribes to eventStream, and release drops the event fields.
 */
public class PlayQueue implements Serializable {
    public final ArrayList<PlaylistEntry> streams;
    public int index;

    public transient Subject<PlayQueueEvent> eventSubject;
    public transient Flowable<PlayQueueEvent> eventStream;
    public transient Subscription subscription;

    public PlayQueue(final List<PlaylistEntry> streams, final int index) {
        this.streams = new ArrayList<>(streams);
        this.index = index;
    }

    public void init() {
        eventSubject = PublishSubject.create();
        eventStream = eventSubject.toFlowable(BackpressureStrategy.BUFFER);
    }

    public int getIndex() {
        return index;
    }

    public int size() {
        return streams.size();
    }

    @Nullable
    public PlaylistEntry getItem() {
        return index >= 0 && index < streams.size() ? streams.get(index) : null;
    }

    public List<PlaylistEntry> getStreams() {
        return Collections.unmodifiableList(streams);
    }

    /** Broadcasts even for the current index, so that it is prepared again. */
    public void setIndex(final int index) {
        this.index = index;
        broadcast();
    }

    public void offsetIndex(final int offset) {
        setIndex(index + offset);
    }

    public void append(final List<PlaylistEntry> items) {
        streams.addAll(items);
        broadcast();
    }

    public void setRecovery(final int index, final long position) {
        streams.get(index).recoveryPosition = position;
    }

    /**
     * The current item failed: a skippable failure moves on to the next item, if there is one; any other
     * drops the item from the queue, unless it is the only one.
     */
    public void error(final boolean skippable) {
        if (skippable) {
            if (index < streams.size() - 1) offsetIndex(1);
        } else if (streams.size() > 1) {
            streams.remove(index);
            setIndex(Math.min(index, streams.size() - 1));
        }
    }

    public void broadcast() {
        if (eventSubject != null) eventSubject.onNext(new PlayQueueEvent(index));
    }
}
