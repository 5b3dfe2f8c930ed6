/*
 * Cycles up to three image assets in one spot, cross-fading from one to the next on a timer. Like
 * the single-image ad, it has a press overlay, click forwarding, icons and countdown resizing.
 * attachTo stacks an ImageView for each present image under shared layout params and hides all but
 * the first. attach resets the timer and starts a handler loop that calls updateTimer every 100
 * ms; updateTimer advances currentIndex and calls crossfade once the display time has passed, and
 * detach removes the loop. Display and transition times default to 3000 and 500 ms, and the
 * model's config can override them.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.elderix.sdk.manager.SizeConfig;
import com.elderix.sdk.util.ImageLoader2;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdType;
import com.elderix.sdk.model.asset.AssetKey;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.config.ConfigKey;
import com.elderix.sdk.ui.view.touch.TouchHandler;

import java.util.ArrayList;

public class SlideshowView extends AdBaseView {
  /**
   * Checked in this order. Missing assets are skipped, so imageViews has no gaps; if IMAGE2 is
   * absent, index 1 holds IMAGE3.
   */
  private static final AssetKey[] imageKeys = {AssetKey.IMAGE1, AssetKey.IMAGE2, AssetKey.IMAGE3};

  /**
   * Index into imageViews of the image on show; -1 until attachTo finds at least one image.
   */
  protected int currentIndex = -1;
  /**
   * Wall-clock time of the last tick, or -1 before the first tick after an attach.
   */
  protected long lastTickTime = -1;
  /**
   * Milliseconds counted towards the current image. The value is negative while a transition runs.
   */
  protected long elapsedTime = 0;
  protected long displayDuration = 3000;
  protected long transitionDuration = 500;
  protected View placeholderView = null;
  protected ArrayList<View> imageViews = null;

  private TouchHandler touchHandler = null;

  private View overlayView = null;

  private int savedWidth = 0;
  private int savedHeight = 0;

  public SlideshowView(
      Context context, AdType adType, AdModel adModel, AdViewEvents.Listener listener) {
    super(context, adType, adModel, listener);

    // When config values are present, they replace the defaults before attachTo or attach use
    // them.
    if (this.adModel.hasConfig(ConfigKey.TRANSITION_TIME))
      transitionDuration = (long) this.adModel.getConfig(ConfigKey.TRANSITION_TIME);
    if (this.adModel.hasConfig(ConfigKey.DISPLAY_TIME))
      displayDuration = (long) this.adModel.getConfig(ConfigKey.DISPLAY_TIME);
  }

  @Override
  public void attachTo(final RelativeLayout container) {
    super.attachTo(container);

    this.container = container;

    // Same sizing as the single-image ad, using IMAGE1's ratio for every image: a fixed container
    // width with a wrap or match height gives a derived height, and otherwise both stay -1
    // (MATCH_PARENT).
    int cx = -1;
    int cy = -1;
    if (container.getLayoutParams() != null
        && container.getLayoutParams().width > 0
        && container.getLayoutParams().height < 0) {
      ImageAsset image = (ImageAsset) adModel.getAsset(AssetKey.IMAGE1);
      if (image != null && image.getWidth() > 0) {
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        cx = container.getLayoutParams().width;
        cy = (int) (imageHeight * ((float) cx / (float) imageWidth));
      }
    }

    // One params object is shared by every image and by the overlay, so they all occupy the same
    // rectangle.
    final RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(cx, cy);

    final int clickRange = this.sizeConfig.getSize(SizeConfig.SizeKey.CLICK_RANGE);
    this.touchHandler =
        new TouchHandler(clickRange, new TouchHandler.TouchListener() {
          @Override
          public void onDown(View view) {
            showOverlay();
          }

          @Override
          public void onUp(View view) {
            hideOverlay();
          }

          @Override
          public void onMove(View view) {}

          @Override
          public void onCancel(View view) {
            hideOverlay();
          }

          @Override
          public void onClick(View view) {
            container.performClick();
          }
        });

    imageViews = new ArrayList<View>();

    for (AssetKey imageKey : imageKeys) {
      if (adModel.hasAsset(imageKey)) {
        ImageView imageView = new ImageView(this.context);
        imageView.setScaleType(ImageView.ScaleType.FIT_START);
        imageView.setLayoutParams(imageParams);
        imageView.setId(10001);

        // Each image starts transparent and invisible. Only the first is revealed below, and
        // crossfade reveals the others.
        ViewHelper.setAlpha(imageView, 0);
        imageView.setVisibility(View.INVISIBLE);

        this.loadImage(imageKey, imageView);

        imageView.setOnTouchListener(this.touchHandler);

        imageViews.add(imageView);
        container.addView(imageView);
      }
    }

    if (this.touchEffect != -1) {
      this.overlayView = new View(this.context);
      this.overlayView.setLayoutParams(imageParams);
      this.overlayView.setBackgroundColor(this.touchEffect);
      this.overlayView.setVisibility(View.GONE);
      container.addView(this.overlayView);
    }

    if (!this.hideAdIcon) {
      this.extraView = this.createAdIcon(false, 10001);
      if (this.extraView != null) container.addView(this.extraView);
    }

    if (!this.hideSponsorIcon) {
      this.adIconView =
          this.createSponsorIcon(
              this.sizeConfig.getSize(SizeConfig.SizeKey.AD_SPONSOR_ICON_W),
              this.sizeConfig.getSize(SizeConfig.SizeKey.AD_SPONSOR_ICON_H),
              this.sizeConfig.getSize(SizeConfig.SizeKey.AD_SPONSOR_ICON_MG),
              false,
              10001,
              false,
              false);
      if (this.adIconView != null) container.addView(this.adIconView);
    }

    // The container uses the same TouchHandler, so touches outside the images also drive the
    // overlay and click forwarding.
    container.setOnTouchListener(this.touchHandler);

    // With lastTickTime cleared, the next updateTimer call only records the time.
    this.lastTickTime = -1;
    if (imageViews.size() > 0) {
      this.currentIndex = 0;
      View v = imageViews.get(currentIndex);
      v.setVisibility(View.VISIBLE);
      ViewHelper.setAlpha(v, 1);
    }

    // If cx stayed -1, the ratio is negative, so the sponsor icon starts hidden until
    // onCountdownEnd updates it.
    this.updateSponsorVisibility(cx);
  }

  private void showOverlay() {
    ImageLoader2.setVisibility(View.VISIBLE, new View[] {this.overlayView});
  }

  private void hideOverlay() {
    ImageLoader2.setVisibility(View.GONE, new View[] {this.overlayView});
  }

  @Override
  public void destroy() {
    super.destroy();

    if (this.touchHandler != null) {
      this.touchHandler.release();
      this.touchHandler = null;
    }
  }

  /**
   * Runs two animations at once over transitionDuration. The outgoing image fades to alpha 0 and
   * is made invisible when its fade ends; the incoming image is made visible as its fade to alpha
   * 1 starts.
   */
  private void crossfade(int fromPos, int toPos) {
    final View fromView = imageViews.get(fromPos);
    final View toView = imageViews.get(toPos);

    ViewPropertyAnimator.animate(fromView)
        .alpha(0)
        .setDuration(this.transitionDuration)
        .setListener(
            new Animator.AnimatorListener() {
              @Override
              public void onAnimationStart(Animator animation) {}

              @Override
              public void onAnimationEnd(Animator animation) {
                fromView.setVisibility(View.INVISIBLE);
              }

              @Override
              public void onAnimationCancel(Animator animation) {}

              @Override
              public void onAnimationRepeat(Animator animation) {}
            })
        .start();

    ViewPropertyAnimator.animate(toView)
        .alpha(1)
        .setDuration(this.transitionDuration)
        .setListener(
            new Animator.AnimatorListener() {
              @Override
              public void onAnimationStart(Animator animation) {
                toView.setVisibility(View.VISIBLE);
              }

              @Override
              public void onAnimationEnd(Animator animation) {}

              @Override
              public void onAnimationCancel(Animator animation) {}

              @Override
              public void onAnimationRepeat(Animator animation) {}
            })
        .start();
  }

  // Accumulates elapsed time and moves to the next image once the display time has passed;
  // the elapsed time restarts negative so the transition is not counted as display time.
  protected boolean updateTimer(long now) {
    // The first tick after an attach only stores the time, so the gap while detached is not
    // counted.
    if (lastTickTime == -1) {
      lastTickTime = now;
    } else {
      elapsedTime += now - lastTickTime;
      lastTickTime = now;

      // With the defaults, a switch happens on the first tick past 3000 ms. Elapsed time then
      // restarts at -500, so the next switch comes about 3500 ms later: 500 for the fade and 3000
      // of display. Ticks are 100 ms apart, so a switch can lag by up to one tick, and the modulo
      // wraps the last image back to index 0.
      if (elapsedTime > displayDuration && imageViews.size() > 0) {
        int prevIndex = this.currentIndex;
        this.currentIndex = (this.currentIndex + 1) % imageViews.size();
        crossfade(prevIndex, this.currentIndex);
        elapsedTime = -transitionDuration;
      }
    }

    // Always true, so the tick loop keeps rescheduling until detach removes it.
    return true;
  }

  @Override
  public boolean attach() {
    if (!super.attach()) return false;

    // elapsedTime is zeroed, so after a reattach the current image gets its full display time.
    // currentIndex is kept, so the slideshow resumes on the same image.
    lastTickTime = -1;
    elapsedTime = 0;

    if (updateTimer(System.currentTimeMillis())) {
      if (this.handler != null) {
        // Pending ticks are removed first so that a repeated attach does not run two loops.
        this.handler.removeCallbacks(tickRunnable);
        this.handler.postDelayed(tickRunnable, 100);
      }
    }

    return true;
  }

  @Override
  public boolean detach() {
    if (!super.detach()) return false;

    if (this.handler != null) {
      this.handler.removeCallbacks(tickRunnable);
    }

    return true;
  }

  /**
   * Re-posts itself every 100 ms while a handler exists; only the removeCallbacks in attach or
   * detach stops it.
   */
  private Runnable tickRunnable =
      new Runnable() {
        @Override
        public void run() {
          if (updateTimer(System.currentTimeMillis())) {
            if (handler != null) {
              handler.postDelayed(tickRunnable, 100);
            }
          }
        }
      };

  @Override
  public int getLayoutWidth() {
    // All images share one params object, so the first image stands for all of them. Returns 0
    // before attachTo or when no image asset exists.
    if (imageViews != null
        && imageViews.size() > 0
        && imageViews.get(0).getLayoutParams() != null) {
      return imageViews.get(0).getLayoutParams().width;
    }

    return 0;
  }

  @Override
  public int getLayoutHeight() {
    if (imageViews != null
        && imageViews.size() > 0
        && imageViews.get(0).getLayoutParams() != null) {
      return imageViews.get(0).getLayoutParams().height;
    }

    return 0;
  }

  @Override
  public void onCountdownEnd(int endSize) {
    if (this.container != null && this.container.getLayoutParams() != null) {
      // Same rescaling rules as the single-image ad: a wrap or match height comes from IMAGE1's
      // ratio, and a fixed height scales with the width, so a saved 720x400 at target 360 gives
      // 200.
      if (endSize >= 0 && (this.savedWidth != 0 || this.savedHeight != 0)) {
        this.onCountdownTick(endSize);

        if (this.container.getLayoutParams().width > -1) {
          float rate = (float) endSize / (float) this.savedWidth;

          int w = endSize;
          int h = -1;
          if (this.savedHeight < 0) {
            ImageAsset image = (ImageAsset) adModel.getAsset(AssetKey.IMAGE1);
            if (image == null) return;

            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();

            float fRate = (float) endSize / (float) imageWidth;

            h = (int) (imageHeight * fRate);
          } else {
            h = (int) Math.floor(rate * (float) this.savedHeight);
          }

          // Only the container's params change here. The images keep the shared params from
          // attachTo, so getLayoutWidth and getLayoutHeight still return the attach-time values.
          RelativeLayout.LayoutParams params =
              (RelativeLayout.LayoutParams) this.container.getLayoutParams();
          params.width = w;
          params.height = h;
        }

        this.updateSponsorVisibility(endSize);
        this.relayoutViews();
      }
    }
  }

  private void updateSponsorVisibility(int endSize) {
    // The sponsor icon is held in adIconView. It is hidden below half the base width and shown at
    // or above it; with a base of 720, 300 hides it and 360 shows it.
    if (((float) endSize / (float) this.sizeConfig.getBaseWidth()) < 0.5f) {
      if (this.adIconView != null) {
        this.adIconView.setVisibility(View.GONE);
      }
    } else {
      if (this.adIconView != null) {
        this.adIconView.setVisibility(View.VISIBLE);
      }
    }
  }

  public static class SlideshowFactory implements AdViewEvents {
    @Override
    public AdBaseView create(
        Context context, AdType adType, AdModel adModel, Listener listener) {
      return new SlideshowView(context, adType, adModel, listener);
    }
  }

  @Override
  public void onAttachStateChanged(View v, boolean attached) {
    if (attached) {
      // Saved on every attach and used by onCountdownEnd as the original size. Both stay 0 until
      // then, and onCountdownEnd does nothing while they are 0.
      this.savedWidth = this.container.getLayoutParams().width;
      this.savedHeight = this.container.getLayoutParams().height;
    }
  }
}
