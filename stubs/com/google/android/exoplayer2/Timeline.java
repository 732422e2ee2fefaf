// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.Timeline (not served): the windows of what the
// player has prepared, one per media item, each with the tag its source was given.
package com.google.android.exoplayer2;

import java.util.Collections;
import java.util.List;

public class Timeline {
    public static final Timeline EMPTY = new Timeline(Collections.<Window>emptyList());

    public final List<Window> windows;

    public Timeline(List<Window> windows) {
        this.windows = windows;
    }

    public int getWindowCount() {
        return windows.size();
    }

    public boolean isEmpty() {
        return windows.isEmpty();
    }

    public Window getWindow(int windowIndex, Window window) {
        return getWindow(windowIndex, window, false);
    }

    public Window getWindow(int windowIndex, Window window, boolean setTag) {
        Window source = windows.get(windowIndex);
        window.tag = setTag ? source.tag : null;
        window.isSeekable = source.isSeekable;
        return window;
    }

    public static final class Window {
        public Object tag;
        public boolean isSeekable;
    }
}
