package briroro;

/**
 * Plain width and height pair used in banner and video format lists.
 */
final class FormatSize {
  @z(a = "w") int width;
  @z(a = "h") int height;

  public FormatSize(int w, int h) {
    this.width = w;
    this.height = h;
  }
}
