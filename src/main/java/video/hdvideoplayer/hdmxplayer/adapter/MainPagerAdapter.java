package video.hdvideoplayer.hdmxplayer.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import app.folder.FolderFragment;
import app.folder.VideoListFragment;

import video.hdvideoplayer.hdmxplayer.activity.WhatsappStatusActivity;

/**
 * Pages of the main screen in tab order: Videos, Folders, Whatsapp.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    public int tabCount;

    public MainPagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new VideoListFragment();
            case 1:
                return new FolderFragment();
            default:
                return new WhatsappPage();
        }
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    /**
     * The Whatsapp tab: one button that opens the status screen (RECENT and SAVED).
     */
    public static class WhatsappPage extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout page = new FrameLayout(getActivity());
            Button open = new Button(getActivity());
            open.setText("WhatsApp Status");
            open.setOnClickListener(v -> startActivity(new Intent(getActivity(), WhatsappStatusActivity.class)));
            page.addView(open, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return page;
        }
    }
}
