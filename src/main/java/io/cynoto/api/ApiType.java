/*
 * Gives each endpoint constant a fixed integer code and maps each code to an Api instance taken
 * from the Get, Post, PlatformGetApi, PlatformPostApi, Upload and Put holders. Package code passes
 * an int code, usually from getValue(), to toApiInstance, which looks it up in a SparseArray that
 * the static initializer fills once. The key is the integer code, not the enum ordinal, so codes
 * can skip ranges: constants named TYPE_GET_ plus TYPE_APP_MENU use 0 to 100, TYPE_POST_ constants
 * use 135 to 179, the two upload types use 201 and 202, and the single PUT type uses 301. The map
 * is written only during class initialization; after that the shown code only reads it.
 */
package io.cynoto.api;

import android.util.SparseArray;

/**
 * Declaration order sets ordinal(), and ordinal matches the code only up to TYPE_GET_APPONOFF.
 * TYPE_POST_WIFI_APINFO is the 102nd constant, so its ordinal is 101, yet its code is 135;
 * TYPE_PUT_REPORT_SCREENINFO has ordinal 148 but code 301. Anything that stores, sends or looks up
 * a type must use getValue(). Reordering or inserting constants changes ordinals, but the codes
 * stay the same because they are constructor arguments.
 */
public enum ApiType {
	/**
	 * Codes 0 to 100 run without gaps, and no constant holds 101 to 134, so an entry added to this
	 * block can take 101 without colliding with the POST block that starts at 135.
	 */
	TYPE_GET_NETWORKPRIVILEGE(0),
	TYPE_GET_CHARGE(1),
	TYPE_GET_LOGIN(2),
	TYPE_GET_REGISTER(3),
	TYPE_GET_NET_NOTE(4),
	TYPE_GET_USER_PROFILE(5),
	TYPE_GET_TASK(6),
	TYPE_GET_TASK_DETAIL(7),
	TYPE_GET_TASK_LIST(8),
	TYPE_GET_DAILY_TASK_DETAIL(9),
	TYPE_GET_DAILY_TASK(10),
	TYPE_GET_CHECK_NICK(11),
	TYPE_GET_LIKE_APK_IDS(12),
	TYPE_GET_CHANGE_PASSWD(13),
	TYPE_GET_VCODE(14),
	TYPE_GET_DAILY_LOGIN(15),
	TYPE_GET_CHANGEPGHONE_VCODE(16),
	TYPE_GET_VERIFY_PHONE(17),
	TYPE_GET_APP_CONFIG(18),
	TYPE_GET_APP_CONFIG_FULL(19),
	TYPE_GET_MODULE_SUBITEM_DATA(20),
	TYPE_GET_INDEX_TASKS(21),
	TYPE_GET_COMMENT(22),
	TYPE_GET_CUSTOM_UI(23),
	TYPE_GET_MESSAGE(24),
	TYPE_GET_NOTIFICATION(25),
	TYPE_GET_PUSH_MESSAGE(26),
	TYPE_GET_APP_VERSION(27),
	TYPE_GET_AD(28),
	TYPE_GET_HOME_AD(29),
	TYPE_GET_HOME_AD_CLOSE(30),
	TYPE_GET_FINISHED_TASKS(31),
	TYPE_GET_SPALSH(32),
	TYPE_GET_EXCHANGE_WIFI_LOG(33),
	TYPE_GET_APP_AUTH(34),
	TYPE_GET_VALIDATE_VCODE(35),
	TYPE_GET_REPORT_TASK_PRORESS(36),
	TYPE_GET_NOTIFY_LOGOUT(37),
	TYPE_GET_CHECK_NEWBIE_DAYS(38),
	TYPE_GET_RECEIVE_NEWBIE_DAYS(39),
	TYPE_GET_APPEAL_QUESTION_TYPE(40),
	TYPE_GET_UPLOAD_APPEAL_CONTENT(41),
	TYPE_GET_MESSAGE_CENTER(42),
	TYPE_GET_RECEIVE_MESSAGE(43),
	TYPE_GET_NEW_MESSAGE_COUNT(44),
	TYPE_GET_DEEPLINKING(45),
	TYPE_GET_MESSAGE_READ_CONFIRM(46),
	TYPE_GET_AD_CLICK(47),
	TYPE_GET_PLATFORM_REGISTER_SMS(48),
	TYPE_GET_INDEX_MODULE(49),
    /**
     * Most constants from here through 69 carry the PLATFORM prefix and resolve through
     * PlatformGetApi in the static block. TYPE_GET_IS_CAN_GET_REWARD at 64 resolves through Get
     * instead, so the prefix decides the holder, not the numeric position.
     */
    TYPE_GET_PLATFORM_VERIFY_REGISTER_SMS(50),
    TYPE_GET_PLATFORM_LOGIN(51),
    TYPE_GET_PLATFORM_SID_TO_TOKEN(52),
    TYPE_GET_PLATFORM_VERIFY(53),
    TYPE_GET_PLATFORM_VALIDATE_PASS(54),
    TYPE_GET_PLATFORM_MODIFY_PASS(55),
    TYPE_GET_PLATFORM_RESET_PASS_SMS(56),
    TYPE_GET_PLATFORM_VERIFY_RESET_PASS_SMS(57),
    TYPE_GET_PLATFORM_RESET_PASS(58),
    TYPE_GET_PLATFORM_VALIDATE_PHONE_SMS(59),
    TYPE_GET_PLATFORM_VERIFY_VALIDATE_PHONE_SMS(60),
    TYPE_GET_PLATFORM_CAN_REGISTER(61),
    TYPE_GET_PLATFORM_UPDATE_USER_INFO(62),
    TYPE_GET_PLATFORM_CHECK_NICK_NAME(63),
    TYPE_GET_IS_CAN_GET_REWARD(64),
    TYPE_GET_PLATFORM_QUERY_USER_INFO(65),
    TYPE_GET_PLATFORM_BIND_SMS(66),
    TYPE_GET_PLATFORM_VERIFY_BIND_SMS(67),
    TYPE_GET_PLATFORM_INVESTIGATE(68),
    TYPE_GET_PLATFORM_AUDIT_STATE(69),
    TYPE_GET_TASK_HEAD(70),
    TYPE_GET_TASK_GROUP(71),
    TYPE_GET_TASK_GROUP_DETAIL(72),
    TYPE_GET_PACKAGE_FILTER(73),
    TYPE_GET_IS_ZENTARIA(74),
    TYPE_GET_NET_AD(75),
    TYPE_GET_BESTV_PROGRAM_LIST(76),
    TYPE_GET_BESTV_PROGRAM_DETAIL(77),
    TYPE_GET_BESTV_PROGRAM_EPISODES(78),
    TYPE_GET_VIDEO_BESTV_CATEGORY_LIST(79),
    TYPE_GET_VIDEO_BESTTV_HOT_SEARCH(80),
    TYPE_GET_VIDEO_BESTTV_SEARCH(81),
    /**
     * Codes 89 to 96 form one consecutive group sharing the trailing note, and each resolves to
     * the Get member whose name is the constant minus its TYPE_GET_ prefix.
     */
    TYPE_GET_VIDEO_BESTTV_TAB(82),
    TYPE_APP_MENU(83),
    TYPE_GET_BESTV_LIVE_LIST(84),
    TYPE_GET_BESTV_LIVE_CHANNEL_DETAIL(85),
    TYPE_GET_BESTV_ERROR_REPORT(86),
    TYPE_GET_GAME_DETAILS(87),
    TYPE_GET_SPEED_CONFIG(88),
    TYPE_GET_FACTORY_INDEX(89),//前店后厂接口
    TYPE_GET_FACTORY_ARTICLE_LIST(90),//前店后厂接口
    TYPE_GET_FACTORY_QUESTION(91),//前店后厂接口 问题分类
    TYPE_GET_FACTORY_TERMS(92),//前店后厂接口
    TYPE_GET_FACTORY_REPAIR_DETAIL(93),//前店后厂接口
    TYPE_GET_FACTORY_REPAIR_LIST(94),//前店后厂接口
    TYPE_GET_FACTORY_GONGGAO_LIST(95),//前店后厂接口
    TYPE_GET_FACTORY_ARTICLE_DETAIL(96),//前店后厂接口

    /**
     * Numbering resumes at 97 right after the grouped block, so codes stay consecutive across the
     * blank line. TYPE_GET_APPONOFF at 100 is the highest code below the POST range.
     */
    TYPE_GET_GAME_TASK_DETAILS(97),
    TYPE_GET_IKUAI_LOGOUT(98),
    TYPE_GET_JPUSH_TAG(99),
    TYPE_GET_APPONOFF(100),
   
	/**
	 * POST codes run consecutively from 135 to 179. The name prefix does not fix the holder:
	 * constants up to 165 resolve through Post, TYPE_POST_AUTO_AUTH onward mostly through
	 * PlatformPostApi, and TYPE_POST_FACTORY_UPLOAD_IMG at 177 through Upload.
	 */
	TYPE_POST_WIFI_APINFO(135),
	TYPE_POST_PROFILE_UPDATE(136),
	TYPE_POST_REGISTER(137),
	TYPE_POST_CHARGE(138),
	TYPE_POST_APP_OPEN(139),
	TYPE_POST_CERTIFY_OLDPHONE(140),
	TYPE_POST_CERTIFY_NEWPHONE(141),
	TYPE_POST_SUGGEST(142),
	TYPE_POST_COMMENT(143),
	TYPE_POST_APK_UP(144),
	TYPE_POST_COMMENT_UP(145),
	TYPE_POST_FORGOT_PASSWORD(146),
	TYPE_POST_AVATAR(147),
	TYPE_POST_TASK_REPORT(148),
	TYPE_POST_FORUM_POST(149),
	TYPE_POST_APP_INSTALLED(150),
	TYPE_POST_NEWBIE_NO_APP(151),
	TYPE_POST_ADSL_HEARTBEAT(152),
	TYPE_POST_ERROR_REPORT(153),
	TYPE_POST_ERROR(154),
	TYPE_POST_ACTIVE(155),
	TYPE_POST_HEARTBEAT_STATIS(156),
	TYPE_POST_INVITE(157),
	TYPE_POST_ACTIVITY_REPORT(158),
	TYPE_POST_AUTO_EXCHANGE(159),
	TYPE_POST_ALREADY_READ(160),
	TYPE_POST_WX_BIND_CHECK(161),
	TYPE_POST_WX_PHONE_BIND_CHECK(162),
	TYPE_POST_WX_REBIND(163),
	TYPE_POST_WX_GET_NAME(164),
	TYPE_POST_IS_WX_BIND(165),
	TYPE_POST_AUTO_AUTH(166),
	TYPE_POST_TRACK_STATISTICS(167),
	TYPE_POST_THIRD_PARTY_SCOPE_AUTH(168),
	TYPE_POST_THIRD_PARTY_LOGIN_AUTH(169),
	TYPE_POST_THIRD_PARTY_REQUEST_ACCESS_TOKEN1(170),
	TYPE_POST_THIRD_PARTY_REQUEST_ACCESS_TOKEN2(171),
	TYPE_POST_THIRD_PARTY_VERIFY_ACCESS_TOKEN(172),
	TYPE_POST_THIRD_PARTY_AUTO_REQUEST_ACCESS_TOKEN(173),
	TYPE_POST_PLATFORM_LOGIN(174),
	TYPE_POST_UPLOAD_SPEED(175),
	TYPE_POST_REPAIR(176),
	TYPE_POST_FACTORY_UPLOAD_IMG(177),
	TYPE_POST_WIFI_REPORT(178),
	TYPE_POST_JPUSH_REGISTRATION(179),
	
	/**
	 * Upload codes start at 201, and no constant holds 180 to 200. Both constants here resolve
	 * through Upload, the same holder used by TYPE_POST_FACTORY_UPLOAD_IMG at 177.
	 */
	TYPE_UPLOAD_AVATAR(201),
	TYPE_UPLOAD_IMAGE(202),
	
	/**
	 * This is the only code in the 300 range. The semicolon after it closes the constant list;
	 * Java requires the list to come first, so the field, the static block and the methods follow
	 * it.
	 */
	TYPE_PUT_REPORT_SCREENINFO(301);

	
    /**
     * The enum constants already exist when static initializers run, and those initializers then
     * run in source order. The field must therefore be initialized above the static block that
     * calls put on it. Keys are int codes and values are the resolved Api instances; in the shown
     * code only the static block below writes to the map.
     */
    private static SparseArray<Api> sApiTypeToInstanceMap = new SparseArray<Api>();
    static {
        // Each constant gets exactly one put, keyed by its getValue(). SparseArray.put replaces
        // the value of an existing key, so if two constants ever shared a code, the later put
        // would win and the earlier type would resolve to the other type's instance. A constant
        // with no put here would resolve to null.
        sApiTypeToInstanceMap.put(TYPE_GET_NETWORKPRIVILEGE.getValue(), Get.FREENETWORKPRIVILEGE);
        sApiTypeToInstanceMap.put(TYPE_GET_CHARGE.getValue(), Get.CHARGE);
        sApiTypeToInstanceMap.put(TYPE_GET_LOGIN.getValue(), Get.LOGIN);
        sApiTypeToInstanceMap.put(TYPE_GET_REGISTER.getValue(), Get.REGISTER);
        sApiTypeToInstanceMap.put(TYPE_GET_NET_NOTE.getValue(), Get.NET_NOTE);
        sApiTypeToInstanceMap.put(TYPE_GET_USER_PROFILE.getValue(), Get.USER_PROFILE);
        sApiTypeToInstanceMap.put(TYPE_GET_TASK.getValue(), Get.TASK);
        sApiTypeToInstanceMap.put(TYPE_GET_TASK_DETAIL.getValue(), Get.TASK_DETAIL);
        sApiTypeToInstanceMap.put(TYPE_GET_TASK_LIST.getValue(), Get.TASK_LIST);
        sApiTypeToInstanceMap.put(TYPE_GET_DAILY_TASK_DETAIL.getValue(), Get.DAILY_TASK_DETAIL);
        sApiTypeToInstanceMap.put(TYPE_GET_DAILY_TASK.getValue(), Get.DAILY_TASK);
        sApiTypeToInstanceMap.put(TYPE_GET_CHECK_NICK.getValue(), Get.CHECK_NICK);
        sApiTypeToInstanceMap.put(TYPE_GET_LIKE_APK_IDS.getValue(), Get.LIKE_APK_IDS);
        sApiTypeToInstanceMap.put(TYPE_GET_CHANGE_PASSWD.getValue(), Get.CHANGE_PASSWD);
        sApiTypeToInstanceMap.put(TYPE_GET_VCODE.getValue(), Get.VCODE);
        sApiTypeToInstanceMap.put(TYPE_GET_DAILY_LOGIN.getValue(), Get.DAILY_LOGIN);
        sApiTypeToInstanceMap.put(TYPE_GET_CHANGEPGHONE_VCODE.getValue(), Get.CHANGEPGHONE_VCODE);
        sApiTypeToInstanceMap.put(TYPE_GET_VERIFY_PHONE.getValue(), Get.VERIFY_PHONE);
        sApiTypeToInstanceMap.put(TYPE_GET_APP_CONFIG.getValue(), Get.APP_CONFIG);
        sApiTypeToInstanceMap.put(TYPE_GET_APP_CONFIG_FULL.getValue(), Get.APP_CONFIG_FULL);
        sApiTypeToInstanceMap.put(TYPE_GET_MODULE_SUBITEM_DATA.getValue(), Get.MODULE_SUBITEM_DATA);
        sApiTypeToInstanceMap.put(TYPE_GET_INDEX_TASKS.getValue(), Get.INDEX_TASKS);
        sApiTypeToInstanceMap.put(TYPE_GET_COMMENT.getValue(), Get.COMMENT);
        sApiTypeToInstanceMap.put(TYPE_GET_CUSTOM_UI.getValue(), Get.CUSTOM_UI);
        sApiTypeToInstanceMap.put(TYPE_GET_MESSAGE.getValue(), Get.MESSAGE);
        sApiTypeToInstanceMap.put(TYPE_GET_NOTIFICATION.getValue(), Get.NOTIFICATION);
        sApiTypeToInstanceMap.put(TYPE_GET_PUSH_MESSAGE.getValue(), Get.PUSH_MESSAGE);
        sApiTypeToInstanceMap.put(TYPE_GET_APP_VERSION.getValue(), Get.APP_VERSION);
        sApiTypeToInstanceMap.put(TYPE_GET_AD.getValue(), Get.AD);
        sApiTypeToInstanceMap.put(TYPE_GET_HOME_AD.getValue(), Get.HOME_AD);
        sApiTypeToInstanceMap.put(TYPE_GET_HOME_AD_CLOSE.getValue(), Get.HOME_AD_CLOSE);
        sApiTypeToInstanceMap.put(TYPE_GET_FINISHED_TASKS.getValue(), Get.FINISHED_TASKS);
        sApiTypeToInstanceMap.put(TYPE_GET_SPALSH.getValue(), Get.SPALSH);
        sApiTypeToInstanceMap.put(TYPE_GET_EXCHANGE_WIFI_LOG.getValue(), Get.EXCHANGE_WIFI_LOG);
        sApiTypeToInstanceMap.put(TYPE_GET_APP_AUTH.getValue(), Get.APP_AUTH);
        sApiTypeToInstanceMap.put(TYPE_GET_VALIDATE_VCODE.getValue(), Get.VALIDATE_VCODE);
        sApiTypeToInstanceMap.put(TYPE_GET_REPORT_TASK_PRORESS.getValue(), Get.REPORT_TASK_PRORESS);
        sApiTypeToInstanceMap.put(TYPE_GET_NOTIFY_LOGOUT.getValue(), Get.NOTIFY_LOGOUT);
        sApiTypeToInstanceMap.put(TYPE_GET_CHECK_NEWBIE_DAYS.getValue(), Get.CHECK_NEWBIE_DAYS);
        sApiTypeToInstanceMap.put(TYPE_GET_RECEIVE_NEWBIE_DAYS.getValue(), Get.RECEIVE_NEWBIE_DAYS);
        sApiTypeToInstanceMap.put(TYPE_GET_APPEAL_QUESTION_TYPE.getValue(), Get.APPEAL_QUESTION_TYPE);
        sApiTypeToInstanceMap.put(TYPE_GET_UPLOAD_APPEAL_CONTENT.getValue(), Get.UPLOAD_APPEAL_CONTENT);
        sApiTypeToInstanceMap.put(TYPE_GET_MESSAGE_CENTER.getValue(), Get.MESSAGE_CENTER);
        sApiTypeToInstanceMap.put(TYPE_GET_RECEIVE_MESSAGE.getValue(), Get.RECEIVE_MESSAGE);
        sApiTypeToInstanceMap.put(TYPE_GET_NEW_MESSAGE_COUNT.getValue(), Get.NEW_MESSAGE_COUNT);
        // Target names do not always mirror the constant. Here TYPE_GET_DEEPLINKING resolves to
        // Get.DEEPLINKING_REPORT, and TYPE_GET_NETWORKPRIVILEGE above resolves to
        // Get.FREENETWORKPRIVILEGE, so trace a type by its line in this block rather than by
        // matching names.
        sApiTypeToInstanceMap.put(TYPE_GET_DEEPLINKING.getValue(), Get.DEEPLINKING_REPORT);
        sApiTypeToInstanceMap.put(TYPE_GET_MESSAGE_READ_CONFIRM.getValue(), Get.MESSAGE_READ_CONFIRM);
        sApiTypeToInstanceMap.put(TYPE_GET_AD_CLICK.getValue(), Get.AD_CLICK);
        // Code 48 resolves through PlatformGetApi, while 49 on the next line goes back to Get; the
        // PLATFORM prefix, not the number, decides which holder is used.
        sApiTypeToInstanceMap.put(TYPE_GET_PLATFORM_REGISTER_SMS.getValue(), PlatformGetApi.REGISTER_SMS);
        sApiTypeToInstanceMap.put(TYPE_GET_INDEX_MODULE.getValue(), Get.INDEX_MODULE);
        sApiTypeToInstanceMap.put(TYPE_GET_PLATFORM_VERIFY_REGISTER_SMS.getValue(), PlatformGetApi.VERIFY_REGISTER_SMS);
        sApiTypeToInstanceMap.put(TYPE_GET_PLATFORM_LOGIN.getValue(), PlatformGetApi.LOGIN);
        sApiTypeToInstanceMap.put(TYPE_GET_PLATFORM_SID_TO_TOKEN.getValue(), PlatformGetApi.SID_TO_TOKEN);
        sApiTypeToInstanceMap.put(TYPE_GET_PLATFORM_VERIFY.getValue(), PlatformGetApi.VERIFY);
        sApiTypeToInstanceMap.put(TYPE_GET_PLATFORM_VALIDATE_PASS.getValue(), PlatformGetApi.VALIDATE_PASS);
        sApiTypeToInstanceMap.put(TYPE_GET_PLATFORM_MODIFY_PASS.getValue(), PlatformGetApi.MODIFY_PASS);
        sApiTypeToInstanceMap.put(TYPE_GET_PLATFORM_RESET_PASS_SMS.getValue(), PlatformGetApi.RESET_PASS_SMS);
        sApiTypeToInstanceMap.put(TYPE_GET_PLATFORM_VERIFY_RESET_PASS_SMS.getValue(), PlatformGetApi.VERIFY_RESET_PASS_SMS);
        sApiTypeToInstanceMap.put(TYPE_GET_PLATFORM_RESET_PASS.getValue(), PlatformGetApi.RESET_PASS);
        sApiTypeToInstanceMap.put(TYPE_GET_PLATFORM_VALIDATE_PHONE_SMS.getValue(), PlatformGetApi.VALIDATE_PHONE_SMS);
        sApiTypeToInstanceMap.put(TYPE_GET_PLATFORM_VERIFY_VALIDATE_PHONE_SMS.getValue(), PlatformGetApi.VERIFY_VALIDATE_PHONE_SMS);
        sApiTypeToInstanceMap.put(TYPE_GET_PLATFORM_CAN_REGISTER.getValue(), PlatformGetApi.CAN_REGISTER);
        sApiTypeToInstanceMap.put(TYPE_GET_PLATFORM_UPDATE_USER_INFO.getValue(), PlatformGetApi.UPDATE_USER_INFO);
        sApiTypeToInstanceMap.put(TYPE_GET_PLATFORM_CHECK_NICK_NAME.getValue(), PlatformGetApi.CHECK_NICK_NAME);
        sApiTypeToInstanceMap.put(TYPE_GET_IS_CAN_GET_REWARD.getValue(), Get.IS_CAN_GET_REWARD);
        sApiTypeToInstanceMap.put(TYPE_GET_PLATFORM_QUERY_USER_INFO.getValue(), PlatformGetApi.QUERY_USER_INFO);
        sApiTypeToInstanceMap.put(TYPE_GET_PLATFORM_BIND_SMS.getValue(), PlatformGetApi.BIND_SMS);
        sApiTypeToInstanceMap.put(TYPE_GET_PLATFORM_VERIFY_BIND_SMS.getValue(), PlatformGetApi.VERIFY_BIND_SMS);
        sApiTypeToInstanceMap.put(TYPE_GET_PLATFORM_INVESTIGATE.getValue(), PlatformGetApi.INVESTIGATE);
        sApiTypeToInstanceMap.put(TYPE_GET_PLATFORM_AUDIT_STATE.getValue(), PlatformGetApi.AUDIT_STATE);
        sApiTypeToInstanceMap.put(TYPE_GET_TASK_HEAD.getValue(), Get.TASK_HEAD);
        sApiTypeToInstanceMap.put(TYPE_GET_TASK_GROUP.getValue(), Get.TASK_GROUP);
        sApiTypeToInstanceMap.put(TYPE_GET_TASK_GROUP_DETAIL.getValue(), Get.TASK_GROUP_DETAIL);
        sApiTypeToInstanceMap.put(TYPE_GET_PACKAGE_FILTER.getValue(), Get.PACKAGE_FILTER);
        // From here the puts no longer follow numeric order, for example 79, 82, 80, 81, 76, 84.
        // Lookups are unaffected because SparseArray keeps its keys sorted on insert regardless of
        // put order, but a missing entry is harder to spot by reading down the list.
        sApiTypeToInstanceMap.put(TYPE_GET_VIDEO_BESTV_CATEGORY_LIST.getValue(), Get.VIDEO_BESTTV_CATEGORY_LIST);
        sApiTypeToInstanceMap.put(TYPE_GET_VIDEO_BESTTV_TAB.getValue(), Get.VIDEO_BESTTV_TAB);
        sApiTypeToInstanceMap.put(TYPE_GET_VIDEO_BESTTV_HOT_SEARCH.getValue(), Get.VIDEO_BESTTV_HOT_SEARCH);
        sApiTypeToInstanceMap.put(TYPE_GET_VIDEO_BESTTV_SEARCH.getValue(), Get.VIDEO_BESTTV_SEARCH);
        sApiTypeToInstanceMap.put(TYPE_GET_BESTV_PROGRAM_LIST.getValue(), Get.BESTTV_PROGRAM_LIST);
        sApiTypeToInstanceMap.put(TYPE_GET_BESTV_LIVE_LIST.getValue(), Get.BESTTV_LIVE_LIST);
        sApiTypeToInstanceMap.put(TYPE_GET_BESTV_PROGRAM_DETAIL.getValue(), Get.BESTTV_PROGRAM_DETAIL);
        sApiTypeToInstanceMap.put(TYPE_GET_BESTV_ERROR_REPORT.getValue(), Get.BESTTV_ERROR_REPORT);
        // The constant named LIVE_CHANNEL_DETAIL resolves to the Get member named
        // BESTTV_LIVE_LIST_CHANNEL_DETAIL; this is one more case where the target name has extra
        // words beyond the constant's suffix.
        sApiTypeToInstanceMap.put(TYPE_GET_BESTV_LIVE_CHANNEL_DETAIL.getValue(), Get.BESTTV_LIVE_LIST_CHANNEL_DETAIL);
        sApiTypeToInstanceMap.put(TYPE_GET_BESTV_PROGRAM_EPISODES.getValue(), Get.BESTTV_PROGRAM_EPISODES);
        sApiTypeToInstanceMap.put(TYPE_GET_IS_ZENTARIA.getValue(), Get.IS_ZENTARIA);
        sApiTypeToInstanceMap.put(TYPE_GET_NET_AD.getValue(), Get.NET_AD);
        sApiTypeToInstanceMap.put(TYPE_APP_MENU.getValue(), Get.APP_MENU);
        sApiTypeToInstanceMap.put(TYPE_GET_GAME_DETAILS.getValue(), Get.GAME_DETAILS);
        sApiTypeToInstanceMap.put(TYPE_GET_SPEED_CONFIG.getValue(), Get.SPEED_CONFIG);
        sApiTypeToInstanceMap.put(TYPE_GET_FACTORY_INDEX.getValue(), Get.FACTORY_INDEX);
        sApiTypeToInstanceMap.put(TYPE_GET_FACTORY_ARTICLE_LIST.getValue(), Get.FACTORY_ARTICLE_LIST);
        sApiTypeToInstanceMap.put(TYPE_GET_FACTORY_QUESTION.getValue(), Get.FACTORY_QUESTION);
        sApiTypeToInstanceMap.put(TYPE_GET_FACTORY_TERMS.getValue(), Get.FACTORY_TERMS);
        sApiTypeToInstanceMap.put(TYPE_GET_FACTORY_REPAIR_DETAIL.getValue(), Get.FACTORY_REPAIR_DETAIL);
        sApiTypeToInstanceMap.put(TYPE_GET_FACTORY_REPAIR_LIST.getValue(), Get.FACTORY_REPAIR_LIST);
        sApiTypeToInstanceMap.put(TYPE_GET_FACTORY_GONGGAO_LIST.getValue(), Get.FACTORY_GONGGAO_LIST);
        sApiTypeToInstanceMap.put(TYPE_GET_FACTORY_ARTICLE_DETAIL.getValue(), Get.FACTORY_ARTICLE_DETAIL);
        sApiTypeToInstanceMap.put(TYPE_GET_GAME_TASK_DETAILS.getValue(), Get.GAME_TASK_DETAILS);
        sApiTypeToInstanceMap.put(TYPE_GET_IKUAI_LOGOUT.getValue(), Get.IKUAI_LOGOUT);
        sApiTypeToInstanceMap.put(TYPE_GET_JPUSH_TAG.getValue(), Get.JPUSH_TAG);
        sApiTypeToInstanceMap.put(TYPE_GET_APPONOFF.getValue(), Get.APPONOFF);
        
        
        
        // POST mappings begin here with code 135. The blank lines above only separate groups and
        // do not affect the map.
        sApiTypeToInstanceMap.put(TYPE_POST_WIFI_APINFO.getValue(), Post.WIFI_APINFO);
        sApiTypeToInstanceMap.put(TYPE_POST_PROFILE_UPDATE.getValue(), Post.PROFILE_UPDATE);
        sApiTypeToInstanceMap.put(TYPE_POST_REGISTER.getValue(), Post.REGISTER);
        sApiTypeToInstanceMap.put(TYPE_POST_CHARGE.getValue(), Post.CHARGE);
        sApiTypeToInstanceMap.put(TYPE_POST_APP_OPEN.getValue(), Post.APP_OPEN);
        sApiTypeToInstanceMap.put(TYPE_POST_CERTIFY_OLDPHONE.getValue(), Post.CERTIFY_OLDPHONE);
        sApiTypeToInstanceMap.put(TYPE_POST_CERTIFY_NEWPHONE.getValue(), Post.CERTIFY_NEWPHONE);
        sApiTypeToInstanceMap.put(TYPE_POST_SUGGEST.getValue(), Post.SUGGEST);
        sApiTypeToInstanceMap.put(TYPE_POST_COMMENT.getValue(), Post.COMMENT);
        sApiTypeToInstanceMap.put(TYPE_POST_APK_UP.getValue(), Post.APK_UP);
        sApiTypeToInstanceMap.put(TYPE_POST_COMMENT_UP.getValue(), Post.COMMENT_UP);
        sApiTypeToInstanceMap.put(TYPE_POST_FORGOT_PASSWORD.getValue(), Post.FORGOT_PASSWORD);
        sApiTypeToInstanceMap.put(TYPE_POST_AVATAR.getValue(), Post.AVATAR);
        sApiTypeToInstanceMap.put(TYPE_POST_TASK_REPORT.getValue(), Post.TASK_REPORT);
        sApiTypeToInstanceMap.put(TYPE_POST_FORUM_POST.getValue(), Post.FORUM_POST);
        sApiTypeToInstanceMap.put(TYPE_POST_APP_INSTALLED.getValue(), Post.APP_INSTALLED);
        sApiTypeToInstanceMap.put(TYPE_POST_NEWBIE_NO_APP.getValue(), Post.NEWBIE_NO_APP);
        sApiTypeToInstanceMap.put(TYPE_POST_ADSL_HEARTBEAT.getValue(), Post.ADSL_HEARTBEAT);
        sApiTypeToInstanceMap.put(TYPE_POST_ERROR_REPORT.getValue(), Post.ERROR_REPORT);
        sApiTypeToInstanceMap.put(TYPE_POST_ERROR.getValue(), Post.ERROR);
        sApiTypeToInstanceMap.put(TYPE_POST_ACTIVE.getValue(), Post.ACTIVE);
        sApiTypeToInstanceMap.put(TYPE_POST_HEARTBEAT_STATIS.getValue(), Post.HEARTBEAT_STATIS);
        sApiTypeToInstanceMap.put(TYPE_POST_INVITE.getValue(), Post.INVITE);
        sApiTypeToInstanceMap.put(TYPE_POST_ACTIVITY_REPORT.getValue(), Post.ACTIVITY_REPORT);
        sApiTypeToInstanceMap.put(TYPE_POST_AUTO_EXCHANGE.getValue(), Post.AUTO_EXCHANGE);
        sApiTypeToInstanceMap.put(TYPE_POST_ALREADY_READ.getValue(), Post.ALREADY_READ);
        sApiTypeToInstanceMap.put(TYPE_POST_WX_BIND_CHECK.getValue(), Post.WX_BIND_CHECK);
        sApiTypeToInstanceMap.put(TYPE_POST_WX_PHONE_BIND_CHECK.getValue(), Post.WX_PHONE_BIND_CHECK);
        sApiTypeToInstanceMap.put(TYPE_POST_WX_REBIND.getValue(), Post.WX_REBIND);
        sApiTypeToInstanceMap.put(TYPE_POST_WX_GET_NAME.getValue(), Post.WX_GET_NAME);
        sApiTypeToInstanceMap.put(TYPE_POST_IS_WX_BIND.getValue(), Post.IS_WX_BIND);
        // From code 166 the targets switch to PlatformPostApi, although the constants keep the
        // plain TYPE_POST_ prefix. Two entries below also resolve to members with different names:
        // TYPE_POST_UPLOAD_SPEED to SPEED_UPLOAD and TYPE_POST_REPAIR to FACTORY_REPAIR.
        sApiTypeToInstanceMap.put(TYPE_POST_AUTO_AUTH.getValue(), PlatformPostApi.AUTO_AUTH);
        sApiTypeToInstanceMap.put(TYPE_POST_TRACK_STATISTICS.getValue(), PlatformPostApi.TRACK_STATISTICS);
        sApiTypeToInstanceMap.put(TYPE_POST_THIRD_PARTY_SCOPE_AUTH.getValue(), PlatformPostApi.THIRD_PARTY_SCOPE_AUTH);
        sApiTypeToInstanceMap.put(TYPE_POST_THIRD_PARTY_LOGIN_AUTH.getValue(), PlatformPostApi.THIRD_PARTY_LOGIN_AUTH);
        sApiTypeToInstanceMap.put(TYPE_POST_THIRD_PARTY_REQUEST_ACCESS_TOKEN1.getValue(), PlatformPostApi.THIRD_PARTY_REQUEST_ACCESS_TOKEN1);
        sApiTypeToInstanceMap.put(TYPE_POST_THIRD_PARTY_REQUEST_ACCESS_TOKEN2.getValue(), PlatformPostApi.THIRD_PARTY_REQUEST_ACCESS_TOKEN2);
        sApiTypeToInstanceMap.put(TYPE_POST_THIRD_PARTY_VERIFY_ACCESS_TOKEN.getValue(), PlatformPostApi.THIRD_PARTY_VERIFY_ACCESS_TOKEN);
        sApiTypeToInstanceMap.put(TYPE_POST_THIRD_PARTY_AUTO_REQUEST_ACCESS_TOKEN.getValue(), PlatformPostApi.THIRD_PARTY_AUTO_REQUEST_ACCESS_TOKEN);
        sApiTypeToInstanceMap.put(TYPE_POST_PLATFORM_LOGIN.getValue(), PlatformPostApi.LOGIN);
        sApiTypeToInstanceMap.put(TYPE_POST_UPLOAD_SPEED.getValue(), PlatformPostApi.SPEED_UPLOAD);
        sApiTypeToInstanceMap.put(TYPE_POST_REPAIR.getValue(), PlatformPostApi.FACTORY_REPAIR);
        // Code 177 lies in the POST range yet resolves through Upload, so neither the code range
        // nor the prefix alone tells which holder serves a type.
        sApiTypeToInstanceMap.put(TYPE_POST_FACTORY_UPLOAD_IMG.getValue(), Upload.FACTORY_IMAGE_UPLOAD);
        sApiTypeToInstanceMap.put(TYPE_POST_WIFI_REPORT.getValue(), PlatformPostApi.WIFI_REPORT);
        sApiTypeToInstanceMap.put(TYPE_POST_JPUSH_REGISTRATION.getValue(), PlatformPostApi.JPUSH_REGISTRATION);
        
        
        
        

        // These are the final three mappings. Codes 201 and 202 resolve through Upload, and 301
        // resolves to Put.REPORT_SCREENINFO, the only entry taken from Put.
        sApiTypeToInstanceMap.put(TYPE_UPLOAD_AVATAR.getValue(), Upload.AVATAR);
        sApiTypeToInstanceMap.put(TYPE_UPLOAD_IMAGE.getValue(), Upload.IMAGE);
        sApiTypeToInstanceMap.put(TYPE_PUT_REPORT_SCREENINFO.getValue(), Put.REPORT_SCREENINFO);
    }

    /**
     * Resolves an integer code, as returned by getValue(), to its Api instance. It is
     * package-private, so only io.cynoto.api can call it. It takes an int rather than an ApiType,
     * so any integer is accepted. SparseArray.get returns null for a code with no entry, such as
     * 101, and callers must handle that null.
     */
    static Api toApiInstance(int apiType) {
        // SparseArray.get uses a binary search over its sorted int keys, so a lookup among the 149
        // codes here takes at most about 8 comparisons and does not box the int. Codes in the
        // unused gaps, such as 120 or 250, return null in the same way as any other unmapped
        // value.
        return sApiTypeToInstanceMap.get(apiType);
    }

    /**
     * Holds the code passed to the constructor. It serves as the key in sApiTypeToInstanceMap and
     * is independent of ordinal(); it cannot change after construction.
     */
    private final int mValue;

    /**
     * Enum constructors are implicitly private, so only the constant list above can assign codes.
     * Nothing here checks that a code is unique or non-negative; uniqueness exists only because
     * each constant above is given a distinct literal.
     */
    ApiType(int value) {
        this.mValue = value;
    }

    /**
     * Returns the fixed code, for example 135 for TYPE_POST_WIFI_APINFO or 0 for
     * TYPE_GET_NETWORKPRIVILEGE. This value, not ordinal(), is what toApiInstance expects.
     */
    public int getValue() {
        return mValue;
    }

}
