/*
 * Catalog of HTTP GET endpoints, each a shared static Get built from a URL pattern. Callers hand
 * these constants, with request params, to the work items or to BackgroundApi. The constructors
 * only pass the pattern, the optional key, the result class and an optional Gson on to Api.
 * constructMethod builds the HttpGet in three steps: constructUrl fills the pattern with the
 * params, every non-null param is appended as a UTF-8 query string, and Api.replaceSpecialChar
 * processes the whole URL. The work items lock on the Api object, so all calls through one
 * constant run one at a time.
 */
package io.cynoto.api;

import com.google.gson.Gson;

import io.cynoto.bean.Ad;
import io.cynoto.bean.AppConfig;
import io.cynoto.bean.AppVersion;
import io.cynoto.bean.DailyTask;
import io.cynoto.bean.Exchange;
import io.cynoto.bean.ExchangeWifiLog;
import io.cynoto.bean.HomeAd;
import io.cynoto.bean.Message;
import io.cynoto.bean.NetInfo;
import io.cynoto.bean.NetWorkPrevilege;
import io.cynoto.bean.Notification;
import io.cynoto.bean.PushMessage;
import io.cynoto.bean.Task;
import io.cynoto.bean.TaskIdList;
import io.cynoto.bean.TaskPack;
import io.cynoto.bean.UserProfile;
import io.cynoto.bean.dataobject.Comments;
import io.cynoto.bean.dataobject.FinishedTasks;
import io.cynoto.bean.dataobject.OpenAuthApp;
import io.cynoto.global.Global;
import io.cynoto.third.gson.Builder;
import io.cynoto.video.BesTVInfo;
import io.cynoto.video.BesTVProgram;
import io.cynoto.video.VideoBesTVCategory;
import io.cynoto.video.VideoBesTVLive;
import io.cynoto.video.VideoBesTVSearch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Get<T> extends Api<T> {
	/**
	 * Its pattern is a full URL rather than a path, as are the patterns of APP_CONFIG_FULL,
	 * NOTIFY_LOGOUT, IKUAI_LOGOUT, JPUSH_TAG and BESTTV_PROGRAM_EPISODES.
	 */
	public static final Get<JSONObject> APPONOFF = new Get<JSONObject>("http://test.api.vendor.example/user/new_app_on_off", JSONObject.class);
    public static final Get<NetWorkPrevilege> NETWORKPRIVILEGE = new Get<NetWorkPrevilege>("/user/privilege/network",NetWorkPrevilege.class);
    public static final Get<NetWorkPrevilege> FREENETWORKPRIVILEGE = new Get<NetWorkPrevilege>("/user/privilege1/network",NetWorkPrevilege.class);
    /**
     * Three-argument form: the middle string goes to Api as the key, and Exchange.class fixes the
     * type of the objects that the CallResult list holds, so the Class must match T.
     */
    public static final Get<Exchange> CHARGE = new Get<Exchange>("/exchange_list", "exchange_list", Exchange.class);
    /**
     * Key-only form: LOGIN and CHECK_NICK name a key but give Api no Class for T.
     */
    public static final Get<String> LOGIN = new Get<String>("/user/login", "msg");
    /**
     * Pattern-only form, which gives neither key nor class; it is also used by the Void endpoints
     * such as AD_CLICK, CHANGE_PASSWD and VCODE.
     */
    public static final Get<String> REGISTER = new Get<String>("/user/register");
    public static final Get<NetInfo> NET_NOTE = new Get<NetInfo>("/other/key_online", NetInfo.class);
    public static final Get<UserProfile> USER_PROFILE = new Get<UserProfile>("/user/profile", UserProfile.class);
    /**
     * AD_CLICK and HOME_AD_CLOSE share this path but are separate instances, so their calls lock
     * different objects and can overlap.
     */
    public static final Get<Void> AD_CLICK = new Get<Void>("/ad/report");
    public static final Get<TaskIdList> TASK = new Get<TaskIdList>("/task2", TaskIdList.class);
    /**
     * Bracketed names such as [taskId] stay in the pattern and go to constructUrl together with
     * the params before any query is added.
     */
    public static final Get<Task> TASK_DETAIL = new Get<Task>("/task2/[taskId]", "task", Task.class);
    /**
     * The pattern already has a query, so if constructUrl keeps the '?', constructMethod adds an
     * extra param page=2 as '&page=2', not as '?page=2'.
     */
    public static final Get<Task> TASK_LIST = new Get<Task>("/task2/list?ids=[id_list]", "ret", Task.class);
    public static final Get<DailyTask> DAILY_TASK_DETAIL = new Get<DailyTask>("/task/daily/[taskId]", "task", DailyTask.class);
    public static final Get<DailyTask> DAILY_TASK = new Get<DailyTask>("/task/daily", "today", DailyTask.class);
    public static final Get<Boolean> CHECK_NICK = new Get<Boolean>("/user/check_nick", "result");
    public static final Get<Integer> LIKE_APK_IDS = new Get<Integer>("/apk/like_ids", "ids", Integer.class);
    public static final Get<Void> CHANGE_PASSWD = new Get<Void>("/user/update_password");
    public static final Get<Void> VCODE = new Get<Void>("/vcode");
    public static final Get<Void> VALIDATE_VCODE = new Get<Void>("/user/validate_vcode");
    public static final Get<Void> DAILY_LOGIN = new Get<Void>("/user/daily_login");
    public static final Get<Void> CHANGEPGHONE_VCODE = new Get<Void>("/vcode/change_phone");
    public static final Get<Void> VERIFY_PHONE = new Get<Void>("/user/check_phone");
    public static final Get<AppConfig> APP_CONFIG = new Get<AppConfig>("/config/app",  AppConfig.class);
	/**
	 * Carries its own host in the pattern, unlike APP_CONFIG's bare path; both parse to AppConfig.
	 */
	public static final Get<AppConfig> APP_CONFIG_FULL = new Get<AppConfig>("http://api.vendor.example/config/app",  AppConfig.class);
    public static final Get<JSONObject> MODULE_SUBITEM_DATA = new Get<JSONObject>("/view/contents/[id]", "result", JSONObject.class);
    public static final Get<JSONObject> INDEX_TASKS = new Get<JSONObject>("/view/dragon", "result", JSONObject.class);
    public static final Get<Comments> COMMENT = new Get<Comments>("/comment/[resource_id]", Comments.class);
    public static final Get<JSONObject> CUSTOM_UI = new Get<JSONObject>("/view/[type]", "result", JSONObject.class);
    /**
     * MESSAGE, NOTIFICATION and RECEIVE_MESSAGE are the only endpoints that supply their own Gson,
     * taken from Builder.DEFAULT.getDateTimeInstance().
     */
    public static final Get<Message> MESSAGE = new Get<Message>("/message/news", "news", Message.class, Builder.DEFAULT.getDateTimeInstance());
    public static final Get<Notification> NOTIFICATION = new Get<Notification>("/message/note", "note", Notification.class, Builder.DEFAULT.getDateTimeInstance());
    
	public static final Get<PushMessage> PUSH_MESSAGE = new Get<PushMessage>("/messages", "messages", PushMessage.class);
	public static final Get<Void> DEEPLINKING_REPORT = new Get<Void>("/open/deep_link");

	public static final Get<AppVersion> APP_VERSION = new Get<AppVersion>("/app_info", "version", AppVersion.class);
	public static final Get<Ad> AD = new Get<Ad>("/ad_static/update", "ad", Ad.class);
	public static final Get<HomeAd> HOME_AD = new Get<HomeAd>("/ad", "ads", HomeAd.class);
	public static final Get<Void> HOME_AD_CLOSE = new Get<Void>("/ad/report");
	public static final Get<FinishedTasks> FINISHED_TASKS = new Get<FinishedTasks>("/task/finished", FinishedTasks.class);
    public static final Get<String> SPALSH = new Get<String>("/start_up/update", String.class);
    //获取wifi兑换记录
    public static final Get<ExchangeWifiLog> EXCHANGE_WIFI_LOG = new Get<ExchangeWifiLog>("/user/charge_log",  "exchanges",ExchangeWifiLog.class);
    //验证应用身份
    public static final Get<OpenAuthApp> APP_AUTH = new Get<OpenAuthApp>("/user/app/auth",  OpenAuthApp.class);
    //任务进度上报
    public static final Get<String> REPORT_TASK_PRORESS = new Get<String>("/task2/get_score",  String.class);

	/**
	 * Two placeholders, [gw_id] and [mac_id], sit in a full URL that already has a query, so extra
	 * params take the '&' branch as long as constructUrl keeps the '?'.
	 */
	public static final Get<String> NOTIFY_LOGOUT = new Get<String>("http://asp.vendor.example/applogout/?gw_id=[gw_id]&mac=[mac_id]");
    //检查当前人的新手签到天数
    public static final Get<String> CHECK_NEWBIE_DAYS = new Get<String>("/user/check_newbie_days",  String.class);
    //领取新手的签到奖励
    public static final Get<String> RECEIVE_NEWBIE_DAYS = new Get<String>("/user/receive_newbie_days",String.class);
    //获取申述问题的类型列表
    public static final Get<String> APPEAL_QUESTION_TYPE = new Get<String>("/task2/items",String.class);
    //申述提交
    public static final Get<String> UPLOAD_APPEAL_CONTENT = new Get<String>("/task2/advise",String.class);
    //消息中心
    public static final Get<String> MESSAGE_CENTER = new Get<String>("/message/center",String.class);
    //请求一条消息
    public static final Get<Message> RECEIVE_MESSAGE = new Get<Message>("/message/get", "note", Message.class, Builder.DEFAULT.getDateTimeInstance());
    //得到新消息数提示
    public static final Get<String> NEW_MESSAGE_COUNT = new Get<String>("/message/new_count",String.class);
    //消息阅读确认
    public static final Get<String> MESSAGE_READ_CONFIRM = new Get<String>("/message/read_confirm",String.class);

    public static final Get<JSONObject> INDEX_MODULE = new Get<JSONObject>("/view/modules/collect", "result", JSONObject.class);
    public static final Get<JSONObject> INVESTIGATE = new Get<JSONObject>("/research/list", "result", JSONObject.class);
    public static final Get<JSONObject> TASK_GROUP = new Get<JSONObject>("/view/task_group", "result", JSONObject.class);
    /**
     * [group_id] is inside the query part of the pattern, as the placeholders of TASK_LIST and
     * AUDIT_STATE are.
     */
    public static final Get<TaskPack> TASK_GROUP_DETAIL = new Get<TaskPack>("/task2/group?group_id=[group_id]", TaskPack.class);
	public static final Get<JSONObject> TASK_HEAD = new Get<JSONObject>("/view/modules/task_head", "result", JSONObject.class);

	public static final Get<JSONObject> AUDIT_STATE = new Get<JSONObject>("/research/answer/?userid=[user_id]", "result",JSONObject.class);
	public static final Get<String> IS_CAN_GET_REWARD = new Get<String>("/task2/limited", String.class);

	public static final Get<JSONObject> PACKAGE_FILTER = new Get<JSONObject>("/config/data_noupload_list",JSONObject.class);
	public static final Get<VideoBesTVCategory> VIDEO_BESTTV_CATEGORY_LIST = new Get<VideoBesTVCategory>("/bst/index", VideoBesTVCategory.class);
	public static final Get<JSONObject> VIDEO_BESTTV_TAB = new Get<JSONObject>("/bst/categories", JSONObject.class);
	public static final Get<JSONObject> VIDEO_BESTTV_HOT_SEARCH = new Get<JSONObject>("/bst/hot_search", JSONObject.class);
	public static final Get<VideoBesTVSearch> VIDEO_BESTTV_SEARCH = new Get<VideoBesTVSearch>("/bst/search", VideoBesTVSearch.class);
	public static final Get<JSONObject> GAME_DETAILS = new Get<JSONObject>("/game/apk", JSONObject.class);
	public static final Get<JSONObject> GAME_TASK_DETAILS = new Get<JSONObject>("/game/task", JSONObject.class);
	public static final Get<JSONObject> IKUAI_LOGOUT = new Get<JSONObject>("http://1.0.0.0/logout", JSONObject.class);
	/**
	 * Not final, and its URL is built when Get is initialized, so it holds whatever
	 * Global.getGwId() returned then. A later gateway id reaches this constant only if the field
	 * is reassigned.
	 */
	public static Get<JSONObject> JPUSH_TAG = new Get<JSONObject>("http://asp.vendor.example/areaid/"+ Global.getGwId(),  JSONObject.class);

	public static final Get<JSONObject> SPEED_CONFIG = new Get<JSONObject>("/speed/config", JSONObject.class);


    public static final Get<JSONObject> FACTORY_INDEX = new Get<JSONObject>("/factory/index", JSONObject.class);
    public static final Get<JSONObject> FACTORY_GONGGAO_LIST = new Get<JSONObject>("/factory/article_list/1", JSONObject.class);
    public static final Get<JSONObject> FACTORY_ARTICLE_DETAIL = new Get<JSONObject>("/factory/article", JSONObject.class);
    public static final Get<JSONObject> FACTORY_ARTICLE_LIST = new Get<JSONObject>("/factory/article_list/2", JSONObject.class);
    public static final Get<JSONObject> FACTORY_QUESTION = new Get<JSONObject>("/factory/question", JSONObject.class);
    public static final Get<JSONObject> FACTORY_TERMS = new Get<JSONObject>("/factory/terms", JSONObject.class);
    public static final Get<JSONObject> FACTORY_REPAIR_LIST = new Get<JSONObject>("/factory/repair_list", JSONObject.class);
    public static final Get<JSONObject> FACTORY_REPAIR_DETAIL = new Get<JSONObject>("/factory/repair_detail", JSONObject.class);

	public static final Get<BesTVProgram> BESTTV_PROGRAM_LIST = new Get<BesTVProgram>("/bst/category", BesTVProgram.class);
	public static final Get<VideoBesTVLive> BESTTV_LIVE_LIST = new Get<VideoBesTVLive>("/bst/live/tv_channels", VideoBesTVLive.class);
	public static final Get<JSONObject> BESTTV_LIVE_LIST_CHANNEL_DETAIL = new Get<JSONObject>("/bst/live/channel_detail", JSONObject.class);
	public static final Get<BesTVInfo> BESTTV_PROGRAM_DETAIL = new Get<BesTVInfo>("/bst/item", BesTVInfo.class);
	public static final Get<JSONObject> BESTTV_ERROR_REPORT = new Get<JSONObject>("/bst/error_report", JSONObject.class);
	public static final Get<JSONObject> BESTTV_PROGRAM_EPISODES = new Get<JSONObject>("http://203.0.113.10/api/program_episodes", JSONObject.class);

	public static final Get<JSONObject> IS_ZENTARIA = new Get<JSONObject>("/user/is_zentaria", JSONObject.class);

	public static final Get<JSONObject> NET_AD = new Get<JSONObject>("/view/net_ad","result", JSONObject.class);

    public static final Get<JSONObject> APP_MENU = new Get<JSONObject>("/app_menu", JSONObject.class);
    
	/**
	 * Passes all three values to Api; used by endpoints that need both a key and an element class.
	 */
	public Get(String urlPattern, String key, Class<T> classTypeHolder) {
		super(urlPattern, key, classTypeHolder);
	}

	/**
	 * Same as the three-argument form, but with a Gson supplied by the caller instead of the one
	 * Api would choose.
	 */
	public Get(String urlPattern, String key, Class<T> classTypeHolder, Gson gson) {
		super(urlPattern, key, classTypeHolder, gson);
	}

	/**
	 * Class-only form: it sends an explicit null key through the same super constructor as the
	 * three-argument form.
	 */
	public Get(String urlPattern, Class<T> classTypeHolder) {
		super(urlPattern,null, classTypeHolder);
	}

    public Get(String urlPattern,String key) {
        super(urlPattern,key);
    }
    /**
     * Passes the isPlatformApi flag on to Api along with the pattern and class, with no key.
     */
    public Get(String urlPattern, Class<T> classTypeHolder, boolean isPlatformApi) {
        super(urlPattern, classTypeHolder, isPlatformApi);
    }
	
	public Get(String urlPattern) {
		super(urlPattern);
	}

	@Override
	protected HttpRequestBase constructMethod(Map<String, Object> params) {
		// The pattern is filled first, so the query string is added after the finished path.
		String url = constructUrl(this.urlPattern, params);
		// A null map leaves the URL exactly as constructUrl built it, with no query added.
		if (params != null) {
			List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				// Null values are skipped rather than sent as the text "null"; other values use
				// toString(), so an Integer 5 becomes "5".
				if (entry.getValue() != null) {
					nameValues.add(new BasicNameValuePair(entry.getKey(),entry.getValue().toString()));
				}
			}
			
			// Keys and values are form-encoded in UTF-8, so a value "a b" becomes "a+b" and "&"
			// becomes "%26", and no value can split the query.
			String query = URLEncodedUtils.format(nameValues, "utf8");
			
			// Picks the separator by whether a '?' already appears after index 0. A non-null but
			// empty map still adds a bare '?' or '&', because query is then empty.
			if (url.indexOf("?") > 0) {
				url += "&" + query;
			} else {
				url += "?" + query;
			}
			
		}
        // Runs after the query is attached, so replaceSpecialChar sees the full URL including the
        // encoded params.
        url = Api.replaceSpecialChar(url);
		return new HttpGet(url);
	}
}
