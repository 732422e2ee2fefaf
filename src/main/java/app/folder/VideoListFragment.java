/*
 * Lists videos from the shared media library, either all of them or only those directly inside one
 * folder named in the activity's intent, leaving out any recorded as hidden. Users can select
 * videos to play, rename, delete or hide them. A long press starts selection mode. Each toggle
 * updates selectedVideos and, by scanning the MediaStore video table for a matching path, the
 * parallel selectedIds list that the hide action reads. Toolbar buttons follow the selection
 * count, and each action ends with clearSelection and a reload through loadVideos or a LoadTask.
 * Playback is started by placing a queue and start index in MediaLibrary's static fields before
 * launching the player activity.
 */
package app.folder;

import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import com.google.android.gms.ads.AdRequest;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdView;

import app.video.player.RefreshEvent;
import app.video.player.callback.FolderHost;
import ui.dialog.RecyclerItemTouchListener;
import app.media.LoadTask;
import com.orm.SugarRecord;
import app.media.MediaLibrary;
import app.video.player.model.HiddenVideo;
import app.video.player.model.HiddenVideoMarker;
import app.video.player.model.VideoItem;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import video.hdvideoplayer.hdmxplayer.App;
import video.hdvideoplayer.hdmxplayer.R;
import video.hdvideoplayer.hdmxplayer.activity.MainActivity;
import video.hdvideoplayer.hdmxplayer.activity.VideoPlayActivity;
import video.hdvideoplayer.hdmxplayer.adapter.VideoAdapter;

public class VideoListFragment extends Fragment implements FolderHost {

    public String tag = VideoListFragment.class.getSimpleName();

    /**
     * Filtered list shown by the adapter. loadVideos clears and refills this same instance, so the
     * adapter built from it stays current.
     */
    public ArrayList<VideoItem> videos = new ArrayList<>();
    /**
     * MediaStore _ID strings for the selected videos, kept in step with selectedVideos by
     * toggleSelection and the select-all button. Only the hide action reads it.
     */
    public ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * This list is replaced by new instances in several places, which is why refreshAdapter hands
     * it to the adapter again each time.
     */
    public ArrayList<VideoItem> selectedVideos = new ArrayList<>();

    /**
     * Set by a long press. It decides whether a tap toggles selection or plays, and whether the
     * title shows the selected count.
     */
    public boolean selectionMode = false;
    /**
     * Read from the boolean "video" intent extra in onCreateView. When it is true, the
     * "foldername" extra is the folder path used for filtering and for the title.
     */
    public boolean fromFolder;

    public LinearLayout toolLayout;
    public ImageView selectImage, deleteImage, playImage, renameImage, hideImage;
    public FloatingActionMenu fabMenu;
    public FloatingActionButton recentButton, networkButton;

    /**
     * Gate for toggleSelection and select-all. A long press sets it, and it is cleared when the
     * selection becomes empty or is reset.
     */
    public boolean selectionEnabled = false;

    public RecyclerView recyclerView;
    public VideoAdapter adapter;
    public LinearLayoutManager layoutManager;

    public ActionMode actionMode;
    public AlertDialog deleteDialog;

    public SharedPreferences prefs;
    public ProgressDialog loader;

    /**
     * Shared by every MediaStore query in this class and closed after each scan loop.
     */
    public Cursor videoCursor;

    public void toggleItem(final int pos) {
        toggleSelection(pos);
    }

    /**
     * Flips one video in or out of the selection. It then scans every row of the MediaStore video
     * table and adds or removes the _ID of each row whose path matches the video's path, ignoring
     * case. In folder mode a row must also lie directly inside the folder. Example: tapping
     * /sdcard/Movies/a.mp4 while it is unselected adds the item and the row id for that path, such
     * as "42". Tapping it again removes both.
     */
    public void toggleSelection(final int pos) {
        if (!selectionEnabled)
            return;
        final String[] videoPath = new String[1];
        // Whether the tapped video is already selected decides if this toggle removes or adds.
        if (selectedVideos.contains(videos.get(pos))) {
            selectedVideos.remove(videos.get(pos));

            String arr[] = {MediaStore.Files.FileColumns.DATA, MediaStore.Video.Media._ID};

            videoCursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    arr, null, null, null);
            while (videoCursor.moveToNext()) {
                int dataColumn = videoCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                int idColumn = videoCursor.getColumnIndex(MediaStore.Video.Media._ID);
                videoPath[0] = videoCursor.getString(dataColumn);

                // In folder mode a row counts only when its parent folder equals the "foldername"
                // extra and its path also matches.
                if (fromFolder) {
                    File videoFile = new File(videoPath[0]);
                    if (videoFile.getParent().equals(getActivity().getIntent().getStringExtra("foldername"))) {
                        if (videoPath[0].equalsIgnoreCase(videos.get(pos).path)) {
                            selectedIds.remove(videoCursor.getString(idColumn));
                        }
                    }
                } else {
                    if (videoPath[0].equalsIgnoreCase(videos.get(pos).path)) {
                        selectedIds.remove(videoCursor.getString(idColumn));
                    }
                }
            }
            videoCursor.close();
        } else {
            selectedVideos.add(videos.get(pos));
            String arr[] = {MediaStore.Files.FileColumns.DATA, MediaStore.Video.Media._ID};

            videoCursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    arr, null, null, null);
            while (videoCursor.moveToNext()) {
                int dataColumn = videoCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                int idColumn = videoCursor.getColumnIndex(MediaStore.Video.Media._ID);
                videoPath[0] = videoCursor.getString(dataColumn);

                if (fromFolder) {
                    File videoFile = new File(videoPath[0]);
                    if (videoFile.getParent().equals(getActivity().getIntent().getStringExtra("foldername"))) {
                        if (videoPath[0].equalsIgnoreCase(videos.get(pos).path)) {
                            selectedIds.add(videoCursor.getString(idColumn));

                        }
                    }
                } else {
                    if (videoPath[0].equalsIgnoreCase(videos.get(pos).path)) {
                        selectedIds.add(videoCursor.getString(idColumn));

                    }
                }
            }
            videoCursor.close();

        }

        // This may end selection mode when the selection has just become empty, so the title check
        // below reads the updated flag. Deselecting the last item therefore leaves a blank title.
        updateToolbarButtons();

        if (selectionMode) {
            if (selectedVideos.size() > 0) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Selected: " + selectedVideos.size());
            } else {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Selected: " + 0);
            }
        } else {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");

        }

        // The selection list is handed to the adapter again because other paths may have replaced
        // it.
        refreshAdapter();
    }

    /**
     * Removes the external video table rows whose _data column equals the file's absolute path.
     * The file on disk is left untouched. Both rename and delete use this.
     */
    public static void deleteFromMediaStore(Context context, File file) {
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{file.getAbsolutePath()});
    }

    /**
     * Points the adapter at the current list objects before redrawing, because selectedVideos and
     * videos can be reassigned to new instances.
     */
    public void refreshAdapter() {
        adapter.selectedVideos = selectedVideos;
        adapter.allVideos = videos;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        // The list is rebuilt on every resume, so changes made while the fragment was away, such
        // as hidden or renamed videos, appear.
        super.onResume();
        loadVideos();
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds videos from MediaLibrary.videos. Each item is checked against every HiddenVideo
     * record by id, so the cost grows with library size times hidden count. Example: with items of
     * ids 1, 2 and 3 and a record for 2, only 1 and 3 are kept, and in folder mode only if their
     * parent folder matches.
     */
    public void loadVideos() {
        List<HiddenVideo> hiddenVideos = SugarRecord.listAll(HiddenVideo.class);

        if (videos == null) {
            videos = new ArrayList<>();
        } else {
            videos.clear();
        }

        for (VideoItem item : MediaLibrary.videos) {
            boolean hidden = false;
            for (HiddenVideo hiddenVideo : hiddenVideos) {
                if (hiddenVideo.videoid.equals(item.id)) {
                    hidden = true;
                    break;
                }
            }
            // In folder mode only the videos directly inside the "foldername" folder are listed.
            if (!hidden && (!fromFolder || getActivity().getIntent().getStringExtra("foldername").equals(new File(item.path).getParent()))) {
                videos.add(item);
            }
        }
    }

    /**
     * Leaves selection mode. It restores the title to the folder name or blank, hides the tool
     * bar, shows the floating menu, resets both flags and starts an empty selection list.
     * selectedIds is not touched here; the next long press replaces it.
     */
    public final void clearSelection() {
        if (fromFolder) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(new File(getActivity().getIntent().getStringExtra("foldername")).getName());
        } else {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        }
        toolLayout.setVisibility(View.GONE);
        fabMenu.setVisibility(View.VISIBLE);
        selectionEnabled = false;
        selectionMode = false;
        selectedVideos = new ArrayList<>();
        refreshAdapter();

    }

    /**
     * Sets the tool icons by selection count. Zero ends selection mode and disables every action.
     * Exactly one enables all actions. Two or more enable everything except rename, which only
     * works on a single file.
     */
    public final void updateToolbarButtons() {
        if (selectedVideos.size() == 0) {
            selectionMode = false;
            selectionEnabled = false;
            toolLayout.setVisibility(View.GONE);
            fabMenu.setVisibility(View.VISIBLE);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
            deleteImage.setImageResource(R.drawable.ic_delete_disable);
            deleteImage.setEnabled(false);
            hideImage.setImageResource(R.drawable.ic_hide_disable);
            hideImage.setEnabled(false);
            playImage.setImageResource(R.drawable.ic_play_disable);
            playImage.setEnabled(false);
            renameImage.setImageResource(R.drawable.ic_rename_disable);
            renameImage.setEnabled(false);
        } else if (selectedVideos.size() == 1) {
            deleteImage.setImageResource(R.drawable.ic_delete);
            deleteImage.setEnabled(true);
            hideImage.setImageResource(R.drawable.ic_hide);
            hideImage.setEnabled(true);
            playImage.setImageResource(R.drawable.ic_play_button);
            playImage.setEnabled(true);
            renameImage.setImageResource(R.drawable.ic_rename);
            renameImage.setEnabled(true);
        } else {
            deleteImage.setImageResource(R.drawable.ic_delete);
            deleteImage.setEnabled(true);
            hideImage.setImageResource(R.drawable.ic_hide);
            hideImage.setEnabled(true);
            playImage.setImageResource(R.drawable.ic_play_button);
            playImage.setEnabled(true);
            renameImage.setImageResource(R.drawable.ic_rename_disable);
            renameImage.setEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);

        // Non-cancelable progress dialog that RenameListener shows and that its reload callback
        // dismisses.
        loader = new ProgressDialog(getActivity());
        loader.setMessage("Please Wait");
        loader.setCancelable(false);

        AdView adView = view.findViewById(R.id.adview);
        adView.loadAd(new AdRequest.Builder().build());

        fromFolder = getActivity().getIntent().getBooleanExtra("video", false);
        // Each new view starts with an empty play queue, which the recent-video button may later
        // fill.
        MediaLibrary.pendingVideos = new ArrayList<>();
        toolLayout = (LinearLayout) view.findViewById(R.id.toolLinear);
        selectImage = (ImageView) view.findViewById(R.id.imgSelect);
        playImage = (ImageView) view.findViewById(R.id.imgPlay);
        renameImage = (ImageView) view.findViewById(R.id.imgRename);
        deleteImage = (ImageView) view.findViewById(R.id.imgDelete);
        hideImage = (ImageView) view.findViewById(R.id.imgHide);
        fabMenu = view.findViewById(R.id.fab_menu);
        recentButton = view.findViewById(R.id.menu_item_recent);
        networkButton = view.findViewById(R.id.menu_item_network);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        if (fromFolder) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(new File(getActivity().getIntent().getStringExtra("foldername")).getName());
        }
        // The "my" preferences hold lastVideoUrl and lastStreamUrl, which the two floating buttons
        // read.
        prefs = getActivity().getSharedPreferences("my", Context.MODE_PRIVATE);

        // The list is filled before the adapter is built from it further down.
        loadVideos();
        // Select-all toggle: if any video is unselected, every listed video is selected; if all
        // are already selected, the selection is cleared.
        selectImage.setOnClickListener(v -> {
            if (!selectionEnabled)
                return;
            if (selectedVideos.size() != videos.size()) {
                selectedVideos = new ArrayList<>();
                for (int i = 0; i < videos.size(); i++) {
                    selectedVideos.add(videos.get(i));

                }
            } else {
                selectedVideos = new ArrayList<>();
            }



            updateToolbarButtons();
            if (selectedVideos.size() > 0) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Selected: " + selectedVideos.size());
            } else {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Selected: " + 0);
            }

            // collect the MediaStore ids of the videos to act on
            selectedIds = new ArrayList<>();
            selectedIds.clear();
            final String[] videoPath = new String[1];
            String arr[] = {MediaStore.Files.FileColumns.DATA, MediaStore.Video.Media._ID};

            videoCursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    arr, null, null, null);
            // The isEmpty test means clearing the selection collects no ids. Otherwise ids come
            // from every video row (or every row in the folder), not from a per-item path match.
            while (!selectedVideos.isEmpty() && videoCursor.moveToNext()) {
                int dataColumn = videoCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                int idColumn = videoCursor.getColumnIndex(MediaStore.Video.Media._ID);
                videoPath[0] = videoCursor.getString(dataColumn);

                if (fromFolder) {
                    File videoFile = new File(videoPath[0]);
                    if (videoFile.getParent().equals(getActivity().getIntent().getStringExtra("foldername"))) {
                        selectedIds.add(videoCursor.getString(idColumn));
                    }
                } else {
                    selectedIds.add(videoCursor.getString(idColumn));
                }


            }
            videoCursor.close();
            refreshAdapter();
        });
        // The current selection list becomes the play queue, starting with its first item.
        playImage.setOnClickListener(v -> {
            MediaLibrary.selectedIndex = 2;

            if (selectedVideos.size() > 0) {


                MediaLibrary.pendingVideos = selectedVideos;
                MediaLibrary.startIndex = 0;
                Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                intent.putExtra("playid", "four");

                startActivity(intent);
            }
        });
        // Renames the first selected video. The button is only enabled when exactly one video is
        // selected, so this is the only selection.
        renameImage.setOnClickListener(v -> {
            final Activity activity = getActivity();
            final VideoItem video = selectedVideos.get(0);
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_rename);


            dialog.getWindow().setBackgroundDrawableResource(R.drawable.border_bg);

            final TextView title = (TextView) dialog.findViewById(R.id.title);
            title.setTextColor(Color.LTGRAY);
            title.setText("Rename Video");
            final EditText nameInput = (EditText) dialog.findViewById(R.id.vidname);
            nameInput.setHint("Enter file name");
            nameInput.setHintTextColor(Color.LTGRAY);

            // The field is prefilled with the full file name, extension included, and is selected
            // on focus so that typing replaces it.
            nameInput.setText(new File(video.path).getName());
            nameInput.setSelectAllOnFocus(true);

            Button renameButton = (Button) dialog.findViewById(R.id.rename);
            Button cancel = (Button) dialog.findViewById(R.id.cancel);

            renameButton.setOnClickListener(new RenameListener(VideoListFragment.this, nameInput, video, activity, dialog));
            // Inside this lambda, this refers to the fragment.
            cancel.setOnClickListener(new RenameCancelListener(this, dialog));

            dialog.show();
        });
        // Asks for confirmation before deleting every selected file from disk and from the
        // MediaStore index.
        deleteImage.setOnClickListener(v -> {
            AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(getActivity());
            deleteBuilder.setTitle("Delete?");
            deleteBuilder.setMessage("Are you sure you want to delete selected video(s)?");
            deleteBuilder.setPositiveButton("Delete", (dialogInterface, i) -> {
                if (selectedVideos.size() > 0) {
                    for (int i1 = 0; i1 < selectedVideos.size(); i1++) {
                        // Only paths whose name maps to a video/ content type are deleted; others
                        // are skipped without notice. Example: "clip.mp4" guesses "video/mp4" and
                        // is deleted.
                        String type = URLConnection.guessContentTypeFromName(selectedVideos.get(i1).path);
                        boolean isVideo = type != null && type.startsWith("video");
                        if (isVideo) {
                            File file = new File(selectedVideos.get(i1).path);
                            file.delete();
                            deleteFromMediaStore(getActivity(), file);
                            // Further delete attempts run only if the file still exists after the
                            // first delete.
                            if (file.exists()) {
                                try {
                                    file.getCanonicalFile().delete();
                                } catch (IOException e2) {
                                    e2.printStackTrace();
                                }
                                if (file.exists()) {
                                    Activity activity = getActivity();
                                    activity.deleteFile(file.getName());
                                }
                            }
                        }
                    }
                    // The selection is emptied before the library reload that ReloadCallback
                    // handles.
                    selectedVideos.clear();
                    LoadTask loadTask = new LoadTask(getActivity(), new ReloadCallback(VideoListFragment.this), 4);
                    loadTask.execute(new Void[0]);
                }
                // clearSelection runs right after these two lines and hides the tool bar again, so
                // it sets the final state.
                toolLayout.setVisibility(View.VISIBLE);
                fabMenu.setVisibility(View.GONE);
                clearSelection();
                dialogInterface.dismiss();
            });
            // Cancel keeps the selection and leaves the tool bar showing.
            deleteBuilder.setNegativeButton("Cancel", (dialogInterface, i) -> {
                toolLayout.setVisibility(View.VISIBLE);
                fabMenu.setVisibility(View.GONE);
                dialogInterface.dismiss();
            });

            deleteBuilder.setCancelable(false);
            deleteDialog = deleteBuilder.create();
            deleteDialog.show();
        });
        // Hides the selected videos by id. A HiddenVideo record is saved only if none exists for
        // the id, so repeated hides add no duplicates, and that id's HiddenVideoMarker records are
        // deleted. The list is then reloaded without those ids, and a RefreshEvent is posted so
        // other subscribers refresh.
        hideImage.setOnClickListener(v -> {
            for (int i = 0; i < selectedIds.size(); i++) {
                String id = selectedIds.get(i);
                // This local list shadows the videos field and is only used to check whether a
                // record already exists.
                List<HiddenVideo> videos = SugarRecord.find(HiddenVideo.class, "videoid = ?", selectedIds.get(i));
                if (videos.size() == 0)
                    new HiddenVideo(selectedIds.get(i)).save();

                for (HiddenVideoMarker marker : SugarRecord.find(HiddenVideoMarker.class, "videoid = ?", selectedIds.get(i))) {
                    marker.delete();
                }
            }
            selectedIds.clear();
            loader.dismiss();
            loadVideos();
            adapter.notifyDataSetChanged();
            toolLayout.setVisibility(View.VISIBLE);
            fabMenu.setVisibility(View.GONE);
            clearSelection();

            App.eventBus.post(new RefreshEvent());
        });
        adapter = new VideoAdapter(getActivity(), videos, selectedVideos);
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), recyclerView, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                // In selection mode a tap toggles the item. Otherwise the adapter's list becomes
                // the play queue, starting at the tapped item's position as found by indexOf.
                if (selectionMode) {
                    toggleSelection(i);
                } else {
                    MediaLibrary.pendingVideos = adapter.videos;
                    MediaLibrary.startIndex = MediaLibrary.pendingVideos.indexOf(adapter.videos.get(i));

                    Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                    intent.putExtra("playid", fromFolder ? "one" : "four");

                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int i) {

                // A first long press starts fresh selection lists and shows the tool bar. During
                // selection, a long press only toggles the item, as a tap would.
                if (!selectionMode) {
                    selectedVideos = new ArrayList<>();
                    selectedIds = new ArrayList<>();
                    selectionMode = true;
                    MainActivity.firstRun = false;
                    if (!selectionEnabled) {
                        selectionEnabled = true;
                        toolLayout.setVisibility(View.VISIBLE);
                        fabMenu.setVisibility(View.GONE);
                        refreshAdapter();


                    }
                }
                toggleSelection(i);
            }
        }));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(400);
        recyclerView.setDrawingCacheEnabled(true);

        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Plays the last video from preferences. If it is already in the queue, playback starts at
        // its index; otherwise it is inserted at the front. Example: with queue [a, b] and last b,
        // start is 1; with last c, the queue becomes [c, a, b] and start is 0.
        recentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fabMenu.close(true);
                String videoUrl = prefs.getString("lastVideoUrl", null);
                if (videoUrl != null) {
                    VideoItem video = new VideoItem(new File(videoUrl));
                    int position = MediaLibrary.pendingVideos.indexOf(video);
                    if (position != -1) {
                        MediaLibrary.startIndex = position;
                    } else {
                        MediaLibrary.pendingVideos.add(0, video);
                        MediaLibrary.startIndex = 0;
                    }
                    Intent intent = new Intent(getContext(), VideoPlayActivity.class);
                    intent.putExtra("playid", "four");
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "No recent video available. Choose a video to play", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Asks for a stream URL, prefilled with the last one used. The trimmed URL is saved and
        // played as a single-item queue, and an empty entry only shows a toast.
        networkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fabMenu.close(true);

                AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
                builderSingle.setTitle("Online Stream");
                View view2 = View.inflate(getActivity(), R.layout.input_alert_layout_2, null);
                EditText input = (EditText) view2.findViewById(R.id.edittext_1);
                input.setText(prefs.getString("lastStreamUrl", ""));
                builderSingle.setView(view2);
                DialogInterface.OnClickListener okclickListener = new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialogInterface, int which) {
                        String onlineURL = input.getText().toString().trim();

                        if (onlineURL.isEmpty()) {
                            Toast.makeText(getActivity(), "No URL Entered", Toast.LENGTH_SHORT).show();

                        } else {
                            prefs.edit().putString("lastStreamUrl", onlineURL).apply();
                            VideoItem currentVideo = new VideoItem("0", "", "", onlineURL, 0L, 0.0);
                            MediaLibrary.pendingVideos = new ArrayList<>();
                            MediaLibrary.startIndex = 0;
                            MediaLibrary.pendingVideos.add(currentVideo);

                            Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                            intent.putExtra("playid", "four");
                            startActivity(intent);
                        }
                    }


                };

                builderSingle.setPositiveButton("ok", okclickListener);

                builderSingle.setNegativeButton("cancel", null);

                builderSingle.show();


            }
        });

        return view;
    }

    /**
     * Returns the names of the folder's direct children, both files and folders. RenameListener
     * uses it to detect a name that is already taken.
     */
    public final ArrayList<String> listFileNames(String path) {
        ArrayList<String> fileNames = new ArrayList<>();
        File directory = new File(path);
        File[] contents = directory.listFiles();

        for (int i = 0; i < contents.length; i++)
            fileNames.add(contents[i].getName());
        return fileNames;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
