package video.hdvideoplayer.hdmxplayer.activity;

import android.content.res.Resources;
import android.view.View;

import video.hdvideoplayer.hdmxplayer.prefs.LockHelper;

import video.hdvideoplayer.hdmxplayer.R;

/**
 * One instance per theme tile. The index picks a theme name and a color, both are stored through
 * the helper, and then the main screen restarts.
 */
public final class ThemeClickListener implements View.OnClickListener {
   public final int index;
   /**
    * Held as Object and cast on every click, so a wrong type passed to the constructor fails only
    * when the tile is tapped, with a ClassCastException.
    */
   public final Object activity;
   public final Object helper;

   @Override
   public final void onClick(View it) {
      Resources resources;
      // Index 0 to 8 maps in order to themeOne..themeNine and the color resource of the same
      // number. A new theme needs a case here and a tile in ThemeActivity.
      switch(this.index) {
         case 0:
            ((LockHelper)this.helper).setTheme("themeOne");
            resources = ((ThemeActivity)this.activity).getResources();
            ((LockHelper)this.helper).setColor(resources.getColor(R.color.theme_one_color));
            ((ThemeActivity)this.activity).openMainActivity();
            return;
         case 1:
            ((LockHelper)this.helper).setTheme("themeTwo");
            resources = ((ThemeActivity)this.activity).getResources();
            ((LockHelper)this.helper).setColor(resources.getColor(R.color.theme_two_color));
            ((ThemeActivity)this.activity).openMainActivity();
            return;
         case 2:
            ((LockHelper)this.helper).setTheme("themeThree");
            resources = ((ThemeActivity)this.activity).getResources();
            ((LockHelper)this.helper).setColor(resources.getColor(R.color.theme_three_color));
            ((ThemeActivity)this.activity).openMainActivity();
            return;
         case 3:
            ((LockHelper)this.helper).setTheme("themeFour");
            resources = ((ThemeActivity)this.activity).getResources();
            ((LockHelper)this.helper).setColor(resources.getColor(R.color.theme_four_color));
            ((ThemeActivity)this.activity).openMainActivity();
            return;
         case 4:
            ((LockHelper)this.helper).setTheme("themeFive");
            resources = ((ThemeActivity)this.activity).getResources();
            ((LockHelper)this.helper).setColor(resources.getColor(R.color.theme_five_color));
            ((ThemeActivity)this.activity).openMainActivity();
            return;
         case 5:
            ((LockHelper)this.helper).setTheme("themeSix");
            resources = ((ThemeActivity)this.activity).getResources();
            ((LockHelper)this.helper).setColor(resources.getColor(R.color.theme_six_color));
            ((ThemeActivity)this.activity).openMainActivity();
            return;
         case 6:
            ((LockHelper)this.helper).setTheme("themeSeven");
            resources = ((ThemeActivity)this.activity).getResources();
            ((LockHelper)this.helper).setColor(resources.getColor(R.color.theme_seven_color));
            ((ThemeActivity)this.activity).openMainActivity();
            return;
         case 7:
            ((LockHelper)this.helper).setTheme("themeEight");
            resources = ((ThemeActivity)this.activity).getResources();
            ((LockHelper)this.helper).setColor(resources.getColor(R.color.theme_eight_color));
            ((ThemeActivity)this.activity).openMainActivity();
            return;
         case 8:
            ((LockHelper)this.helper).setTheme("themeNine");
            resources = ((ThemeActivity)this.activity).getResources();
            ((LockHelper)this.helper).setColor(resources.getColor(R.color.theme_nine_color));
            ((ThemeActivity)this.activity).openMainActivity();
            return;
         // Any index outside 0 to 8 ends here; throwing null raises a NullPointerException.
         default:
            throw null;
      }
   }

   public ThemeClickListener(int index, Object activity, Object helper) {
      this.index = index;
      this.activity = activity;
      this.helper = helper;
   }
}
