/*
 * Builds the home screen: it applies the theme, shows a banner ad and puts up a non-cancelable
 * progress dialog kept in the static MediaLibrary.progressDialog field. An interstitial is then
 * loaded, and its listener shows it once loaded and closes that dialog when it is displayed or
 * fails. Meanwhile a LoadTask runs, and its finish callback hides the progress bar and builds the
 * three-tab pager, so the tabs appear only after loading ends. The drawer opens settings, the
 * pattern lock or a share chooser, and back steps from the second or third tab to the first before
 * closing the drawer or leaving.
 */
package video.hdvideoplayer.hdmxplayer.activity;

import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import video.hdvideoplayer.hdmxplayer.adapter.MainPagerAdapter;

import app.media.LoadTask;
import app.media.MediaLibrary;

import java.util.ArrayList;

import video.hdvideoplayer.hdmxplayer.R;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public static boolean firstRun = true;
    public InterstitialAd interstitialAd;
    public AdView bannerAdView;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public DrawerLayout drawerLayout;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, the last point where a theme set on the activity still
        // affects the views the layout inflates.
        new MediaLibrary(this).applyTheme();
        setContentView(R.layout.activity_main);
        // Replaces the shared static video list with a new empty one on every creation, so nothing
        // from an earlier instance stays in it.
        MediaLibrary.videos = new ArrayList();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tablauout);
        drawerLayout = findViewById(R.id.drawer_layout);
        progressBar = findViewById(R.id.progressBar);

        bannerAdView = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(bannerAdView);
        bannerAdView.loadAd();


        // Kept in a static field so the ad listener below, and any other code reading
        // MediaLibrary.progressDialog, can close it; setCancelable(false) stops back presses from
        // dismissing it.
        MediaLibrary.progressDialog = new Dialog(MainActivity.this);
        // The feature must be requested before setContentView, or the platform throws.
        MediaLibrary.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        MediaLibrary.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        MediaLibrary.progressDialog.setContentView(R.layout.custom_progress);
        MediaLibrary.progressDialog.setCancelable(false);
        MediaLibrary.progressDialog.show();


        interstitialAd = new InterstitialAd(MainActivity.this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                if (MediaLibrary.progressDialog.isShowing()) {
                    MediaLibrary.progressDialog.dismiss();
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                if (MediaLibrary.progressDialog.isShowing()) {
                    MediaLibrary.progressDialog.dismiss();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                // Show the ad
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }


        });


        interstitialAd.loadAd();


        NavigationView navigationView = findViewById(R.id.nav_view);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // Sync the drawer indicator with the drawer's current state
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);



        // The callback frames the load: onLoadStart shows the progress bar, and onLoadFinish hides
        // it and builds the pager.
        LoadTask loadTask = new LoadTask(this, new LoadTask.LoadCallback() {
            @Override
            public void onLoadStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadFinish() {
                progressBar.setVisibility(View.GONE);
                // setupViewPager appends tabs on every call and is called only from this callback
                // in this class; a second call would add three more tabs.
                setupViewPager();
            }
        }, 4);

        loadTask.execute();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Item ids that match no case fall through to closing the drawer; returning true marks the
        // tapped item as selected in the navigation view.
        switch (menuItem.getItemId()) {
            case R.id.nav_settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_privacy:
                Intent i = new Intent(this, PatternActivity.class);
                // "fresh" tells PatternActivity to check the drawn pattern against the saved one,
                // or to save it as the first pattern when none exists.
                i.putExtra("pattern-status", "fresh");
                startActivity(i);
                break;
            case R.id.nav_share:
                shareApp();
                break;
        }
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    public void setupViewPager() {
        tabLayout.addTab(tabLayout.newTab().setText("Videos"));
        tabLayout.addTab(tabLayout.newTab().setText("Folders"));
        tabLayout.addTab(tabLayout.newTab().setText("Whatsapp"));


        final MainPagerAdapter myPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(myPagerAdapter);
        // A limit of 5 exceeds the three pages, so all three are created together and kept alive
        // while the user switches tabs.
        viewPager.setOffscreenPageLimit(5);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewPager.setNestedScrollingEnabled(true);
        }
        viewPager.setDrawingCacheEnabled(true);
        viewPager.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The two listeners keep tabs and pages in step both ways: swiping updates the selected
        // tab, and tapping a tab smooth-scrolls the pager to the same position.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Tabs 1 and 2 are checked before the drawer, so from either of them back returns to the
        // first tab even with the drawer open; before the pager has an adapter the current item is
        // 0 and this is skipped.
        if (viewPager.getCurrentItem() == 1 || viewPager.getCurrentItem() == 2) {
            viewPager.setCurrentItem(0, true);
            return;
        }
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_library) {

        } else if (id == R.id.nav_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume as well as in onCreate; the status bar is made transparent on
        // Lollipop and later.
        new MediaLibrary(this).applyTheme();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public void shareApp() {
        try {
            // Shares a plain-text message whose subject is the app name and whose body is a store
            // listing address built from this package name; any exception from starting the
            // chooser is shown as a toast of its message.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
            startActivity(Intent.createChooser(sharingIntent, "Share with"));
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
