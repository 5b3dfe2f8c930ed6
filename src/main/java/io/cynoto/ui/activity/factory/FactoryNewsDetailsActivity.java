/*
 * Shows one article whose id arrives from the list screen. onCreate reads the id, shows a wait
 * dialog and requests the article detail. The callback closes the dialog and configures the
 * WebView. When the article has no source URL it renders the article's HTML under a title, date
 * and hits header; otherwise it hides that header and loads the source URL. Back steps through
 * WebView history before finishing, and the lifecycle callbacks pass resume, pause and destroy on
 * to the WebView.
 */
package io.cynoto.ui.activity.factory;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.bean.factory.ArticleBase;
import io.cynoto.bean.factory.ArticleDetail;
import io.cynoto.global.Global;
import io.cynoto.third.gson.Builder;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.utils.L;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FactoryNewsDetailsActivity extends CommonActivity implements View.OnClickListener {

	private WebView tv_content;
	private TextView tv_news_time,tv_news_hot,news_title;
	private View line;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_factory_news_details);
		View back = findViewById(R.id.title_back_btn);
		back.setOnClickListener(this);
		
		tv_content = (WebView) findViewById(R.id.tv_content);
		news_title = (TextView) findViewById(R.id.news_title);
		tv_news_time = (TextView) findViewById(R.id.tv_news_time);
		tv_news_hot = (TextView) findViewById(R.id.tv_news_hot);
		line = findViewById(R.id.line);
		// A missing extra gives -1, which is sent as the string "-1".
		int id = getIntent().getIntExtra("id", -1);
		initData(id + "");
	}


	private void initData(String id) {

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", id);
		
		waitDialogShow();
		
		ApiGlobal.executeApiForUI(ApiType.TYPE_GET_FACTORY_ARTICLE_DETAIL, param, new UICallback<JSONObject>() {
			@Override
			public void call(CallResult<JSONObject> result) {
				// The dialog is closed before the result is checked, so it also goes away for null
				// and failed results.
				waitDialogClose();
				if (result != null) {
					if (result.isSuccess()) {
						
						ArticleDetail articleDetail = Builder.DEFAULT.getDefaultInstance().fromJson(result.getObj().toString(), new TypeToken<ArticleDetail>(){}.getType());
						
						final ArticleBase articleBase = articleDetail.getArticle();
						
						// Settings are applied on each successful response, before any content
						// loads. Later calls override earlier ones, so the cache mode ends as
						// LOAD_DEFAULT rather than LOAD_NO_CACHE.
						tv_content.getSettings().setJavaScriptEnabled(true);
						tv_content.requestFocusFromTouch();
						tv_content.getSettings().setSupportZoom(true);
						tv_content.getSettings().setBuiltInZoomControls(true);
						tv_content.getSettings().setUseWideViewPort(true);
						tv_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
						tv_content.getSettings().setSupportZoom(true);
						tv_content.getSettings().setLoadWithOverviewMode(true);
						tv_content.getSettings().setBuiltInZoomControls(true);
						tv_content.getSettings().setDisplayZoomControls(false);
						tv_content.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
						tv_content.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
						tv_content.getSettings().setBuiltInZoomControls(true);
						tv_content.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
						tv_content.getSettings().setAppCacheEnabled(true);
						tv_content.getSettings().setDatabaseEnabled(true);
						tv_content.getSettings().setDomStorageEnabled(true);

						tv_content.getSettings().setUserAgentString(Global.getUserAgent());
						L.s("mWebView.ua:" + Global.getUserAgent());

						// The window hardware-acceleration flag exists only from API 11.
						if (Build.VERSION.SDK_INT >= 11)
							getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
									WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
						
						// TextUtils.isEmpty is true for both null and "", so either one takes the
						// inline HTML path.
						if(TextUtils.isEmpty(articleBase.getSource())){
							news_title.setText(articleBase.getName());
							tv_news_time.setText("时间：" + articleBase.getDate());
							tv_news_hot.setText("人气：" + articleBase.getHits());
							
							L.s("articleBase.getContent():" + articleBase.getContent());
							// The HTML string is rendered directly as UTF-8 text/html with an
							// empty base and history URL.
							tv_content.loadDataWithBaseURL("", articleBase.getContent(), "text/html", "UTF-8", "");
						}else{
							news_title.setVisibility(View.GONE);
							tv_news_time.setVisibility(View.GONE);
							tv_news_hot.setVisibility(View.GONE);
							line.setVisibility(View.GONE);
							
							String source = articleBase.getSource();
							// Turns escaped ampersands back into plain ones, e.g. "a=1&amp;b=2"
							// becomes "a=1&b=2".
							source = source.replaceAll("&amp;", "&");
							// The unescaped value is stored back so that the log line and loadUrl
							// below both read it.
							articleBase.setSource(source);
							
							L.s("articleBase.getSource():" + articleBase.getSource());
							tv_content.loadUrl(articleBase.getSource());
						}
					} else {
						sendDefineMsg(getResources().getText(R.string.appinfo_ui_error));
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
        // Pages visited inside the WebView, such as links followed from a source URL, are unwound
        // one by one, and the activity finishes only when no history is left.
        if ((this.tv_content != null) && (this.tv_content.canGoBack()))
        	this.tv_content.goBack();
        else
        	finish();
    }

    @Override
    protected void onResume() {
        // The activity's pause and resume are passed on so the WebView pauses and resumes its own
        // processing along with the activity.
        if (this.tv_content != null)
        	this.tv_content.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (this.tv_content != null)
        	this.tv_content.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, and only if the view was found.
        if (this.tv_content != null)
        	this.tv_content.destroy();
        super.onDestroy();
    }
	 
}
