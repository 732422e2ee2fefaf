/*
 * Holds one shared static lastScanTime, -1 until assigned.
 */
package app.media;

public class ScanState {
    public static long lastScanTime = -1;
}
