/*
 * Collects an ad cycle, winning bid and participant list through ImpressionTrackerBuilder and an
 * optional delay through withDelay, then sends them to Analytics when the beacon fires. fire only
 * schedules the work on the shared background executor, so the event is sent later on that
 * executor's thread.
 */
package briroro;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The impression beacon of a client-side auction: after its delay it reports the winning bid and
 * the participants of the ad cycle as an "impression" event.
 */
public final class ImpressionTracker {

    public final Beacon beacon = new Beacon();

    public ImpressionTracker withDelay(long delayMillis) {
        beacon.delayMillis = delayMillis;
        return this;
    }

    public final class Beacon {
        /**
         * Zero unless withDelay is called, which schedules the event to run right away.
         */
        public long delayMillis;
        public AdResponse.AdCycle adCycle;
        public Ad2 winningBid;
        public List<String> participants;

        public void fire() {
            BackgroundExecutor.instance.executor.schedule(new SafeRunnable() {
                @Override
                public void execute() {
                    // Fields are read when the task runs, not when fire is called; a missing cycle
                    // or bid yields null ids and a bid of 0.
                    Analytics.getInstance().track(Event.EventFactory.create("impression")
                            .withParam("ad_cycle_id", adCycle != null ? adCycle.id : null)
                            .withParam("bidder_id", winningBid != null ? winningBid.bidderId : null)
                            .withParam("bid", winningBid != null ? winningBid.bid : 0)
                            .withParam("participants", participants));
                }
            }, delayMillis, TimeUnit.MILLISECONDS);
        }
    }

    public static final class ImpressionTrackerBuilder {
        public final ImpressionTracker tracker = new ImpressionTracker();

        public ImpressionTrackerBuilder(AdResponse.AdCycle adCycle, Ad2 winningBid, List<String> participants) {
            tracker.beacon.adCycle = adCycle;
            tracker.beacon.winningBid = winningBid;
            tracker.beacon.participants = participants;
        }

        public ImpressionTracker build() {
            return tracker;
        }
    }
}
