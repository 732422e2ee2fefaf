/*
 * Lists the videos marked hidden by stored HiddenVideo rows, matched by id against the shared
 * MediaLibrary.videos list and, when launched for a folder, limited to that folder. onCreate wires
 * the views, runs loadVideos, then builds the adapter; the touch listener, search and banner-ad
 * setup are added only if that first load found something. A long press starts selection,
 * toggleSelection and toggleSelectAll edit selectedVideos, updateButtons enables toolbar actions
 * by selection count, and refreshAdapter pushes the current lists to the adapter. Play, rename,
 * delete and unhide act on selectedVideos, then reload the list and call resetState to leave
 * selection. Playback passes its list and start position through static MediaLibrary fields before
 * starting VideoPlayActivity.
 */
package video.hdvideoplayer.hdmxplayer.activity;

import android.support.v7.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import app.video.player.RefreshEvent;
import app.video.player.model.HiddenVideo;
import app.video.player.model.HiddenVideoMarker;
import app.video.player.model.VideoItem;
import app.media.MediaLibrary;
import ui.dialog.DialogHelper;
import ui.dialog.RecyclerItemTouchListener;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import video.hdvideoplayer.hdmxplayer.App;
import video.hdvideoplayer.hdmxplayer.R;
import video.hdvideoplayer.hdmxplayer.adapter.VideoAdapter;

/**
 * Implements DialogHelper.DialogCallback so the confirm dialog reports back through
 * onPositiveClick or onNegativeClick, with the same code that was passed to show.
 */
@SuppressLint("RestrictedApi")
public class HiddenActivity extends AppCompatActivity implements DialogHelper.DialogCallback {

    public VideoAdapter videoAdapter;
    /**
     * Filled and sorted by loadVideos, which clears it and refills the same list object, so the
     * adapter built on it sees new contents after a notify.
     */
    public ArrayList<VideoItem> videos = new ArrayList<>();
    /**
     * Often replaced by a new list rather than cleared, so refreshAdapter has to run afterwards or
     * the adapter keeps pointing at the old list.
     */
    public ArrayList<VideoItem> selectedVideos = new ArrayList<>();
    public LinearLayout toolLayout, noVideoLayout;
    public ImageView backButton, selectButton, playButton, deleteButton, unhideButton, refreshButton, renameButton;
    public TextView titleView;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    /**
     * Set true by the first long press together with selectionActive; resetState, and
     * updateButtons on an empty selection, set both back to false.
     */
    public boolean selectionMode = false;
    public boolean selectionActive = false;
    public DialogHelper confirmDialog;
    public String tag = HiddenActivity.class.getSimpleName();
    /**
     * True while the search field is expanded; the back button collapses search first instead of
     * leaving the screen.
     */
    public boolean searchOpen;
    public Animation rotateAnimation;
    public SearchView searchView;
    /**
     * From the "video" intent extra; when true the list is limited to the directory given by the
     * "foldername" extra.
     */
    public boolean fromFolder;
    public SharedPreferences preferences;
    public ActionMode actionMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaLibrary library = new MediaLibrary(HiddenActivity.this);
        library.applyTheme();
        setContentView(R.layout.activity_all_video);
        noVideoLayout = findViewById(R.id.no_video_layout);
        AdView mAdView = findViewById(R.id.adview);
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Defaults to false, so a launch without the extra lists every hidden video.
        fromFolder = getIntent().getBooleanExtra("video", false);
        // Reset to an empty list here because onResume calls isEmpty on it, so it must not be
        // null.
        MediaLibrary.pendingVideos = new ArrayList<>();
        confirmDialog = new DialogHelper(HiddenActivity.this);
        toolLayout = (LinearLayout) findViewById(R.id.toolLinear);
        backButton = (ImageView) findViewById(R.id.imgBack);
        selectButton = (ImageView) findViewById(R.id.imgSelect);
        playButton = (ImageView) findViewById(R.id.imgPlay);
        renameButton = (ImageView) findViewById(R.id.imgRename);
        deleteButton = (ImageView) findViewById(R.id.imgDelete);
        unhideButton = (ImageView) findViewById(R.id.imgHide);
        refreshButton = (ImageView) findViewById(R.id.imgRefresh);
        titleView = (TextView) findViewById(R.id.txtTitle);
        recyclerView = findViewById(R.id.recycle);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        if (fromFolder) {
            backButton.setVisibility(View.VISIBLE);
            // Shows only the last path segment, e.g. "/sdcard/Movies" gives "Movies".
            titleView.setText(new File(getIntent().getStringExtra("foldername")).getName());
        } else {
            backButton.setVisibility(View.GONE);
            titleView.setText("Private Videos");
        }
        preferences = getSharedPreferences("my", Context.MODE_PRIVATE);
        searchView = (SearchView) findViewById(R.id.search);
        // Looks up the SearchView's inner text field, close button and search icon by their
        // support library ids to recolor them.
        SearchView.SearchAutoComplete searchTextView = searchView.findViewById(R.id.search_src_text);
        ImageView search_close_btn = searchView.findViewById(R.id.search_close_btn);
        search_close_btn.setImageResource(R.drawable.search_close);
        searchTextView.setHintTextColor(Color.WHITE);
        searchTextView.setTextColor(Color.WHITE);
        ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_button);
        searchIcon.setImageResource(R.drawable.ic_search_black_24dp);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleView.setVisibility(View.GONE);
                searchOpen = true;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                titleView.setVisibility(View.VISIBLE);
                searchOpen = false;
                return false;
            }
        });
        // Runs before videoAdapter exists, so this first load only fills videos, and the size
        // check further down sees its result.
        loadVideos();
        rotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchOpen) {
                    searchView.setIconified(true);
                    searchOpen = false;
                } else
                    onBackPressed();
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads into the same list object and notifies, so the adapter shows the fresh
                // contents without being rebuilt.
                refreshButton.startAnimation(rotateAnimation);
                videos.clear();
                loadVideos();
                videoAdapter.notifyDataSetChanged();
            }
        });
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelectAll();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the selection over as the playlist, starting at its first item, with
                // playid "four"; nothing happens when the selection is empty.
                MediaLibrary.selectedIndex = 2;
                videos = new ArrayList<>();
                if (selectedVideos.size() > 0) {
                    MediaLibrary.pendingVideos = selectedVideos;
                    MediaLibrary.startIndex = 0;
                    startActivity(new Intent(HiddenActivity.this, VideoPlayActivity.class).putExtra("playid", "four"));
                    finish();
                }
            }
        });
        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renames the first selected video; updateButtons enables this button only while
                // exactly one video is selected.
                showRenameDialog(HiddenActivity.this, selectedVideos.get(0).path);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 1 routes a positive answer to the delete branch of onPositiveClick.
                confirmDialog.show("", "Do you want to Delete File ?", "DELETE", "CANCEL", 1, false);
            }
        });
        // Unhides the selected videos: stores a marker record and removes their hidden records
        unhideButton.setOnClickListener(view -> {
            for (int i = 0; i < selectedVideos.size(); i++) {
                // A marker is saved only if none exists for that id, so unhiding twice leaves one
                // marker; every HiddenVideo row with the id is then deleted, so loadVideos no
                // longer lists the video.
                List<HiddenVideoMarker> markers = com.orm.SugarRecord.find(HiddenVideoMarker.class, "videoid = ?", selectedVideos.get(i).id);
                if (markers.size() == 0)
                    new HiddenVideoMarker(selectedVideos.get(i).id).save();
                List<HiddenVideo> hiddenEntries = com.orm.SugarRecord.find(HiddenVideo.class, "videoid = ?", selectedVideos.get(i).id);
                for (HiddenVideo entry : hiddenEntries) {
                    entry.delete();
                }
            }
            selectedVideos.clear();
            loadVideos();
            videoAdapter.notifyDataSetChanged();
            toolLayout.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            titleView.setPadding(0, 0, 0, 0);
            resetState();
            // Tells subscribers of App.eventBus to refresh after hidden rows changed.
            App.eventBus.post(new RefreshEvent());
        });
        // The item touch listener, query listener and ad builder are created only when the first
        // load in onCreate found videos.
        videoAdapter = new VideoAdapter(HiddenActivity.this, videos, selectedVideos);
        if (videos.size() > 0) {
            noVideoLayout.setVisibility(View.GONE);
            recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(HiddenActivity.this, recyclerView, new RecyclerItemTouchListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // In selection mode a tap toggles the item; otherwise the adapter's shown list
                    // becomes the playlist and playback starts at the tapped item.
                    if (selectionMode)
                        toggleSelection(position);
                    else {
                        MediaLibrary.pendingVideos = videoAdapter.videos;
                        // indexOf searches the same list the position came from, so tapping
                        // position 3 gives start index 3 unless an equal item appears earlier.
                        MediaLibrary.startIndex = MediaLibrary.pendingVideos.indexOf(videoAdapter.videos.get(position));
                        // playid is "one" for a folder launch and "four" otherwise.
                        startActivity(new Intent(HiddenActivity.this, VideoPlayActivity.class).putExtra("playid", fromFolder ? "one" : "four"));
                        finish();
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    // The first long press starts a fresh selection, sets both flags and shows the
                    // toolbar before toggleSelection runs, since toggleSelection ignores calls
                    // until selectionActive is true.
                    if (!selectionMode) {
                        selectedVideos = new ArrayList<>();
                        selectionMode = true;
                        if (!selectionActive) {
                            selectionActive = true;
                            toolLayout.setVisibility(View.VISIBLE);
                            backButton.setVisibility(View.VISIBLE);
                            titleView.setPadding(0, 0, 0, 0);
                            refreshAdapter();
                        }
                    }
                    toggleSelection(position);
                }
            }));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Filters only when the query is submitted; onQueryTextChange returns false
                    // and does not filter while typing.
                    videoAdapter.getFilter().filter(s);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    return false;
                }
            });
            com.clockbyte.admobadapter.bannerads.AdmobBannerRecyclerAdapterWrapper.Builder builder = com.clockbyte.admobadapter.bannerads.AdmobBannerRecyclerAdapterWrapper.builder(HiddenActivity.this);
            // Banner settings: at most 10 ads, the first at list index 2, then one after every 5
            // data items.
            builder.setLimitOfAds(10);
            builder.setFirstAdIndex(2);
            builder.setSingleAdSize(com.google.android.gms.ads.AdSize.BANNER);
            builder.setNoOfDataBetweenAds(5);
            builder.setAdapter(videoAdapter);
            builder.setSingleAdUnitId(getString(R.string.adUnitID));
            builder.setAdViewWrappingStrategy(new com.clockbyte.admobadapter.bannerads.BannerAdViewWrappingStrategyBase() {
                @Override
                @NonNull
                public ViewGroup getAdViewWrapper(ViewGroup parent) {
                    // Each ad gets its own item_banner_ad wrapper, and the AdView is placed in its
                    // ad_container.
                    return (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner_ad, parent, false);
                }

                @Override
                public void addAdViewToWrapper(@NonNull ViewGroup parent, @NonNull AdView adView) {
                    ViewGroup container = parent.findViewById(R.id.ad_container);
                    container.addView(adView);
                }

                @Override
                public void recycleAdViewWrapper(@NonNull ViewGroup parent, @NonNull AdView adView) {
                    ViewGroup container = parent.findViewById(R.id.ad_container);
                    // Removes only the first AdView child found in the container.
                    for (int i = 0; i < container.getChildCount(); i++) {
                        if (container.getChildAt(i) instanceof AdView) {
                            container.removeViewAt(i);
                            break;
                        }
                    }
                }
            });
            builder.build();
            recyclerView.setAdapter(videoAdapter);
            recyclerView.setHasFixedSize(true);
            // Keeps up to 400 off-screen item views cached instead of rebinding them while
            // scrolling.
            recyclerView.setItemViewCacheSize(400);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        } else {
            noVideoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds videos from MediaLibrary.videos, keeping each video whose id equals, ignoring case,
     * the videoid of any HiddenVideo row; the contains checks add each video once even when
     * several rows match. Work grows with library size times row count.
     */
    public void loadVideos() {
        List<HiddenVideo> hiddenLinks = com.orm.SugarRecord.listAll(HiddenVideo.class);
        videos.clear();
        for (VideoItem video : MediaLibrary.videos) {
            if (fromFolder) {
                // Exact string comparison: a folder extra with a trailing slash, such as
                // "/sdcard/Movies/", would not equal getParent's "/sdcard/Movies" and nothing
                // would match.
                if (new File(video.path).getParent().equals(getIntent().getStringExtra("foldername"))) {
                    if (!videos.contains(video)) {
                        for (HiddenVideo link : hiddenLinks) {
                            if (video.id.equalsIgnoreCase(link.videoid) && !videos.contains(video)) {
                                videos.add(video);
                            }
                        }
                    }
                }
            } else {
                for (HiddenVideo link : hiddenLinks) {
                    if (video.id.equalsIgnoreCase(link.videoid) && !videos.contains(video))
                        videos.add(video);
                }
            }
        }
        if (videos.size() > 0) {
            noVideoLayout.setVisibility(View.GONE);
            Collections.sort(videos, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    VideoItem vi_1 = (VideoItem) o1, vi_2 = (VideoItem) o2;
                    // String.compareTo is case-sensitive, so "Zoo" sorts before "apple".
                    return vi_1.title.compareTo(vi_2.title);
                }
            });
        } else
            noVideoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Points the adapter at the current selectedVideos and videos lists, which may have been
     * replaced since it was built, then redraws.
     */
    public void refreshAdapter() {
        videoAdapter.selectedVideos = selectedVideos;
        videoAdapter.allVideos = videos;
        videoAdapter.notifyDataSetChanged();
    }

    // Removes the file's entry from the media store
    public static void removeFromMediaStore(Context context, File file) {
        // Deletes media store rows whose DATA column equals the file's absolute path.
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
    }

    /**
     * dir must be a readable directory: listFiles returns null otherwise, and the loop's
     * files.length then throws NullPointerException.
     */
    public final ArrayList<String> listFileNames(String dir) {
        ArrayList<String> names = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        for (int i = 0; i < files.length; i++) {
            names.add(files[i].getName());
        }
        return names;
    }

    /**
     * vid is the full path of the video; the dialog renames that file inside its own directory and
     * then reloads the list.
     */
    public void showRenameDialog(final Activity context, final String vid) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_rename);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.border_bg);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setTextColor(Color.LTGRAY);
        title.setText("Rename Folder");
        EditText txtVidName = (EditText) dialog.findViewById(R.id.vidname);
        txtVidName.setHint("Folder Rename To");

        txtVidName.setHintTextColor(Color.LTGRAY);
        txtVidName.setText(new File(vid).getName());
        txtVidName.setSelectAllOnFocus(true);
        final Button btnRename = (Button) dialog.findViewById(R.id.rename);
        final Button btnCancel = (Button) dialog.findViewById(R.id.cancel);

        btnRename.setOnClickListener(v -> {

            // An empty name gets an error, and so does a name already present in the directory;
            // the contains check is exact and case-sensitive.
            if (!txtVidName.getText().toString().isEmpty()) {
                if (!listFileNames(new File(vid).getParent()).contains(txtVidName.getText().toString())) {
                    File file = new File(new File(vid).getParent(), new File(vid).getName());

                    // The typed name is the whole file name, extension included.
                    File file2 = new File(new File(vid).getParent(), txtVidName.getText().toString());
                    if (file.exists()) {
                        file.renameTo(file2);
                    }
                    // The old path's media store row is removed, and a scan broadcast for the new
                    // path lets the media store index the renamed file.
                    removeFromMediaStore(context, file);
                    Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    intent.setData(Uri.fromFile(file2));
                    context.sendBroadcast(intent);
                    resetState();
                    dialog.dismiss();
                    videos.clear();
                    loadVideos();
                    videoAdapter.notifyDataSetChanged();

                } else {
                    txtVidName.setError("Name Already Exist");
                    txtVidName.requestFocus();
                }
            } else {
                txtVidName.setError("Please Enter Folder Name !");
                txtVidName.requestFocus();
            }
        });

        btnCancel.setOnClickListener(view -> dialog.dismiss());

        // Dismissing in any way also resets selection and reloads, so after a successful rename
        // the reload runs a second time.
        dialog.setOnDismissListener(dialogInterface -> {
            resetState();
            dialog.dismiss();
            videos.clear();
            loadVideos();
            videoAdapter.notifyDataSetChanged();
        });
        dialog.show();
    }

    @Override
    public void onPositiveClick(int from) {
        if (from == 1) {
            if (selectedVideos.size() > 0) {
                for (int i = 0; i < selectedVideos.size(); i++) {
                    String mType;
                    // Only paths whose name maps to a video MIME type are deleted; a name with no
                    // known extension gives null and is skipped.
                    mType = URLConnection.guessContentTypeFromName(selectedVideos.get(i).path);
                    boolean isvideo = (mType != null && mType.startsWith("video"));
                    if (isvideo) {
                        File f = new File(selectedVideos.get(i).path);
                        f.delete();
                        removeFromMediaStore(HiddenActivity.this, f);
                        // loadVideos reads the library, so the deleted video leaves it too.
                        MediaLibrary.videos.remove(selectedVideos.get(i));
                        if (f.exists()) {
                            try {
                                // If the file still exists, deletion is tried again through its
                                // canonical path, then through Context.deleteFile with the bare
                                // name, which only acts on the app's private files directory.
                                f.getCanonicalFile().delete();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (f.exists()) {
                                this.getApplicationContext().deleteFile(f.getName());
                            }
                        }
                    }
                }
                // Clears both lists and reloads from the library, so deleted files disappear from
                // the view.
                videos.clear();
                selectedVideos.clear();
                loadVideos();
                videoAdapter.notifyDataSetChanged();
                Toast.makeText(HiddenActivity.this, "Videos Deleted", Toast.LENGTH_SHORT).show();
                if (actionMode != null)
                    actionMode.finish();
            }
        } else if (from == 2) {
            if (actionMode != null)
                actionMode.finish();
            videos.clear();
            selectedVideos.clear();
            videoAdapter.notifyDataSetChanged();
        }
        toolLayout.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        titleView.setPadding(0, 0, 0, 0);
        resetState();
    }

    @Override
    public void onNegativeClick(int from) {
        toolLayout.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        titleView.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onNeutralClick(int from) {

    }

    /**
     * Does nothing unless selection is active. idx is read as a position in the adapter's shown
     * (search-filtered) list, and the item is added or removed by list equality.
     */
    public void toggleSelection(int idx) {
        if (selectionActive) {
            // contains and remove compare by equals, so an equal item already in the selection is
            // removed instead of added twice.
            if (selectedVideos.contains(videoAdapter.videos.get(idx)))
                selectedVideos.remove(videoAdapter.videos.get(idx));
            else
                selectedVideos.add(videoAdapter.videos.get(idx));
            // On an empty selection updateButtons clears selectionMode, so the check below then
            // shows the "Private Videos" title.
            updateButtons();
            if (selectionMode) {
                if (selectedVideos.size() > 0)
                    titleView.setText("Selected " + selectedVideos.size());
                else
                    titleView.setText("Selected 0");
            } else
                titleView.setText("Private Videos");
            refreshAdapter();
        }
    }

    /**
     * Works on the full videos list, not the search-filtered one: with 5 videos and 2 selected it
     * selects all 5, and a second press clears the selection, which makes updateButtons hide the
     * toolbar.
     */
    public void toggleSelectAll() {
        if (selectionActive) {
            if (selectedVideos.size() != videos.size()) {
                selectedVideos = new ArrayList<>();
                for (int i = 0; i < videos.size(); i++) {
                    selectedVideos.add(videos.get(i));
                }
            } else
                selectedVideos = new ArrayList<>();
            updateButtons();
            if (selectedVideos.size() > 0)
                titleView.setText("Selected " + selectedVideos.size());
            else
                titleView.setText("Selected 0");
            refreshAdapter();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the theme again on each resume, as onCreate does before setContentView.
        MediaLibrary library = new MediaLibrary(HiddenActivity.this);
        library.applyTheme();
        if (!MediaLibrary.pendingVideos.isEmpty()) {
        }
    }

    /**
     * Leaves selection: restores the title, hides the toolbar, clears the flags and the selection,
     * and points the adapter at the new empty list.
     */
    public final void resetState() {
        if (fromFolder)
            titleView.setText(new File(getIntent().getStringExtra("foldername")).getName());
        else {
            titleView.setText("Private videos");
            backButton.setVisibility(View.GONE);
        }
        Resources r = getResources();
        // 15 dp converted to pixels and rounded by adding 0.5 before the int cast: density 2.0
        // gives 30.5, padding 30 px.
        float px = 15 * r.getDisplayMetrics().density;
        px += 0.5f;
        titleView.setPadding((int) px, 0, 0, 0);
        toolLayout.setVisibility(View.GONE);
        selectionActive = false;
        selectionMode = false;
        selectedVideos = new ArrayList<>();
        refreshAdapter();
    }

    /**
     * Sets toolbar actions by selection count: none disables delete, unhide, play and rename and
     * ends selection; exactly one enables all four and returns early; more than one enables three
     * and disables rename, which needs a single path.
     */
    public final void updateButtons() {
        if (selectedVideos.size() == 0) {
            toolLayout.setVisibility(View.GONE);
            selectionMode = false;
            selectionActive = false;
            titleView.setText("Private Videos");
            deleteButton.setImageResource(R.drawable.ic_delete_disable);
            deleteButton.setEnabled(false);
            unhideButton.setImageResource(R.drawable.ic_unhide_disable);
            unhideButton.setEnabled(false);
            playButton.setImageResource(R.drawable.ic_play_disable);
            playButton.setEnabled(false);
        } else if (selectedVideos.size() == 1) {
            deleteButton.setImageResource(R.drawable.ic_delete);
            deleteButton.setEnabled(true);
            unhideButton.setImageResource(R.drawable.ic_unhide);
            unhideButton.setEnabled(true);
            playButton.setImageResource(R.drawable.ic_play_button);
            playButton.setEnabled(true);
            renameButton.setImageResource(R.drawable.ic_rename);
            renameButton.setEnabled(true);
            return;
        } else {
            deleteButton.setImageResource(R.drawable.ic_delete);
            deleteButton.setEnabled(true);
            unhideButton.setImageResource(R.drawable.ic_unhide);
            unhideButton.setEnabled(true);
            playButton.setImageResource(R.drawable.ic_play_button);
            playButton.setEnabled(true);
        }
        renameButton.setImageResource(R.drawable.ic_rename_disable);
        renameButton.setEnabled(false);
    }

}
