/*
 * Holds the plain POST endpoints as shared constants and builds their requests. Each constant
 * records a URL pattern and, optionally, a JSON key and a result class for the inherited Api code.
 * constructMethod turns the caller's params map into a UTF-8 form-encoded POST body. Patterns with
 * bracketed segments such as [resource_id] or [msgId] go to constructUrl together with the same
 * params map. ACTIVITY_REPORT is the only pattern here that is a full URL rather than a path.
 */
package io.cynoto.api;

import io.cynoto.bean.ApInfo;
import io.cynoto.bean.WxBind;
import io.cynoto.bean.WxPhoneBind;
import io.cynoto.bean.dataobject.Invite;
import io.cynoto.bean.dataobject.TaskReportResult;
import io.cynoto.utils.ErrorUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

/**
 * Constants typed Post<Void> are built without a result class. The others pass String.class or a
 * bean class as classTypeHolder.
 */
public class Post<T> extends Api<T> {

    /**
     * Besides the result class, this passes the JSON key "ap" to Api; it is the only constant here
     * that sets a key.
     */
    public static final Post<ApInfo> WIFI_APINFO = new Post<ApInfo>(
            "/wifi/ap_info", "ap", ApInfo.class);
    public static final Post<Void> PROFILE_UPDATE = new Post<Void>(
            "/user/update_profile");
    public static final Post<Void> REGISTER = new Post<Void>("/user/register");
    /**
     * /exchange
     */
    public static final Post<Void> CHARGE = new Post<Void>("/exchange");

    /**
     * /user/app/open
     */
    public static final Post<Void> APP_OPEN = new Post<Void>("/user/app/open");

   
    /**
     * /user/old_phone_validate
     */
    public static final Post<Void> CERTIFY_OLDPHONE = new Post<Void>(
            "/user/old_phone_validate");

    /**
     * /user/change_phone
     */
    public static final Post<Void> CERTIFY_NEWPHONE = new Post<Void>(
            "/user/change_phone");

    /**
     * /user/report
     */
    public static final Post<Void> SUGGEST = new Post<Void>("/user/report");

    /**
     * /comment/[resource_id]
     */
    public static final Post<Void> COMMENT = new Post<Void>(
            "/comment/[resource_id]");

    /**
     * /apk/[apkId]/like
     */
    public static final Post<Void> APK_UP = new Post<Void>("/apk/[apkId]/like");

    /**
     * /comment/[resource_id]/like
     */
    public static final Post<Void> COMMENT_UP = new Post<Void>(
            "/comment/[resource_id]/like");

    /**
     * /user/forgot_password
     */
    public static final Post<Void> FORGOT_PASSWORD = new Post<Void>(
            "/user/forgot_password");

    /**
     * /user/avatar
     */
    public static final Post<Void> AVATAR = new Post<Void>("/user/avatar");

    /**
     * /task2/report
     */
    public static final Post<TaskReportResult> TASK_REPORT = new Post<TaskReportResult>(
            "/task2/report", TaskReportResult.class);

    /**
     * /forum/thread
     * */
    public static final Post<Void> FORUM_POST = new Post<Void>("/forum/thread");

    /**
     * /user/app_installed
     */
    public static final Post<Void> APP_INSTALLED = new Post<Void>(
            "/user/app_installed");

    /**
     * /task/no_app
     */
    public static final Post<Void> NEWBIE_NO_APP = new Post<Void>("/task/no_app");

    /**
     * /adsl/heartbeat
     */
    public static final Post<Void> ADSL_HEARTBEAT = new Post<Void>(
            "/adsl/heartbeat");

    public static final Post<Void> ERROR_REPORT = new Post<Void>("/error_report");
    
    /**
     * /error
     */
    public static final Post<Void> ERROR = new Post<Void>("/error");
    
    /**
     * /active
     */
    public static final Post<Void> ACTIVE = new Post<Void>("/active");

    public static final Post<Void> HEARTBEAT_STATIS = new Post<Void>("/user/heartbeat-statis");
    /**
     * /user/invited
     */
    public static final Post<Invite> INVITE = new Post<Invite>(
            "/user/invited", Invite.class);
    /**
     * /weixin/check
     */
    public static final Post<WxBind> WX_BIND_CHECK = new Post<WxBind>(
    		"/weixin/check", WxBind.class);
    /**
     * 微信绑定手机
     */

    public static final Post<WxPhoneBind> WX_PHONE_BIND_CHECK = new Post<WxPhoneBind>(
    		"/weixin/vphone", WxPhoneBind.class);

    /**
     * /weixin/rebind
     */
    public static final Post<String> WX_REBIND = new Post<String>(
            "/weixin/rebind", String.class);

    /**
     * /weixin/gname
     */
    public static final Post<String> WX_GET_NAME = new Post<String>(
            "/weixin/gname", String.class);

    /**
     * /weixin/is_bind_weixin
     */
    public static final Post<String> IS_WX_BIND = new Post<String>(
            "/weixin/is_bind_weixin", String.class);

    /**
     * /client/log
     */
    public static final Post<Void> ACTIVITY_REPORT = new Post<Void>(
            "http://tracking.example/client/log");


    /**
     * /user/exchange_wifi
     */
    public static final Post<Void> AUTO_EXCHANGE = new Post<Void>(
            "/user/exchange_wifi");

    /**
     * /message/[msgId]/read_confirm
     */
    public static final Post<Void> ALREADY_READ = new Post<Void>(
            "/message/[msgId]/read_confirm");

	/**
	 * 上传网络速度
	 * /speed/report
	 */
    public static final Post<Void> SPEED_UPLOAD = new Post<Void>(
            "/speed/report");
    
	/**
	 * 切换工厂模式
	 */
	public static final Post<String> FACTORY_REPAIR = new Post<String>("/factory/repair", String.class);

	// 测速评分
	public static final Post<String> WIFI_REPORT = new Post<String>(
            "/speed/quality_report", String.class);
	
	/*
	 * 极光推送,registration_id上报
	 */
	public static final Post<String> JPUSH_REGISTRATION = new Post<String>("/jpush/register", String.class);
    /**
     * This is the only public constructor, so code outside the package can create untyped POST
     * endpoints. It relies on Api's no-argument constructor, so no key or result class is set.
     */
    public Post(String urlPattern) {
        this.setUrlPattern(urlPattern);
    }

    /**
     * Each package-private constructor first hands the key and/or class to the matching Api
     * constructor, then stores the URL pattern.
     */
    Post(String urlPattern, String jsonKey) {
        super(jsonKey);
        this.setUrlPattern(urlPattern);
    }

    Post(String urlPattern, Class<T> classTypeHolder) {
        super(classTypeHolder);
        this.setUrlPattern(urlPattern);
    }

    Post(String urlPattern, String jsonKey, Class<T> classTypeHolder) {
        super(jsonKey, classTypeHolder);
        this.setUrlPattern(urlPattern);
    }
    /**
     * Unlike the others, this does not call setUrlPattern; the path goes to Api's three-argument
     * constructor with the platform flag, which is how PlatformPostApi constants are built.
     */
    Post(String postUrl, Class<T> classTypeHolder,
            boolean isPlatformApi) {
        super(postUrl, classTypeHolder, isPlatformApi);
    }

    

    /**
     * Every non-null entry becomes a form field, including entries constructUrl may also use in
     * the URL. Null values are dropped, and a null map leaves the request without a body. For
     * example, {"id": 5, "note": null} yields the body id=5. Values are sent as their toString
     * text.
     */
    @Override
    protected HttpRequestBase constructMethod(Map<String, Object> params) {
        String url = constructUrl(urlPattern, params);
        HttpPost post = new HttpPost(url);
        if (params != null) {
            List<NameValuePair> qparams = new ArrayList<NameValuePair>();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                Object val = entry.getValue();
                if (val != null) {
                    qparams.add(new BasicNameValuePair(key, val.toString()));
                }
            }
            // Only the URL and key names are logged, not the values.
            ErrorUtils.error("url" + url + "\n params: " + params.keySet());
            try {
                // UrlEncodedFormEntity percent-encodes names and values in UTF-8 and sets the
                // application/x-www-form-urlencoded content type.
                post.setEntity(new UrlEncodedFormEntity(qparams, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // If this were reached, the request would be returned with no entity.
                e.printStackTrace();
            }
        }
        return post;
    }

}
