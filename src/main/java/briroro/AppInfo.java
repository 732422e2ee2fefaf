/*
 * Holds an app's name, package name and version, which Gson serializes under the keys name,
 * package and version.
 */
package briroro;

import com.google.gson.annotations.SerializedName;

/**
 * The app information.
 */
public final class AppInfo {
  @SerializedName("name") public String name;
  @SerializedName("package") public String packageName;
  @SerializedName("version") public String version;

  public AppInfo(String name, String packageName, String version) {
    this.name = name;
    this.packageName = packageName;
    this.version = version;
  }
}
