/*
 * Fills static lists of videos and albums from the device's MediaStore video table and applies the
 * user's chosen theme to an activity. loadVideos and loadAlbums are static and clear and refill
 * the shared videos and albums lists in place, so code holding those lists sees each reload;
 * LoadTask calls them from a background thread. loadVideos also keeps HiddenVideoMarker records in
 * step with the rows it lists. An instance is needed only for applyTheme, which reads the theme
 * name through AppPreferences and then colours the status bar from that theme.
 */
package app.media;

import android.support.v7.app.AppCompatActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Window;

import app.media.player.model.AlbumItem;
import app.video.player.model.HiddenVideo;
import app.video.player.model.HiddenVideoMarker;
import app.video.player.model.VideoItem;
import video.hdvideoplayer.hdmxplayer.prefs.AppPreferences;

import com.orm.SugarRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import video.hdvideoplayer.hdmxplayer.R;

public class MediaLibrary {

    public static boolean interstitialShown = false;
    /**
     * Starts empty and is reused across loads rather than replaced, unless it has been set to
     * null.
     */
    public static ArrayList<VideoItem> videos = new ArrayList<>();
    /**
     * Null until the first loadAlbums call creates it.
     */
    public static ArrayList<AlbumItem> albums;
    public static ArrayList<VideoItem> pendingVideos = new ArrayList<>();
    public static ArrayList<VideoItem> allVideos;
    public static boolean scanned = false;
    public static int selectedIndex = -1;
    public static Dialog progressDialog;
    public static int startIndex = 0;

    public Context context;
    public AppPreferences preferences;

    /**
     * applyTheme uses this context both to set the theme and, from API 21, as the activity whose
     * window it colours.
     */
    public MediaLibrary(Context ctx) {
        context = ctx;
        preferences = new AppPreferences(context);
    }

    public void applyTheme(){
        // An unknown stored name matches no case and leaves the current theme in place; a missing
        // one falls back to themeOne. As with any setTheme call, this must run before the activity
        // inflates its views to affect them.
        switch (preferences.preferences.getString(preferences.themeKey, "themeOne")){
            case "themeOne":
                context.setTheme(R.style.AppTheme);
                break;
            case "themeTwo":
                context.setTheme(R.style.AppThemeTwo);
                break;
            case "themeThree":
                context.setTheme(R.style.AppThemeThree);
                break;
            case "themeFour":
                context.setTheme(R.style.AppThemeFour);
                break;
            case "themeFive":
                context.setTheme(R.style.AppThemeFive);
                break;
            case "themeSix":
                context.setTheme(R.style.AppThemeSix);
                break;
            case "themeSeven":
                context.setTheme(R.style.AppThemeSeven);
                break;
            case "themeEight":
                context.setTheme(R.style.AppThemeEight);
                break;
            case "themeNine":
                context.setTheme(R.style.AppThemeNine);
                break;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Status bar colour needs API 21 or later. The cast requires context to be an AppCompatActivity.
            Window window = ((AppCompatActivity)context).getWindow();
            // Runs after setTheme so getPrimaryColor resolves colorPrimaryDark from the newly
            // chosen theme.
            window.setStatusBarColor(getPrimaryColor(context));
        }
    }

    public static int getPrimaryColor(Context context) {

        TypedValue typedValue = new TypedValue();

        // Reads colorPrimaryDark through the context's current theme; getColor returns the default
        // 0 when the attribute does not resolve to a colour.
        TypedArray a = context.obtainStyledAttributes(typedValue.data,
                new int[] { R.attr.colorPrimaryDark });
        int mPrimaryColor = a.getColor(0, 0);

        // Recycling hands the TypedArray back for reuse, so it must come after the getColor read.
        a.recycle();
        return mPrimaryColor;
    }

    public static void loadVideos(Context context) {

        if (videos == null) {
            videos = new ArrayList<>();
        } else {
            videos.clear();
        }

        String selection = null;

        // These two counts choose the branch below: any saved marker means a full listing, while
        // none means the marker table is reset and rows are listed only when no HiddenVideo
        // exists.
        long markerCount = SugarRecord.count(HiddenVideoMarker.class);
        long hiddenCount = SugarRecord.count(HiddenVideo.class);

        videos.clear();

        final String[] psCursorCols = new String[] {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.ALBUM,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DISPLAY_NAME};

        // A null selection and null sort order return all rows of external video storage in the
        // provider's order; the list is sorted by file name at the end.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, psCursorCols,
                selection, null,
                null);

        if (markerCount > 0){

            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                String album = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.ALBUM));
                if (album == null) {
                    File file = new File(path);
                    // A row without an album name takes the name of the folder holding the file,
                    // e.g. /videos/trip/a.mp4 gives trip.
                    album = file.getParentFile().getName();
                }
                long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                double size = cursor.getDouble(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                VideoItem item = new VideoItem(id, title, album, path, duration, size);

               // Skips items that contains reports as already present, so what counts as a
               // duplicate depends on VideoItem's equality.
               if (!videos.contains(item)){
                    videos.add(item);
                }
            }

        }else {
            // delete all hidden video markers
            SugarRecord.deleteAll(HiddenVideoMarker.class);
            // Same row reading as the branch above, but an item is listed only when no HiddenVideo
            // records exist.
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                String album = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.ALBUM));
                if (album == null) {
                    File file = new File(path);
                    album = file.getParentFile().getName();
                }
                long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                double size = cursor.getDouble(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                VideoItem item = new VideoItem(id, title, album, path, duration, size);

                if (hiddenCount < 1){
                    // Each listed video gets a marker saved under its id, so after this pass
                    // markerCount is above zero and the next load takes the first branch. When
                    // HiddenVideo records exist, nothing is listed or marked and videos stays
                    // empty.
                    videos.add(item);
                    HiddenVideoMarker marker = new HiddenVideoMarker(id);
                    marker.save();
                }
            }

        }

        cursor.close();

        Collections.sort(videos, new Comparator() {
            public int compare(Object o1, Object o2) {
                // cast objects and compare by file name
                VideoItem video1 = (VideoItem) o1;
                VideoItem video2 = (VideoItem) o2;
                File file1 = new File(video1.path);
                File file2 = new File(video2.path);
                // Compares the file name only and is case-sensitive, so "Z.mp4" sorts before
                // "a.mp4" because upper-case letters have lower code points.
                return file1.getName().compareTo(file2.getName());
            }
        });
    }

    public static void loadAlbums(Context context){

        if (albums == null) {
            albums = new ArrayList<>();
        } else {
            albums.clear();
        }

        String selection = null;

        final String[] psCursorCols = new String[] {
                MediaStore.Video.Media.ALBUM,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media._ID

        };

        // Ordering by ALBUM keeps rows of the same album next to each other, which the grouping
        // loop below needs to count each album as one group.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, psCursorCols, selection, null, MediaStore.Video.Media.ALBUM + " ASC");


         if (cursor != null) {

            if (cursor.getCount() > 0) {

                long albumSize = 0;
                int albumCount = 0;
                String lastAlbum = "", lastPath = "", lastParent = "";
                String parentPath;

                while (cursor.moveToNext()) {


                    // Column indices follow psCursorCols: 0 album, 1 size, 2 data path, 3 id.
                    String path = cursor.getString(2);

                    File file = new File(path);
                    parentPath = file.getParent();
                    if (parentPath == null)
                        parentPath = "root";

                    String album = cursor.getString(0);

                    if (album == null)
                        album = file.getParentFile().getName();

                    long size = cursor.getLong(1);

                    try {
                        // Groups consecutive rows with equal album names: an empty lastAlbum means
                        // no group is open yet, a matching name extends the group, and a new name
                        // closes the previous group into an AlbumItem. Rows A(10), A(20), B(5)
                        // give A with count 2 and size 30, then B with count 1 and size 5. Each
                        // closed group keeps the folder of its first row and the path of its last.
                        if (lastAlbum.isEmpty()) {
                            albumCount = 1;
                            albumSize = size;
                            lastAlbum = album;
                            lastParent = parentPath;
                            lastPath = path;
                        } else if (album.equals(lastAlbum)) {
                            albumCount++;
                            albumSize += size;
                            lastPath = path;
                        } else {
                            AlbumItem ai = new AlbumItem(lastAlbum, albumCount, albumSize, lastParent, lastPath);
                            albums.add(ai);
                            albumCount = 1;
                            albumSize = size;
                            lastAlbum = album;
                            lastParent = parentPath;
                            lastPath = path;
                        }
                        // The last row's group has no following row to close it, so it is added
                        // here, using the current row's folder and path.
                        if (cursor.isLast()) {
                            AlbumItem albumItem = new AlbumItem(album, albumCount, albumSize, parentPath,
                                    path);
                            albums.add(albumItem);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                cursor.moveToFirst();
                cursor.moveToPrevious();

                // Final order is by album name ignoring case, e.g. "beach" comes before "Cats".
                Collections.sort(albums, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        // cast objects and do case-insensitive comparison
                        AlbumItem album1 = (AlbumItem) obj1;
                        AlbumItem album2 = (AlbumItem) obj2;
                        return album1.name.compareToIgnoreCase(album2.name);
                    }
                });
            }
            cursor.close();
        }
    }
}
