/*
 * Shows the ad as a web page on a white background, with a skip button in the top-right corner
 * that calls goBack. A link click made after the page has loaded opens its URL through
 * TriggerResponse.openUrl and is reported to clickListener. After the page has loaded,
 * onPageFinished and attach each start a handler loop that calls onProgress(0) on every dismiss
 * view every 100 ms. The loop starts only if dismissing is enabled and the list is not empty;
 * detach stops it and calls onStop on each dismiss view.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.tracking.AdEventType;
import com.elderix.sdk.manager.SizeConfig;
import com.elderix.sdk.util.ImageLoader2;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdType;
import com.elderix.sdk.model.actions.ActionModel;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.triggerresponse.handlers.RedirectHandler;

import java.util.ArrayList;

public class WebPageView extends WebAdView {
  private SizeConfig sizeProvider = null;

  public WebPageView(Context context, AdType adType, AdModel adModel, AdViewEvents.Listener listener) {
    super(context, adType, adModel, listener);

    this.sizeProvider = SizeConfig.getInstance(this.context);
    // Starts empty; polling starts only while this list has entries.
    this.dismissViews = new ArrayList<AdPlayerView>();
  }

  @Override
  public void attachTo(RelativeLayout rl) {
    super.attachTo(rl);

    rl.setBackgroundColor(Color.WHITE);

    // The pending action is resolved only when a resolver exists, but handleAction for WEBVIEW
    // runs either way.
    if (this.actionResolver != null) {
      this.pendingAction = this.actionResolver.resolve(ActionModel.WEBVIEW);
    }
    this.handleAction(ActionModel.WEBVIEW);

    // The skip button is sized from the G_SKIP keys, pinned top-right, and added last so it draws
    // above the earlier children.
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(sizeProvider.getSize(SizeConfig.SizeKey.G_SKIP_WIDTH),
            sizeProvider.getSize(SizeConfig.SizeKey.G_SKIP_HEIGHT));
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

    ImageButton buttonSkip = new ImageButton(this.context);
    buttonSkip.setScaleType(ImageView.ScaleType.FIT_XY);
    buttonSkip.setLayoutParams(params);
    buttonSkip.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        goBack();
      }
    });

    buttonSkip.setBackgroundDrawable(this.resourceLoader.getDrawable("btn_skip_nm.png"));
    buttonSkip.setOnTouchListener(ImageLoader2.createPressListener(
        this.resourceLoader.getDrawable("btn_skip_at.png"),
        this.resourceLoader.getDrawable("btn_skip_nm.png")));
    rl.addView(buttonSkip);
  }

  @Override
  protected boolean handleUrlClick(WebView view, String url) {
    boolean result = false;

    // Any pending delayedRunnable is cancelled on every link click, even before the page has
    // loaded.
    this.handler.removeCallbacks(this.delayedRunnable);

    if (this.pageLoaded) {
      // The "*" click trigger response decides redirection only when it is a RedirectHandler;
      // otherwise openUrl is given false.
      TriggerResponse tr = this.adModel.getTriggerResponse("*", AdEventType.CLICK);
      AdManager2 adManager = AdManager2.getInstance(this.context);
      if (tr != null && tr instanceof RedirectHandler) {
        TriggerResponse.openUrl(tr.shouldRedirect(), this.context, adManager.getConfig(), url, null);
      } else {
        TriggerResponse.openUrl(false, this.context, adManager.getConfig(), url, null);
      }
      clickListener.onClick(view);
      // True means this view handled the click; before the page has loaded, the method returns
      // false and does nothing else.
      result = true;
    }

    return result;
  }

  @Override
  protected void onPageFinished() {
    startPolling();
  }

  /**
   * Called from both onPageFinished and attach, so the loop starts whether the page finishes
   * before or after attach. removeCallbacks runs first so a second call does not start a second
   * loop.
   */
  private void startPolling() {
    if (this.pageLoaded && this.dismissEnabled) {
      if (this.handler != null && this.dismissViews.size() > 0) {
        this.handler.removeCallbacks(pollRunnable);
        this.handler.post(pollRunnable);
      }
    }
  }

  protected Runnable pollRunnable = new Runnable() {
    @Override
    public void run() {
      // Each tick reports progress 0 to every dismiss view and re-posts itself after 100 ms until
      // detach removes it.
      for (AdPlayerView skipBaseView : dismissViews) {
        skipBaseView.onProgress(0);
      }
      if (handler != null) handler.postDelayed(pollRunnable, 100);
    }
  };

  @Override
  public boolean attach() {
    if (!super.attach()) return false;

    startPolling();

    return true;
  }

  @Override
  public boolean detach() {
    if (!super.detach()) return false;

    // Dismiss views get onStop only when a handler exists.
    if (this.handler != null) {
      this.handler.removeCallbacks(pollRunnable);
      for (AdPlayerView skipBaseView : dismissViews) {
        skipBaseView.onStop();
      }
    }

    return true;
  }

  public static class WebPageFactory implements AdViewEvents {
    @Override
    public AdBaseView create(
        Context context, AdType adType, AdModel adModel, Listener listener) {
      return new WebPageView(context, adType, adModel, listener);
    }
  }
}
