/*
 * Lists the device's video folders with counts that leave out hidden videos, and lets the user
 * open a folder, multi-select folders to play, rename or delete them, replay the last video or
 * play a typed stream URL. loadFolders builds the static folderList and a fresh selection from
 * MediaLibrary's albums and videos and the stored HiddenVideo rows, and updateAdapter hands both
 * lists to the adapter after every change. A long press turns on selection mode. toggleSelection
 * and the select-all button then edit selectedFolders, and updateButtons keeps the tool bar and
 * title in step, leaving the mode when the selection empties. Playback is started by setting
 * static MediaLibrary fields, and for the play button folderList, before launching the player
 * activity. A RefreshEvent on the app event bus triggers a reload.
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
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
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
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.clockbyte.admobadapter.bannerads.AdmobBannerRecyclerAdapterWrapper;
import com.clockbyte.admobadapter.bannerads.BannerAdViewWrappingStrategyBase;

import com.google.android.gms.ads.InterstitialAd;
import com.orm.SugarRecord;
import android.support.v7.app.ActionBar;

import app.video.player.callback.FolderHost;
import app.media.LoadTask;
import app.video.player.RefreshEvent;
import org.greenrobot.eventbus.Subscribe;
import app.media.MediaLibrary;
import app.media.player.model.AlbumItem;
import app.video.player.model.HiddenVideo;
import app.video.player.model.VideoItem;
import ui.dialog.RecyclerItemTouchListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import video.hdvideoplayer.hdmxplayer.App;
import video.hdvideoplayer.hdmxplayer.R;
import video.hdvideoplayer.hdmxplayer.activity.AllVideoActivity;
import video.hdvideoplayer.hdmxplayer.activity.MainActivity;
import video.hdvideoplayer.hdmxplayer.activity.VideoPlayActivity;
import video.hdvideoplayer.hdmxplayer.adapter.FolderMultiSelectAdapter;

/**
 * Implements FolderHost. The rename task and delete callback below are built with this fragment,
 * and the fragment keeps its state in public fields.
 */
public class FolderFragment extends Fragment implements FolderHost {

   /**
    * Replaced each time the view is created.
    */
   public InterstitialAd interstitialAd;

   public LinearLayout toolLayout;
   public ImageView selectImage, playImage, renameImage, deleteImage;
   /**
    * The folders currently ticked. Select-all, a first long press and resetState replace it with a
    * new list rather than clearing it, so updateAdapter must run after each replacement for the
    * adapter to see the change.
    */
   public ArrayList<AlbumItem> selectedFolders = new ArrayList<>();
   public FloatingActionMenu fabMenu;
   public FloatingActionButton recentFab, networkFab;
   public String savedVideoUrl;
   public SharedPreferences preferences;
   /**
    * multiSelectMode decides whether a tap toggles a row instead of opening it, and
    * selectionActive gates toggleSelection and the select-all button. Both turn on together with
    * the first long press, and both turn off together in resetState and when updateButtons sees an
    * empty selection.
    */
   public boolean multiSelectMode = false;
   public boolean selectionActive = false;
   public ProgressDialog progressDialog;
   public FolderMultiSelectAdapter adapter;
   /**
    * Static, so it is shared by every instance and outlives the view. loadFolders fills it with
    * the visible folders, the play button replaces it, and onResume points it back at the
    * adapter's list.
    */
   public static ArrayList<AlbumItem> folderList;
   public ActionMode actionMode;
   public String tag = MainActivity.class.getSimpleName();
   public RecyclerView recyclerView;
   public LinearLayoutManager layoutManager;
   public AlertDialog deleteDialog;

   /**
    * Rebuilds folderList and empties the selection. For each album it counts the videos whose
    * folderName equals the album's name and whose id is not stored as a HiddenVideo. Albums with
    * at least one such video get that count in videoCount and are listed in MediaLibrary.albums
    * order. For example, an album of 3 videos with 1 hidden shows a count of 2, while an album
    * whose 3 videos are all hidden is left out and keeps its old videoCount.
    */
   public void loadFolders() {
      if (folderList == null) {
         folderList = new ArrayList();
      } else {
         folderList.clear(); // reset
      }
      if (selectedFolders == null) {
         selectedFolders = new ArrayList();
      } else { // if already created
         selectedFolders.clear();
      }
      // This runs only in selection mode: the now empty selection makes updateButtons hide the
      // tool bar and leave the mode.
      if (selectionActive) {
         updateButtons();
      }
      // The hidden rows are read once per call, then checked against every video of every album.
      List<HiddenVideo> hiddenVideos = SugarRecord.listAll(HiddenVideo.class);
      for (AlbumItem folder : MediaLibrary.albums) {
         boolean show;
         int cNumberOfVids = 0;

         for (VideoItem video : MediaLibrary.videos) {
            if (video.folderName.equals(folder.name)) {
               show = true;
               for (HiddenVideo hiddenVideo : hiddenVideos) {
                  if (hiddenVideo.videoid.equals(video.id)) {
                     show = false;
                     break; // already marked not to show
                  }
               }
               if (show) {
                  cNumberOfVids++;
               }
            }
         }
         if (cNumberOfVids > 0) {
            folder.videoCount = cNumberOfVids; // number of non hidden videos
            folderList.add(folder);
         }
      }
   }

   /**
    * Gives the adapter the current list objects, because the selection list is replaced in several
    * places rather than cleared. Does nothing before onCreateView has built the adapter.
    */
   public void updateAdapter() {
      if (adapter == null) {
         return;
      }
      adapter.selectedFolders = selectedFolders;
      adapter.folders = folderList;
      adapter.notifyDataSetChanged();
   }

   /**
    * Deletes only the video files directly inside the folder, judged by isVideoFile on each
    * entry's path. Subfolders and other files stay, so the folder itself remains. Each file is
    * deleted, its MediaStore row matched on the _data path is removed, and if the file still
    * exists the canonical path and then the app's private file of the same name are tried.
    */
   public final void deleteFolderVideos(AlbumItem folderItem) {
      File file = new File(folderItem.path);
      if (file.exists()) {
         File[] children = file.listFiles();
         for (int j = 0; j < children.length; j++) {
            String child = String.valueOf(children[j]);
            if (isVideoFile(child)) {
               File f = new File(child);
               f.delete();
               // remove it from the media store
               getActivity().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{f.getAbsolutePath()});
               if (f.exists()) {
                  try {
                     f.getCanonicalFile().delete();
                  } catch (IOException e) {
                     e.printStackTrace();
                  }
                  if (f.exists()) {
                     getActivity().deleteFile(f.getName());
                  }
               }
            }
         }
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View v = inflater.inflate(R.layout.fragment_folder, container, false);

      // There is one progress dialog per view, shown while a rename runs on its worker thread; the
      // user cannot cancel it.
      progressDialog = new ProgressDialog(getActivity());
      progressDialog.setMessage("Please Wait");
      progressDialog.setCancelable(false);
      ((AdView) v.findViewById(R.id.adview)).loadAd(new AdRequest.Builder().build());
      // Empties the playback queue each time the view is built, so the recent button starts from
      // an empty queue.
      MediaLibrary.pendingVideos = new ArrayList<>();
      interstitialAd = new InterstitialAd(getActivity());
      interstitialAd.setAdUnitId(getResources().getString(R.string.Interstitial));
      interstitialAd.loadAd(new AdRequest.Builder().build());
      // This first listener only reloads an ad after one is closed. The first folder tap replaces
      // it with a listener that also opens that folder.
      interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
         @Override
         public void onAdClosed() {
            interstitialAd.loadAd(new AdRequest.Builder().build());
         }
      });

      toolLayout = (LinearLayout) v.findViewById(R.id.toolLinear);
      selectImage = (ImageView) v.findViewById(R.id.imgSelect);
      playImage = (ImageView) v.findViewById(R.id.imgPlay);
      renameImage = (ImageView) v.findViewById(R.id.imgRename);
      deleteImage = (ImageView) v.findViewById(R.id.imgDelete);

      recyclerView = (RecyclerView) v.findViewById(R.id.recycle);
      fabMenu = (FloatingActionMenu) v.findViewById(R.id.fab_menu);
      recentFab = (FloatingActionButton) v.findViewById(R.id.menu_item_recent);
      networkFab = (FloatingActionButton) v.findViewById(R.id.menu_item_network);

      layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
      recyclerView.setLayoutManager(layoutManager);

      // The preferences file "my" also holds lastVideoUrl and lastStreamUrl, which the floating
      // buttons below read.
      preferences = getActivity().getSharedPreferences("my", Context.MODE_PRIVATE);
      savedVideoUrl = preferences.getString("videourl", "nourl");

      // Runs after every view is bound, because if selectionActive survives from an earlier view,
      // loadFolders calls updateButtons, which touches those views.
      loadFolders();
      // Acts only in selection mode. If some folders are unticked, every listed folder is
      // selected; if all already are, the selection is emptied, and updateButtons then leaves
      // selection mode. With 4 folders and 1 ticked, a tap selects all 4 and the title reads
      // "Selected 4".
      selectImage.setOnClickListener(view -> {
         if (selectionActive) {
            if (selectedFolders.size() != folderList.size()) {
               selectedFolders = new ArrayList<>();
               for (int i = 0; i < folderList.size(); i++) {
                  selectedFolders.add(folderList.get(i));
               }
            } else {
               selectedFolders = new ArrayList<>(); // Deselect albums
            }
            updateButtons();
            ActionBar actionBar;
            String title;
            if (selectedFolders.size() > 0) {
               actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
               title = "Selected " + selectedFolders.size();
            } else {
               actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
               title = "";
            }
            actionBar.setTitle(title);
            updateAdapter();
         }
      });

      // Sets the static fields the player reads and replaces folderList with the selected albums.
      // Each album is added once for every video file found directly in its directory.
      // VideoPlayActivity is then launched with playid "three".
      playImage.setOnClickListener(view -> {
         MediaLibrary.selectedIndex = 2;
         folderList = new ArrayList<>();
         if (selectedFolders.size() > 0) {
            for (int j = 0; j < selectedFolders.size(); j++) {
               AlbumItem album = selectedFolders.get(j);
               File file = new File(album.path);
               if (file.exists()) {
                  File[] children = file.listFiles();
                  for (int k = 0; k < children.length; k++) {
                     String child = String.valueOf(children[k]);
                     if (isVideoFile(child)) {
                        folderList.add(album);
                     }
                  }
               }
            }
            // Playback starts at the first entry of the new list.
            MediaLibrary.startIndex = 0;
            Intent i = new Intent(getActivity(), VideoPlayActivity.class);
            i.putExtra("playid", "three");
            startActivity(i);
         }
      });

      // Acts on the first selected folder. updateButtons enables this button when exactly one
      // folder is selected and disables it for zero or several.
      renameImage.setOnClickListener(view -> {
         Activity activity = getActivity();
         AlbumItem album = selectedFolders.get(0);

         Dialog dialog = new Dialog(activity);
         dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         dialog.setCancelable(true);
         dialog.setContentView(R.layout.dialog_rename);
         dialog.getWindow().setBackgroundDrawableResource(R.drawable.border_bg);

         TextView title = (TextView) dialog.findViewById(R.id.title);
         title.setTextColor(Color.LTGRAY);
         title.setText("Rename Folder");
         EditText editText = (EditText) dialog.findViewById(R.id.vidname);
         editText.setHint("Folder Rename To");
         editText.setHintTextColor(Color.LTGRAY);
         // Prefills the folder's current directory name and selects it on focus, so typing
         // replaces it.
         editText.setText(new File(album.path).getName());
         editText.setSelectAllOnFocus(true);

         Button rename = (Button) dialog.findViewById(R.id.rename);
         Button cancel = (Button) dialog.findViewById(R.id.cancel);
         rename.setOnClickListener(view1 -> {
            // Empty input is refused with an error on the field. Otherwise the new name is
            // compared, case-sensitively and untrimmed, with every entry name in the parent
            // directory, files included. A match shows an error and keeps the dialog open.
            if (!editText.getText().toString().isEmpty()) {
               String path = new File(album.path).getParent();

               // check for existing directory name
               boolean nameExists = false;
               ArrayList<String> albumList = new ArrayList<>();
               File files = new File(path);
               File[] children = files.listFiles();
               for (int i = 0; i < children.length; i++) {
                  albumList.add(children[i].getName());
               }
               for (String str : albumList) {
                  if (str.equals(editText.getText().toString())) {
                     nameExists = true;
                     break;
                  }
               }

               if (!nameExists) {
                  // The dialog is dismissed before the worker starts, which fires the dismiss
                  // listener below. The non-cancellable progress dialog stays up while
                  // RenameFolderTask works off the main thread.
                  dialog.dismiss();
                  progressDialog.show();
                  Thread renThread = new Thread(new RenameFolderTask(this, album, editText, activity));
                  renThread.start();
               } else {
                  editText.setError("Name Already Exist");
                  editText.requestFocus();
               }
            } else {
               editText.setError("Please Enter Folder Name!");
               editText.requestFocus();
            }
         });

         cancel.setOnClickListener(view12 -> dialog.dismiss());
         // Fires on every dismissal, whether by rename, Cancel or a back press, so selection mode
         // always ends and the list is rebuilt from MediaLibrary.
         dialog.setOnDismissListener(dialog1 -> {
            resetState();
            dialog1.dismiss();
            loadFolders();
            adapter.notifyDataSetChanged(); // update
         });
         dialog.show();
      });

      // Asks for confirmation in a dialog that cannot be cancelled by tapping outside it. Deleting
      // removes the video files of each selected folder on the main thread before the selection is
      // cleared.
      deleteImage.setOnClickListener(view -> {
         AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
         builder.setTitle("Delete?");
         builder.setMessage("Are you sure you want to delete selected folder(s)?");
         builder.setPositiveButton("Delete", (dialog, which) -> {
            if (selectedFolders.size() > 0) {
               for (int j = 0; j < selectedFolders.size(); j++) {
                  deleteFolderVideos(selectedFolders.get(j));
               }
               selectedFolders.clear();
               // rescan the media afterwards
               (new LoadTask(getContext(), new DeleteCallback(this), 4)).execute();
            }
            // resetState runs after these two lines, so in the end the tool bar is hidden, the
            // menu is shown and the selection is a new empty list.
            toolLayout.setVisibility(View.VISIBLE);
            fabMenu.setVisibility(View.GONE);
            resetState();
            dialog.dismiss();
         });
         builder.setNegativeButton("Cancel", (dialog, which) -> {
            // Cancel keeps selection mode and the selection as they were, with the tool bar still
            // showing.
            toolLayout.setVisibility(View.VISIBLE);
            fabMenu.setVisibility(View.GONE);
            dialog.dismiss();
         });
         builder.setCancelable(false);
         deleteDialog = builder.create();
         deleteDialog.show();
      });

      // Built after loadFolders so it starts with the filled lists. From here on, updateAdapter
      // can reach it.
      adapter = new FolderMultiSelectAdapter(getActivity(), folderList, selectedFolders);
      recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), recyclerView, new RecyclerItemTouchListener.OnItemClickListener() {
         @Override
         public void onItemClick(View view, int index) {
            // In selection mode a tap toggles the row instead of opening it.
            if (multiSelectMode) {
               toggleSelection(index);
            } else {
               if (!MediaLibrary.interstitialShown) {
                  // When the ad call reports true, the folder opens from the listener set below
                  // instead. interstitialShown is set so later taps skip the ad branch and open the
                  // folder directly.
                  if (interstitialAd.isLoaded()) {
                     interstitialAd.show();
                     MediaLibrary.interstitialShown = true;
                  } else {
                     interstitialAd.loadAd(new AdRequest.Builder().build());
                     Intent i = new Intent(getActivity(), AllVideoActivity.class);
                     i.putExtra("video", true);
                     // The folder is passed by its directory path, read from folderList at the
                     // tapped position.
                     i.putExtra("foldername", folderList.get(index).path);
                     startActivity(i);
                  }
                  interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                     @Override
                     public void onAdClosed() {
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                        Intent i = new Intent(FolderFragment.this.getActivity(), AllVideoActivity.class);
                        i.putExtra("video", true);
                        i.putExtra("foldername", folderList.get(index).path);
                        FolderFragment.this.startActivity(i);
                     }
                  });
               } else {
                  Intent i = new Intent(getActivity(), AllVideoActivity.class);
                  i.putExtra("video", true);
                  i.putExtra("foldername", folderList.get(index).path);
                  startActivity(i);
               }
            }
         }

         @Override
         public void onItemLongClick(View view, int index) {
            // The first long press starts an empty selection and turns on both mode flags, then
            // the toggle below ticks the pressed row. A long press on the third row thus gives a
            // selection of that one folder and the title "Selected 1". Later long presses just
            // toggle.
            if (!multiSelectMode) {
               selectedFolders = new ArrayList<>();
               multiSelectMode = true;
               MainActivity.firstRun = false;
               if (!selectionActive) {
                  selectionActive = true;
                  toolLayout.setVisibility(View.VISIBLE);
                  fabMenu.setVisibility(View.GONE);
                  updateAdapter();
               }
            }
            toggleSelection(index);
         }
      }));

      // Ad wrapper settings: at most 10 banner ads, the first at list position 2, then one after
      // every 5 folders.
      AdmobBannerRecyclerAdapterWrapper.Builder builder = AdmobBannerRecyclerAdapterWrapper.builder(getActivity());
      builder.setLimitOfAds(10);
      builder.setFirstAdIndex(2);
      builder.setSingleAdSize(AdSize.BANNER);
      builder.setNoOfDataBetweenAds(5);
      builder.setAdapter(adapter);
      builder.setSingleAdUnitId(getResources().getString(R.string.adUnitID));
      BannerAdViewWrappingStrategyBase wrappingStrategy = new BannerAdViewWrappingStrategyBase() {
         @NonNull
         @Override
         public ViewGroup getAdViewWrapper(ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            return (ViewGroup) layoutInflater.inflate(R.layout.item_banner_ad, parent, false);
         }

         @Override
         public void addAdViewToWrapper(@NonNull ViewGroup nativeAdLayout, @NonNull AdView ad) {
            ViewGroup adContainer = (ViewGroup) nativeAdLayout.findViewById(R.id.ad_container);
            adContainer.addView(ad);
         }

         @Override
         public void recycleAdViewWrapper(@NonNull ViewGroup nativeAdLayout, @NonNull AdView ad) {
            ViewGroup adContainer = (ViewGroup) nativeAdLayout.findViewById(R.id.ad_container);
            // Removes only the first AdView child, so the wrapper can take another ad.
            for (int i = 0; i < adContainer.getChildCount(); i++) {
               View view = adContainer.getChildAt(i);
               if (view instanceof AdView) {
                  adContainer.removeViewAt(i);
                  break;
               }
            }
         }
      };
      builder.setAdViewWrappingStrategy(wrappingStrategy);
      builder.build();

      recyclerView.setAdapter(adapter);
      recyclerView.setHasFixedSize(true);
      // Keeps up to 400 off-screen rows bound instead of rebinding them while scrolling.
      recyclerView.setItemViewCacheSize(400);
      recyclerView.setDrawingCacheEnabled(true);
      recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

      // Replays the file stored under lastVideoUrl. A missing key shows a toast and starts
      // nothing.
      recentFab.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            fabMenu.close(true);
            String SavedVideoUrl = preferences.getString("lastVideoUrl", null);
            if (SavedVideoUrl != null) {
               VideoItem videoItem = new VideoItem(new File(SavedVideoUrl));
               // indexOf relies on VideoItem's equals. If the recent file is already queued,
               // playback starts at its position; otherwise it is put at the front and played from
               // index 0.
               int i = MediaLibrary.pendingVideos.indexOf(videoItem);
               if (i != -1) {
                  MediaLibrary.startIndex = i;
               } else {
                  MediaLibrary.pendingVideos.add(0, videoItem);
                  MediaLibrary.startIndex = 0;
               }
               Intent i2 = new Intent(getContext(), VideoPlayActivity.class);
               i2.putExtra("playid", "four");
               startActivity(i2);
            } else {
               Toast.makeText(getContext(), "No recent video available. Choose a video to play", Toast.LENGTH_SHORT).show();
            }
         }
      });
      // Asks for a stream URL, prefilled with the last one entered. Blank or whitespace-only input
      // shows a toast and plays nothing.
      networkFab.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            fabMenu.close(true);
            AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
            b.setTitle("Online Stream");
            View urlView = View.inflate(getActivity(), R.layout.input_alert_layout_2, null);
            b.setView(urlView);
            EditText urlText = (EditText) urlView.findViewById(R.id.edittext_1);
            urlText.setText(preferences.getString("lastStreamUrl", ""));
            b.setPositiveButton("ok", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  String url = urlText.getText().toString().trim();
                  if (url.isEmpty()) {
                     Toast.makeText(getActivity(), "No URL Entered", Toast.LENGTH_SHORT).show();
                  } else {
                     // The trimmed URL is remembered, and the queue is replaced by a single
                     // VideoItem carrying it, with its other fields empty or zero.
                     preferences.edit().putString("lastStreamUrl", url).apply();
                     MediaLibrary.pendingVideos = new ArrayList<>();
                     MediaLibrary.startIndex = 0;

                     VideoItem streamVideo = new VideoItem("0", "", "", url, 0L, 0D);
                     MediaLibrary.pendingVideos.add(streamVideo);

                     Intent i = new Intent(getActivity(), VideoPlayActivity.class);
                     i.putExtra("playid", "four");
                     startActivity(i);
                  }
               }
            });
            b.setNegativeButton("cancel", null);
            b.show();
         }
      });

      return v;
   }

   /**
    * Static forwarders to the instance methods, for callers that hold a FolderFragment reference.
    */
   public static ArrayList listFolderVideos(FolderFragment fragment, String directoryName) {
      return fragment.listVideoFiles(directoryName);
   }

   public static void resetFragment(FolderFragment fragment) {
      fragment.resetState();
   }

   /**
    * Creates missing parent directories and an empty destination, then copies the whole source
    * through file channels from offset 0. Any old contents are overwritten, because
    * FileOutputStream truncates. Both channels are closed in finally even when the transfer
    * throws. A missing source throws FileNotFoundException after the empty destination already
    * exists.
    */
   public static void copyFile(File source, File destination) throws IOException {
      if (!destination.getParentFile().exists()) {
         destination.getParentFile().mkdirs();
      }
      if (!destination.exists()) {
         destination.createNewFile();
      }
      FileChannel sourceChannel = null;
      FileChannel destinationChannel = null;
      try {
         sourceChannel = new FileInputStream(source).getChannel();
         destinationChannel = new FileOutputStream(destination).getChannel();
         destinationChannel.transferFrom(sourceChannel, 0L, sourceChannel.size());
      } finally {
         if (sourceChannel != null) {
            sourceChannel.close();
         }
         if (destinationChannel != null) {
            destinationChannel.close();
         }
      }
   }

   /**
    * Judges only by the name's extension through URLConnection's MIME guess. A name that maps to a
    * type such as video/mp4 passes; a name with an unknown extension gives null and fails,
    * whatever the file holds.
    */
   public static boolean isVideoFile(String path) {
      String mimeType = URLConnection.guessContentTypeFromName(path);
      return mimeType != null && mimeType.startsWith("video");
   }

   /**
    * Leaves selection mode: hides the tool bar, shows the menu, clears both mode flags and swaps
    * in a new empty selection, then pushes the lists to the adapter. The action bar title is not
    * changed here.
    */
   public final void resetState() {
      toolLayout.setVisibility(View.GONE);
      fabMenu.setVisibility(View.VISIBLE);
      selectionActive = false;
      multiSelectMode = false;
      selectedFolders = new ArrayList<>();
      updateAdapter();
   }

   /**
    * With nothing selected it leaves selection mode, clears the title and disables delete, play
    * and rename. With exactly one it enables all three and returns early. With two or more it
    * enables delete and play and falls through to disable rename, because rename works on a single
    * folder.
    */
   public final void updateButtons() {
      if (selectedFolders.size() == 0) {
         toolLayout.setVisibility(View.GONE);
         fabMenu.setVisibility(View.VISIBLE);
         multiSelectMode = false;
         selectionActive = false;
         ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
         actionBar.setTitle("");
         deleteImage.setImageResource(R.drawable.ic_delete_disable);
         deleteImage.setEnabled(false);
         playImage.setImageResource(R.drawable.ic_play_disable);
         playImage.setEnabled(false);
      } else {
         if (selectedFolders.size() == 1) {
            deleteImage.setImageResource(R.drawable.ic_delete);
            deleteImage.setEnabled(true);
            playImage.setImageResource(R.drawable.ic_play_button);
            playImage.setEnabled(true);
            renameImage.setImageResource(R.drawable.ic_rename);
            renameImage.setEnabled(true);
            return;
         } else {
            deleteImage.setImageResource(R.drawable.ic_delete);
            deleteImage.setEnabled(true);
            playImage.setImageResource(R.drawable.ic_play_button);
            playImage.setEnabled(true);
         }
      }
      renameImage.setImageResource(R.drawable.ic_rename_disable);
      renameImage.setEnabled(false);
   }

   /**
    * Returns the path of every entry in the directory, directories and non-video files included,
    * in the order listFiles gives them.
    */
   public final ArrayList<String> listVideoFiles(String directoryName) {
      ArrayList<String> filePaths = new ArrayList<>();
      File directory = new File(directoryName);
      File[] children = directory.listFiles();
      for (int i = 0; i < children.length; i++) {
         filePaths.add(String.valueOf(children[i]));
      }
      return filePaths;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // This registration is undone in onDestroy(), and the two calls should stay paired.
      App.eventBus.register(this);
   }

   /**
    * Hiding or unhiding elsewhere posts a RefreshEvent on App.eventBus; the folder counts follow it.
    */
   @Subscribe
   public void onRefresh(RefreshEvent event) {
      // loadFolders first rebuilds the lists and clears the selection, then updateAdapter hands
      // the new lists to the adapter.
      loadFolders();
      updateAdapter();
   }

   /**
    * Back from the player, whose play action put its queue in folderList, the taps act on the
    * folders shown again.
    */
   @Override
   public void onResume() {
      super.onResume();
      if (adapter != null) {
         // adapter.folders is the list last given by updateAdapter or the constructor, so
         // folderList points back at the folders on screen.
         folderList = adapter.folders;
      }
   }

   @Override
   public void onDestroy() {
      App.eventBus.unregister(this);
      super.onDestroy();
   }


   /**
    * Depth first: children are deleted before their directory, because File.delete fails on a
    * directory that is not empty.
    */
   public void deleteRecursive(File fileOrDirectory) {
      if (fileOrDirectory.isDirectory()) {
         for (File child : fileOrDirectory.listFiles()) {
            deleteRecursive(child);
         }
      }
      fileOrDirectory.delete();
   }

   /**
    * Adds the folder at index to the selection or removes it, matching by AlbumItem equality
    * through contains and remove, then refreshes the buttons, title and adapter. Does nothing
    * outside selection mode. Removing the last ticked folder makes updateButtons turn
    * multiSelectMode off, so the title becomes empty.
    */
   public void toggleSelection(int index) {
      if (selectionActive) { // if not, dont add or remove
         if (selectedFolders.contains(folderList.get(index))) {
            selectedFolders.remove(folderList.get(index));
         } else {
            selectedFolders.add(folderList.get(index));
         }
         updateButtons();
         ActionBar actionBar;
         String title;
         if (multiSelectMode) {
            if (selectedFolders.size() > 0) {
               actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
               // Ticking a second folder makes the title "Selected 2".
               title = "Selected " + selectedFolders.size();
            } else {
               actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
               title = "Selected: 0";
            }
         } else {
            actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            title = "";
         }
         actionBar.setTitle(title);
         updateAdapter();
      }
   }
}
