package com.example.bestvplayerdemo;

public final class R
{
	public static final class drawable
	{
		public static final int about = 2130837566;
		public static final int account = 2130837567;
		public static final int arrow = 2130837780;
		public static final int back = 2130837787;
		public static final int bg = 2130837792;
		public static final int bg0 = 2130837793;
		public static final int bg_player_controller = 2130837800;
		public static final int bg_player_title = 2130837801;
		public static final int big_logo = 2130837803;
		public static final int big_red_logo = 2130837804;
		public static final int bottom_bar_background = 2130837811;
		public static final int bottombtn1 = 2130837812;
		public static final int bottombtn1_f = 2130837813;
		public static final int bottombtn2 = 2130837814;
		public static final int bottombtn2_f = 2130837815;
		public static final int bottombtn3 = 2130837816;
		public static final int bottombtn3_f = 2130837817;
		public static final int bottombtn4 = 2130837818;
		public static final int bottombtn4_f = 2130837819;
		public static final int bottombtn5 = 2130837820;
		public static final int bottombtn5_f = 2130837821;
		public static final int btn_dlna = 2130837826;
		public static final int button_del = 2130837833;
		public static final int category_more = 2130837840;
		public static final int clear_btn_normal = 2130837846;
		public static final int clear_btn_pressed = 2130837847;
		public static final int collect_normal = 2130837853;
		public static final int collect_pressed = 2130837854;
		public static final int contact_bg1 = 2130837872;
		public static final int contact_bg2 = 2130837873;
		public static final int contact_icon1 = 2130837874;
		public static final int contact_icon2 = 2130837875;
		public static final int default_banner = 2130837879;
		public static final int default_intro = 2130837880;
		public static final int default_intro1 = 2130837881;
		public static final int default_intro2 = 2130837882;
		public static final int default_intro3 = 2130837883;
		public static final int dlna = 2130837893;
		public static final int dlna_bg = 2130837894;
		public static final int dlna_cancel_btn = 2130837895;
		public static final int dlna_cancel_btn_p = 2130837896;
		public static final int dlna_okbtn = 2130837897;
		public static final int dlna_okbtn_p = 2130837898;
		public static final int dlna_phone_icon = 2130837899;
		public static final int dlna_tv_icon = 2130837900;
		public static final int dot_selected = 2130837902;
		public static final int dot_unselected = 2130837903;
		public static final int edittext_background = 2130837908;
		public static final int expand_btn = 2130837911;
		public static final int fav = 2130837920;
		public static final int feedback = 2130837922;
		public static final int film_detail_btn_normal = 2130837923;
		public static final int film_detail_btn_pressed = 2130837924;
		public static final int first_movie_hint = 2130837925;
		public static final int first_search_hint = 2130837926;
		public static final int gb_bg1 = 2130837970;
		public static final int gb_bg2 = 2130837971;
		public static final int gb_bg3 = 2130837972;
		public static final int gb_next = 2130837973;
		public static final int gb_play = 2130837974;
		public static final int gb_playing = 2130837975;
		public static final int gb_playing2 = 2130837976;
		public static final int gb_pre = 2130837977;
		public static final int gb_stop = 2130837978;
		public static final int gb_toplay = 2130837979;
		public static final int gb_toplay2 = 2130837980;
		public static final int halfscreen_play = 2130837995;
		public static final int handle = 2130837997;
		public static final int help = 2130838000;
		public static final int history = 2130838001;
		public static final int home_logo = 2130838007;
		public static final int ic_launcher = 2130838052;
		public static final int ic_seekbar_thumb = 2130838074;
		public static final int intro = 2130838146;
		public static final int item_delete = 2130838165;
		public static final int l02 = 2130838172;
		public static final int l03 = 2130838173;
		public static final int l04 = 2130838174;
		public static final int l05 = 2130838175;
		public static final int l06 = 2130838176;
		public static final int l07 = 2130838177;
		public static final int l08 = 2130838178;
		public static final int l09 = 2130838179;
		public static final int l10 = 2130838180;
		public static final int l11 = 2130838181;
		public static final int l12 = 2130838182;
		public static final int l13 = 2130838183;
		public static final int l14 = 2130838184;
		public static final int l15 = 2130838185;
		public static final int l16 = 2130838186;
		public static final int l17 = 2130838187;
		public static final int l18 = 2130838188;
		public static final int l19 = 2130838189;
		public static final int l2 = 2130838190;
		public static final int l20 = 2130838191;
		public static final int l21 = 2130838192;
		public static final int l22 = 2130838193;
		public static final int l23 = 2130838194;
		public static final int l24 = 2130838195;
		public static final int l25 = 2130838196;
		public static final int l26 = 2130838197;
		public static final int l27 = 2130838198;
		public static final int l28 = 2130838199;
		public static final int l29 = 2130838200;
		public static final int l3 = 2130838201;
		public static final int l30 = 2130838202;
		public static final int l31 = 2130838203;
		public static final int l32 = 2130838204;
		public static final int l33 = 2130838205;
		public static final int l34 = 2130838206;
		public static final int l35 = 2130838207;
		public static final int l36 = 2130838208;
		public static final int l37 = 2130838209;
		public static final int l38 = 2130838210;
		public static final int l39 = 2130838211;
		public static final int l4 = 2130838212;
		public static final int l40 = 2130838213;
		public static final int l41 = 2130838214;
		public static final int l42 = 2130838215;
		public static final int l43 = 2130838216;
		public static final int l44 = 2130838217;
		public static final int l45 = 2130838218;
		public static final int l46 = 2130838219;
		public static final int l47 = 2130838220;
		public static final int l48 = 2130838221;
		public static final int l49 = 2130838222;
		public static final int l5 = 2130838223;
		public static final int l50 = 2130838224;
		public static final int l51 = 2130838225;
		public static final int l52 = 2130838226;
		public static final int l53 = 2130838227;
		public static final int l54 = 2130838228;
		public static final int l55 = 2130838229;
		public static final int l56 = 2130838230;
		public static final int l57 = 2130838231;
		public static final int l58 = 2130838232;
		public static final int l59 = 2130838233;
		public static final int l6 = 2130838234;
		public static final int l60 = 2130838235;
		public static final int l61 = 2130838236;
		public static final int l62 = 2130838237;
		public static final int l63 = 2130838238;
		public static final int l64 = 2130838239;
		public static final int l65 = 2130838240;
		public static final int l7 = 2130838241;
		public static final int l8 = 2130838242;
		public static final int l9 = 2130838243;
		public static final int liuchang = 2130838264;
		public static final int liuchang_1 = 2130838265;
		public static final int loading_back = 2130838267;
		public static final int lock = 2130838271;
		public static final int lock_press = 2130838272;
		public static final int mask_right_head = 2130838279;
		public static final int more = 2130838285;
		public static final int more2 = 2130838286;
		public static final int movie_bright_bg = 2130838287;
		public static final int movie_mute_bg = 2130838288;
		public static final int movie_progess_bg = 2130838289;
		public static final int movie_volumn_bg = 2130838290;
		public static final int navi_cell_default = 2130838297;
		public static final int navi_cell_pressed = 2130838298;
		public static final int navi_dfgw = 2130838299;
		public static final int navi_dycj = 2130838300;
		public static final int navi_kkxw = 2130838301;
		public static final int news1 = 2130838312;
		public static final int news2 = 2130838313;
		public static final int pic_mask = 2130838323;
		public static final int play = 2130838326;
		public static final int progress_vector = 2130838330;
		public static final int qingxi = 2130838337;
		public static final int qingxi_1 = 2130838338;
		public static final int recogcancel = 2130838341;
		public static final int recogstart = 2130838342;
		public static final int scan = 2130838362;
		public static final int score = 2130838364;
		public static final int search = 2130838368;
		public static final int search_clear = 2130838369;
		public static final int set_icon = 2130838371;
		public static final int set_icon_f = 2130838372;
		public static final int setting = 2130838373;
		public static final int sound_thumb = 2130838384;
		public static final int soundprogress = 2130838385;
		public static final int text_wrap = 2130838408;
		public static final int thickdivider = 2130838409;
		public static final int thin_divider = 2130838410;
		public static final int toolbar_write_bg = 2130838417;
		public static final int topbar_back = 2130838418;
		public static final int topbar_navi = 2130838419;
		public static final int tv_live = 2130838421;
		public static final int tv_next = 2130838422;
		public static final int user_icon = 2130838484;
		public static final int vedio_tip = 2130838486;
		public static final int whatsnew1 = 2130838564;
		public static final int whatsnew2 = 2130838565;
		public static final int whatsnew3 = 2130838566;
		public static final int whatsnew4 = 2130838567;
		public static final int whatsnew_enter = 2130838568;
	}
	
	public static final class anim
	{
		public static final int anim_in = 2130968588;
		public static final int anim_out = 2130968589;
		public static final int anim_rotate = 2130968590;
		public static final int anim_stay = 2130968591;
		public static final int fade_in = 2130968592;
		public static final int fade_out = 2130968593;
		public static final int hold = 2130968595;
		public static final int loading = 2130968598;
	}

	public static final class dimen
	{
		public static final int activity_horizontal_margin = 2131230807;
		public static final int activity_vertical_margin = 2131230808;
	}
	
	public static final class color 
	{
		public static final int black = 2131165262;
		public static final int capture_text_cover_bg = 2131165279;
		public static final int contents_text = 2131165269;
		public static final int darkgray = 2131165264;
		public static final int encode_view = 2131165270;
		public static final int gray = 2131165263;
		public static final int history_search = 2131165283;
		public static final int home_cell_name_text = 2131165282;
		public static final int home_title_text = 2131165281;
		public static final int length_gray = 2131165288;
		public static final int lightgray = 2131165265;
		public static final int lightlightgray = 2131165266;
		public static final int list_item_text = 2131165284;
		public static final int other_gray = 2131165287;
		public static final int possible_result_points = 2131165271;
		public static final int red = 2131165257;
		public static final int result_minor_text = 2131165272;
		public static final int result_points = 2131165273;
		public static final int result_text = 2131165274;
		public static final int result_view = 2131165275;
		public static final int sblue = 2131165260;
		public static final int search_background = 2131165285;
		public static final int seek_bar_text = 2131165280;
		public static final int sgreen = 2131165259;
		public static final int sred = 2131165258;
		public static final int status_text = 2131165276;
		public static final int title_black = 2131165286;
		public static final int transparent = 2131165267;
		public static final int transparentgray = 2131165268;
		public static final int viewfinder_laser = 2131165277;
		public static final int viewfinder_mask = 2131165278;
		public static final int white = 2131165261;
	}
	
	public static final class id
	{
		public static final int action_settings = 2131362987;
	}
	
	public static final class menu
	{
		public static final int main = 2131623937;
	}
	
	public static final class raw
	{
		public static final int libarm = 2131034112;
	}
	
	public static final class string
	{
		public static final int action_settings = 2131427358;
		public static final int app_name = 2131427347;
		public static final int hello_world = 2131427357;
	}
	
	public static final class style
	{
		public static final int AppBaseTheme = 2131493184;
		public static final int AppTheme = 2131493185;
	}
}
