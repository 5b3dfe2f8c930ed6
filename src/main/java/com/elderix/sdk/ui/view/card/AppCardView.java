/*
 * Builds a video ad variant whose bottom card is a tappable download button showing the app's name
 * and description, with its sizes looked up per ad type from SizeConfig. attachTo runs the
 * inherited attach step, then creates the button and its text and adds it with the inherited
 * video, header, footer, control, icon and top views to the container. It ends with setupViews and
 * finishLayout. Playback callbacks reset the card on start; at completion they either show the
 * replay option or refresh the buttons and close the view.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderix.sdk.manager.SizeConfig;
import com.elderix.sdk.util.ImageLoader2;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdType;
import com.elderix.sdk.model.asset.AssetKey;
import com.elderix.sdk.model.asset.TextAsset;

public class AppCardView extends VideoAdView {
  /**
   * Colour of the description text, parsed once from its hex string when the class loads.
   */
  protected static final int descriptionColor = Color.parseColor("#999999");

  /**
   * Created in attachTo; it holds the text container with the name and description views.
   */
  private RelativeLayout downloadButton = null;
  private LinearLayout textContainer = null;
  private TextView appNameView = null;

  private TextView descriptionView = null;

  public AppCardView(
      Context context, AdType adType, AdModel adModel, AdViewEvents.Listener listener) {
    super(context, adType, adModel, listener);
  }

  @Override
  protected int getBodyHeight() {
    // Picks the size key by ad type. Any type other than MULTIOFFER, VIEW or SPLASH gets a body
    // height of 0.
    int h = 0;
    switch (this.adType) {
      case MULTIOFFER:
        h = this.sizeConfig.getSize(SizeConfig.SizeKey.MO_VIDEO_APPCARD_BODY_HEIGHT);
        break;

      case VIEW:
        h = this.sizeConfig.getSize(SizeConfig.SizeKey.FLIP_VIDEO_APPCARD_BODY_HEIGHT);
        break;

      case SPLASH:
        h = this.sizeConfig.getSize(SizeConfig.SizeKey.SO_VIDEO_APPCARD_BODY_HEIGHT);
        break;

      default:
        h = 0;
    }

    return h;
  }

  @Override
  protected boolean isAppCard() {
    return true;
  }

  @Override
  protected RelativeLayout.LayoutParams createLayoutParams() {
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

    // Both side margins use the inherited horizontal margin, so the card fills the parent's height
    // but is inset equally on the left and right.
    params.leftMargin = params.rightMargin = getHorizontalMargin();

    return params;
  }

  /**
   * Unlike getBodyHeight, this has no zero case: every type other than MULTIOFFER and VIEW, SPLASH
   * included, uses the SO_ card height.
   */
  private int getCardHeight() {
    int h = 0;
    switch (this.adType) {
      case MULTIOFFER:
        h = this.sizeConfig.getSize(SizeConfig.SizeKey.MO_VIDEO_APPCARD_CARD_HEIGHT);
        break;

      case VIEW:
        h = this.sizeConfig.getSize(SizeConfig.SizeKey.FLIP_VIDEO_APPCARD_CARD_HEIGHT);
        break;

      default:
        h = this.sizeConfig.getSize(SizeConfig.SizeKey.SO_VIDEO_APPCARD_CARD_HEIGHT);
    }

    return h;
  }

  @Override
  protected boolean isCardVisible() {
    return true;
  }

  @Override
  public void attachTo(RelativeLayout rl) {
    super.attachTo(rl);

    // The button spans the card width and card height and is pinned to the bottom centre of the
    // container.
    RelativeLayout.LayoutParams downloadButtonParams =
        new RelativeLayout.LayoutParams(this.getCardWidth(), getCardHeight());
    downloadButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    downloadButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

    this.downloadButton = new RelativeLayout(context);
    this.downloadButton.setLayoutParams(downloadButtonParams);
    this.downloadButton.setBackgroundDrawable(
    		this.resourceLoader.getDrawable("splash_btn_download_nm.jpg"));
    this.downloadButton.setOnClickListener(this.clickListener);
    // Returning true for every event consumes the touches, so the view's own click handling never
    // runs; that is why ACTION_UP calls clickListener itself after restoring the normal drawable.
    // Down switches to the _at drawable, up and cancel restore _nm, and a cancel does not click.
    this.downloadButton.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            ((RelativeLayout) v).setBackgroundDrawable(
            		resourceLoader.getDrawable("splash_btn_download_at.jpg"));
            break;
          case MotionEvent.ACTION_UP:
            ((RelativeLayout) v).setBackgroundDrawable(
            		resourceLoader.getDrawable("splash_btn_download_nm.jpg"));
            clickListener.onClick(v);
            break;
          case MotionEvent.ACTION_CANCEL:
            ((RelativeLayout) v).setBackgroundDrawable(
            		resourceLoader.getDrawable("splash_btn_download_nm.jpg"));
            break;
        }
        return true;
      }
    });

    RelativeLayout.LayoutParams textContainerParams =
        new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // The text block is centred vertically in the button and offset from its left edge by the
    // app-name margin.
    textContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
    textContainerParams.leftMargin =
        this.sizeConfig.getSize(SizeConfig.SizeKey.SPLASH_APPCARD_APPNAME_LEFT_MARGIN);

    this.textContainer = new LinearLayout(this.context);
    this.textContainer.setOrientation(LinearLayout.VERTICAL);
    this.textContainer.setLayoutParams(textContainerParams);

    // The name view has a fixed width from SPLASH_APPCARD_TEXT_AREA_WIDTH, so a long name is cut
    // to one line with an ellipsis instead of widening the card.
    RelativeLayout.LayoutParams nameParams =
        new RelativeLayout.LayoutParams(
            this.sizeConfig.getSize(SizeConfig.SizeKey.SPLASH_APPCARD_TEXT_AREA_WIDTH),
            RelativeLayout.LayoutParams.WRAP_CONTENT);
    nameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    nameParams.leftMargin = this.sizeConfig.getSize(SizeConfig.SizeKey.SPLASH_APPCARD_APPNAME_LEFT_MARGIN);

    this.appNameView = new TextView(this.context);
    this.appNameView.setId(101);
    this.appNameView.setSingleLine(true);
    this.appNameView.setEllipsize(TextUtils.TruncateAt.END);
    this.appNameView.setTextColor(Color.BLACK);
    this.appNameView.setTextSize(
        TypedValue.COMPLEX_UNIT_PX,
        this.sizeConfig.getSize(SizeConfig.SizeKey.SPLASH_APPCARD_APPNAME_TEXT_SIZE));
    this.appNameView.setLayoutParams(nameParams);
    // Expects the model to hold TextAssets under APP_NAME here and APP_DESCRIPTION below; both are
    // cast and read directly.
    TextAsset appNameAsset = (TextAsset) this.adModel.getAsset(AssetKey.APP_NAME);
    this.appNameView.setText(appNameAsset.getText());

    this.descriptionView = new TextView(this.context);
    // The description is limited to two lines and ellipsized at the end.
    this.descriptionView.setMaxLines(2);
    this.descriptionView.setEllipsize(TextUtils.TruncateAt.END);
    this.descriptionView.setTextColor(AppCardView.descriptionColor);
    this.descriptionView.setTextSize(
        TypedValue.COMPLEX_UNIT_PX,
        this.sizeConfig.getSize(SizeConfig.SizeKey.SPLASH_APPCARD_APPDESC_TEXT_SIZE));
    TextAsset appDescAsset = (TextAsset) this.adModel.getAsset(AssetKey.APP_DESCRIPTION);
    this.descriptionView.setText(appDescAsset.getText());

    this.textContainer.addView(this.appNameView);
    this.textContainer.addView(this.descriptionView);
    this.downloadButton.addView(textContainer);

    // topView is created after the card so it can be passed to addViews with the other views.
    this.topView = this.createTopView();

    // The views are passed in a fixed order, video first and topView last. setupViews and
    // finishLayout run only after all of them are in the container.
    ImageLoader2.addViews(rl,
        new View[] {this.videoView,
            this.downloadButton,
            this.headerView,
            this.footerView,
            this.controlView,
            this.iconView,
            this.topView});

    this.setupViews(rl);

    this.finishLayout();
  }

  @Override
  protected void onStart() {
    super.onStart();

    // On every start the card is reset before the buttons are refreshed.
    this.resetCard();
    this.refreshButtons();
  }

  @Override
  protected void onComplete() {
    super.onComplete();
    // Progress updates stop before the choice is made. With replay enabled the view stays open;
    // otherwise the buttons are refreshed and the view closes.
    this.stopProgress();

    if (this.replayEnabled) {
      this.showReplay();
    } else {
      this.refreshButtons();
      this.close();
    }
  }

  /**
   * Implements AdViewEvents so a caller can create an AppCardView from the same four arguments
   * without naming the class.
   */
  public static class AppCardFactory implements AdViewEvents {
    @Override
    public AdBaseView create(
        Context context, AdType adType, AdModel adModel, Listener listener) {
      return new AppCardView(context, adType, adModel, listener);
    }
  }
}
