package app.video.player;

/**
 * Posted on App.eventBus when the set of hidden videos changes, so that lists reload.
 */
public class RefreshEvent {
}
