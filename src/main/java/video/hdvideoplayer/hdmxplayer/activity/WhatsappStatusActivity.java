/*
 * Hosts a two-page status screen, with recent items first and saved items second, and keeps a
 * segmented control in step with the pager. onCreate applies the theme, inflates the layout and
 * gives the ViewPager a StatusPagerAdapter. The two buttons move the pager, and the page-change
 * listener checks the matching button when the page changes, whether by swipe or by click. Back,
 * from the system or from the back image, leaves for MainActivity.
 */
package video.hdvideoplayer.hdmxplayer.activity;

import android.support.v4.app.FragmentPagerAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.folder.RecentStatusFragment;
import app.video.player.folder.SavedStatusFragment;
import app.media.MediaLibrary;

import info.hoang8f.android.segmented.SegmentedGroup;

import video.hdvideoplayer.hdmxplayer.R;

public class WhatsappStatusActivity extends AppCompatActivity{

    /**
     * viewPager and segmentedGroup are read later by the click and page listeners that onCreate
     * sets up.
     */
    public ViewPager viewPager;
    public ImageView backImage;
    public SegmentedGroup segmentedGroup;

    /**
     * Back returns to the MainActivity below (no second instance) and finishes this screen.
     */
    @Override
    public void onBackPressed(){
        Intent intent=new Intent(this,MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
        // This runs after finish and sets the slide animation used when leaving this screen.
        overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaLibrary mediaLibrary=new MediaLibrary(this);
        mediaLibrary.applyTheme();
        setContentView(R.layout.activity_whatsapp_status);

        viewPager=findViewById(R.id.viewPager);
        backImage = findViewById(R.id.imgBack);
        segmentedGroup = findViewById(R.id.segmented2);
        Button BRecent = findViewById(R.id.button21);
        Button BSaved = findViewById(R.id.button22);
        StatusPagerAdapter mpagerAdapter = new StatusPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mpagerAdapter);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        BRecent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 0 is the recent list. Passing true scrolls smoothly, and the page change
                // that follows checks button21 through the listener below.
                viewPager.setCurrentItem(0, true);
            }
        });

        BSaved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1, true);
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 exist, since getCount returns 2. Checking the button
                // keeps the segmented group in line with a page reached by swiping.
                switch (position){
                    case 0:
                        segmentedGroup.check(R.id.button21);
                        break;
                    case 1:
                        segmentedGroup.check(R.id.button22);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The theme is applied again on every resume, not only in onCreate.
        MediaLibrary mediaLibrary=new MediaLibrary(this);
        mediaLibrary.applyTheme();
    }

    /**
     * This is an inner class, so it holds a reference to the activity. Position 0 maps to
     * RecentStatusFragment and every other position maps to SavedStatusFragment.
     */
    public class StatusPagerAdapter extends FragmentPagerAdapter{
        public StatusPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {

            if (position == 0) {
                return new RecentStatusFragment();
            }
            return new SavedStatusFragment();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same order as getItem.
            if (position == 0) {
                return "RECENT";
            }
            return "SAVED";
        }
    }
}
