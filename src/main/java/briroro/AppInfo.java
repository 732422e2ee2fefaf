package briroro;

/**
 * The app information.
 */
public final class AppInfo {
  @z(a = "name") public String name;
  @z(a = "package") public String packageName;
  @z(a = "version") public String version;

  /**
   * Stores the given values as they are, nulls included.
   */
  public AppInfo(String name, String packageName, String version) {
    this.name = name;
    this.packageName = packageName;
    this.version = version;
  }
}
