/*
 * Handles a tap on one theme choice in ThemeActivity. The index fixed at construction picks one of
 * nine theme names and the matching color resource. onClick hands the name and then the color to
 * the shared LockHelper, then asks the activity to restart MainActivity.
 */
package video.hdvideoplayer.hdmxplayer.activity;

import android.content.res.Resources;
import android.view.View;

import video.hdvideoplayer.hdmxplayer.prefs.LockHelper;

import video.hdvideoplayer.hdmxplayer.R;

public final class ThemeClickListener implements View.OnClickListener {
   public final int index;
   public final ThemeActivity activity;
   public final LockHelper helper;

   @Override
   public final void onClick(View it) {
      Resources resources;
      // Index 0 maps to themeOne and theme_one_color, 1 to themeTwo and theme_two_color, and so on
      // up to 8. Every case stores the name, then the color, and only then calls openMainActivity,
      // so the new values are in place before the theme is applied again.
      switch(this.index) {
         case 0:
            this.helper.setTheme("themeOne");
            resources = this.activity.getResources();
            // getColor(int) resolves the color resource against the activity's current resources
            // into a packed ARGB int, and that int is what gets stored.
            this.helper.setColor(resources.getColor(R.color.theme_one_color));
            this.activity.openMainActivity();
            return;
         case 1:
            this.helper.setTheme("themeTwo");
            resources = this.activity.getResources();
            this.helper.setColor(resources.getColor(R.color.theme_two_color));
            this.activity.openMainActivity();
            return;
         case 2:
            this.helper.setTheme("themeThree");
            resources = this.activity.getResources();
            this.helper.setColor(resources.getColor(R.color.theme_three_color));
            this.activity.openMainActivity();
            return;
         case 3:
            this.helper.setTheme("themeFour");
            resources = this.activity.getResources();
            this.helper.setColor(resources.getColor(R.color.theme_four_color));
            this.activity.openMainActivity();
            return;
         case 4:
            this.helper.setTheme("themeFive");
            resources = this.activity.getResources();
            this.helper.setColor(resources.getColor(R.color.theme_five_color));
            this.activity.openMainActivity();
            return;
         case 5:
            this.helper.setTheme("themeSix");
            resources = this.activity.getResources();
            this.helper.setColor(resources.getColor(R.color.theme_six_color));
            this.activity.openMainActivity();
            return;
         case 6:
            this.helper.setTheme("themeSeven");
            resources = this.activity.getResources();
            this.helper.setColor(resources.getColor(R.color.theme_seven_color));
            this.activity.openMainActivity();
            return;
         case 7:
            this.helper.setTheme("themeEight");
            resources = this.activity.getResources();
            this.helper.setColor(resources.getColor(R.color.theme_eight_color));
            this.activity.openMainActivity();
            return;
         case 8:
            this.helper.setTheme("themeNine");
            resources = this.activity.getResources();
            this.helper.setColor(resources.getColor(R.color.theme_nine_color));
            this.activity.openMainActivity();
            return;
         // ThemeActivity creates listeners only with indices 0 to 8. Any other index throws, and
         // throwing null raises a NullPointerException.
         default:
            throw null;
      }
   }

   /**
    * The fields are final, so each listener keeps one index, one activity and one helper for its
    * whole life.
    */
   public ThemeClickListener(int index, ThemeActivity activity, LockHelper helper) {
      this.index = index;
      this.activity = activity;
      this.helper = helper;
   }
}
