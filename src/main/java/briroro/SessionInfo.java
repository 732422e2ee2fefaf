package briroro;

/**
 * An activity lifecycle event as SdkConfig publishes it: the event's name and the activity's local
 * class name.
 */
final class SessionInfo {
  String eventName;
  String activityName;

  private SessionInfo() {}

  /**
   * Fields are set directly on info; the builder has no setters.
   */
  static final class SessionInfoBuilder {
    SessionInfo info;

    SessionInfoBuilder() {
      this.info = new SessionInfo();
    }
  }
}
