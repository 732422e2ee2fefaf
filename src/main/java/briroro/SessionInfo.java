package briroro;

final class SessionInfo {
  String sessionToken;
  String sessionId;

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
