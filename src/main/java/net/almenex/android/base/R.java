package net.almenex.android.base;

public final class R {

	public static final class attr {
    public static final int ad_size = 0x7f03002a;
    public static final int ad_unit_id = 0x7f03002b;
		public static final int angle = 0x7f030033;
		public static final int auto_start = 0x7f030040;
		public static final int base_alpha = 0x7f03004a;
		public static final int dropoff = 0x7f0300dc;
		public static final int duration = 0x7f0300dd;
		public static final int fixed_height = 0x7f03011a;
		public static final int fixed_width = 0x7f03011b;
		public static final int intensity = 0x7f030159;
		public static final int relative_height = 0x7f030226;
		public static final int relative_width = 0x7f030227;
		public static final int repeat_count = 0x7f030228;
		public static final int repeat_delay = 0x7f030229;
		public static final int repeat_mode = 0x7f03022a;
		public static final int shape = 0x7f030249;
		public static final int tilt = 0x7f0302bc;
	}
	public static final class dimen {
		public static final int __mn_activity_horizontal_margin = 0x7f060258;
		public static final int __mn_activity_vertical_margin = 0x7f060259;
    public static final int activity_horizontal_margin = 0x7f0602e1;
    public static final int activity_vertical_margin = 0x7f0602e2;
	}
	public static final class id {
    public static final int __ment_id_play_pause = 0x7f090015;
    public static final int __ment_id_seconds_remaining = 0x7f090016;
    public static final int __mn_closable_layout = 0x7f090017;
    public static final int __mn_close_button = 0x7f090018;
    public static final int __mn_id_base_web_view = 0x7f090019;
    public static final int __mn_id_web_view_wrapper_layout = 0x7f09001a;
    public static final int __mn_interstitial_mnetview = 0x7f09001b;
    public static final int __mnet_controls = 0x7f09001c;
    public static final int __mnet_id_back = 0x7f09001d;
    public static final int __mnet_id_bottom_fullscreen = 0x7f09001e;
    public static final int __mnet_id_close = 0x7f09001f;
    public static final int __mnet_id_forward = 0x7f090020;
    public static final int __mnet_id_mute_unmute = 0x7f090021;
    public static final int __mnet_id_progressbar = 0x7f090022;
    public static final int __mnet_id_refresh = 0x7f090023;
    public static final int __mnet_id_reload = 0x7f090024;
    public static final int __mnet_id_timer = 0x7f090025;
    public static final int __mnet_id_video_view = 0x7f090026;
		public static final int cw_0 = 0x7f09007e;
		public static final int cw_180 = 0x7f09007f;
		public static final int cw_270 = 0x7f090080;
		public static final int cw_90 = 0x7f090081;
		public static final int linear = 0x7f0900f9;
		public static final int radial = 0x7f090142;
		public static final int restart = 0x7f09014c;
		public static final int reverse = 0x7f09014f;
	}
	public static final class string {
    public static final int app_name = 0x7f0f002d;
    public static final int page_count_tag = 0x7f0f009f;
    public static final int pos_tag = 0x7f0f00ac;
    public static final int view_id_tag = 0x7f0f00dc;
	}
	public static final class styleable {
		public static final int[] MNetView = { 0x7f03002a, 0x7f03002b };
  public static final int MNetView_ad_size = 0;
  public static final int MNetView_ad_unit_id = 1;
		public static final int[] ShimmerFrameLayout = { 0x7f030033, 0x7f030040, 0x7f03004a, 0x7f0300dc, 0x7f0300dd, 0x7f03011a, 0x7f03011b, 0x7f030159, 0x7f030226, 0x7f030227, 0x7f030228, 0x7f030229, 0x7f03022a, 0x7f030249, 0x7f0302bc };

		public static final int ShimmerFrameLayout_angle = 0;

		public static final int ShimmerFrameLayout_auto_start = 1;

		public static final int ShimmerFrameLayout_base_alpha = 2;

		public static final int ShimmerFrameLayout_dropoff = 3;

		public static final int ShimmerFrameLayout_duration = 4;

		public static final int ShimmerFrameLayout_fixed_height = 5;

		public static final int ShimmerFrameLayout_fixed_width = 6;

		public static final int ShimmerFrameLayout_intensity = 7;
		public static final int ShimmerFrameLayout_relative_height = 8;
		public static final int ShimmerFrameLayout_relative_width = 9;
		public static final int ShimmerFrameLayout_repeat_count = 10;
		public static final int ShimmerFrameLayout_repeat_delay = 11;
		public static final int ShimmerFrameLayout_repeat_mode = 12;
		public static final int ShimmerFrameLayout_shape = 13;
		public static final int ShimmerFrameLayout_tilt = 14;
	}
	public static final class style {
    public static final int MNet_Theme = 0x7f1000de;
	}
}
