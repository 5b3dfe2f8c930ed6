package com.chanven.commonpulltorefreshview;

public final class R
{
	public static final class attr
	{
		public static final int ptr_content = 2130772174;
		public static final int ptr_duration_to_close = 2130772177;
		public static final int ptr_duration_to_close_header = 2130772178;
		public static final int ptr_header = 2130772173;
		public static final int ptr_keep_header_when_refresh = 2130772180;
		public static final int ptr_pull_to_fresh = 2130772179;
		public static final int ptr_ratio_of_header_height_to_refresh = 2130772176;
		public static final int ptr_resistance = 2130772175;
		public static final int ptr_rotate_ani_time = 2130772181;
	}
	
	public static final class drawable
	{
		public static final int ptr_rotate_arrow = 2130838334;
	}

	public static final class id
	{
		public static final int loadmore_default_footer_progressbar = 2131362562;
		public static final int loadmore_default_footer_tv = 2131362563;
		public static final int ptr_classic_header_rotate_view = 2131362122;
		public static final int ptr_classic_header_rotate_view_header_last_update = 2131362121;
		public static final int ptr_classic_header_rotate_view_header_text = 2131362119;
		public static final int ptr_classic_header_rotate_view_header_title = 2131362120;
		public static final int ptr_classic_header_rotate_view_progressbar = 2131362123;
	}
	
	public static final class layout
	{
		public static final int cube_ptr_classic_default_header = 2130903103;
		public static final int loadmore_default_footer = 2130903233;
	}
	
	public static final class string
	{
		public static final int app_name = 2131427347;
		public static final int cube_ptr_hours_ago = 2131427356;
		public static final int cube_ptr_last_update = 2131427353;
		public static final int cube_ptr_minutes_ago = 2131427355;
		public static final int cube_ptr_pull_down = 2131427348;
		public static final int cube_ptr_pull_down_to_refresh = 2131427349;
		public static final int cube_ptr_refresh_complete = 2131427352;
		public static final int cube_ptr_refreshing = 2131427351;
		public static final int cube_ptr_release_to_refresh = 2131427350;
		public static final int cube_ptr_seconds_ago = 2131427354;
	}
	
	public static final class styleable
	{
		public static final int[] PtrClassicHeader = { 2130772181 };
		public static final int PtrClassicHeader_ptr_rotate_ani_time = 0;
		public static final int[] PtrFrameLayout = { 2130772173, 2130772174, 2130772175, 2130772176, 2130772177, 2130772178, 2130772179, 2130772180 };
		public static final int PtrFrameLayout_ptr_content = 1;
		public static final int PtrFrameLayout_ptr_duration_to_close = 4;
		public static final int PtrFrameLayout_ptr_duration_to_close_header = 5;
		public static final int PtrFrameLayout_ptr_header = 0;
		public static final int PtrFrameLayout_ptr_keep_header_when_refresh = 7;
		public static final int PtrFrameLayout_ptr_pull_to_fresh = 6;
		public static final int PtrFrameLayout_ptr_ratio_of_header_height_to_refresh = 3;
		public static final int PtrFrameLayout_ptr_resistance = 2;
	}
}
