/*
 * Shows a single image ad from the IMAGE1 asset, sized from its container. It can add a tint
 * overlay while the image is pressed, plus ad and sponsor icons. attachTo sizes the image and
 * wires a TouchHandler that shows the overlay on press, hides it on release or cancel, and
 * forwards a click to the container. It then adds the image, overlay and icons in that order.
 * onAttachStateChanged records the container's size, and onCountdownEnd uses that size as the
 * reference when it rescales the container to a new width; destroy releases the touch handler.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.manager.SizeConfig;
import com.elderix.sdk.util.ImageLoader2;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdType;
import com.elderix.sdk.model.asset.AssetKey;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.ui.view.SizedImageView;
import com.elderix.sdk.ui.view.touch.TouchHandler;

public class SingleImageView extends AdBaseView {
  /**
   * Set in attachTo, replaced by the container's own params in onCountdownEnd, and read by
   * getLayoutWidth and getLayoutHeight.
   */
  private RelativeLayout.LayoutParams imageParams = null;

  private View overlayView = null;

  private TouchHandler touchHandler = null;

  /**
   * Container size captured on attach. Both stay 0 until then, and onCountdownEnd does nothing
   * while both are 0.
   */
  private int savedWidth = 0;
  private int savedHeight = 0;

  private SizedImageView sponsorView = null;

  public SingleImageView(
      Context context, AdType adType, AdModel adModel, AdViewEvents.Listener listener) {
    super(context, adType, adModel, listener);
  }

  @Override
  public void attachTo(final RelativeLayout container) {
    super.attachTo(container);

    this.container = container;

    // -1 is MATCH_PARENT, the fallback when no height can be derived. With a fixed container width
    // and a wrap or match height, the height follows the image's aspect ratio: width 720 and a
    // 1080x540 image give 540 * (720 / 1080) = 360.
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

    this.imageParams = new RelativeLayout.LayoutParams(cx, cy);

    ImageView imageView = new ImageView(this.context);
    imageView.setId(10001);

    imageView.setLayoutParams(imageParams);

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
            // A completed click is passed on to the container, so the container's own click
            // handling reports it.
            container.performClick();
          }
        });

    imageView.setOnTouchListener(this.touchHandler);
    imageView.setLayoutParams(imageParams);

    this.loadImage(AssetKey.IMAGE1, imageView);
    container.addView(imageView);

    // A touchEffect of -1 means no overlay. Otherwise the overlay shares imageParams, so it covers
    // exactly the image, and it starts hidden.
    if (this.touchEffect != -1) {
      this.overlayView = new View(this.context);
      this.overlayView.setLayoutParams(this.imageParams);
      this.overlayView.setBackgroundColor(this.touchEffect);
      this.overlayView.setVisibility(View.GONE);
      container.addView(this.overlayView);
    }

    // The icons are added after the image and overlay, so the RelativeLayout draws them on top.
    if (!this.hideAdIcon) {
      SizedImageView extraView = this.createAdIcon(false, 10001);
      if (extraView != null) container.addView(extraView);
    }

    if (!this.hideSponsorIcon) {
      this.sponsorView =
          this.createSponsorIcon(
              this.sizeConfig.getSize(SizeConfig.SizeKey.AD_SPONSOR_ICON_W),
              this.sizeConfig.getSize(SizeConfig.SizeKey.AD_SPONSOR_ICON_H),
              this.sizeConfig.getSize(SizeConfig.SizeKey.AD_SPONSOR_ICON_MG),
              false,
              10001,
              false,
              false);
      if (this.sponsorView != null) container.addView(this.sponsorView);
    }
  }

  @Override
  public int getLayoutWidth() {
    // Returns 0 before attachTo, and -1 (MATCH_PARENT) when attachTo could not derive a size.
    return this.imageParams != null ? this.imageParams.width : 0;
  }

  @Override
  public int getLayoutHeight() {
    return this.imageParams != null ? this.imageParams.height : 0;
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

  @Override
  public void onCountdownEnd(int endSize) {
    if (this.container != null && this.container.getLayoutParams() != null) {
      // Needs a non-negative target width and a size already recorded by onAttachStateChanged.
      if (endSize >= 0 && (this.savedWidth != 0 || this.savedHeight != 0)) {
        this.onCountdownTick(endSize);

        // Only a container with a fixed width, not MATCH_PARENT or WRAP_CONTENT, is resized.
        if (this.container.getLayoutParams().width > -1) {
          float rate = (float) endSize / (float) this.savedWidth;

          int w = endSize;
          int h = -1;
          // A wrap or match height is rebuilt from the image ratio: target 360 with a 1080x540
          // image gives 540 * (360 / 1080) = 180. A fixed height scales with the width: a saved
          // size of 720x400 and a target of 360 give floor(0.5 * 400) = 200. With no image, the
          // method returns before the sponsor and relayout steps.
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

          // imageParams now points at the container's params, so getLayoutWidth and
          // getLayoutHeight report the new size.
          this.imageParams = (RelativeLayout.LayoutParams) this.container.getLayoutParams();
          this.imageParams.width = w;
          this.imageParams.height = h;
        }

        this.updateSponsorVisibility(endSize);
        this.relayoutViews();
      }
    }
  }

  private void updateSponsorVisibility(int endSize) {
    // Hides the sponsor icon when the width is under half the base width. With a base of 720, a
    // width of 300 (0.42) hides it and a width of 360 (0.5) shows it.
    if (((float) endSize / (float) this.sizeConfig.getBaseWidth()) < 0.5f) {
      if (this.sponsorView != null) {
        this.sponsorView.setVisibility(View.GONE);
      }
    } else {
      if (this.sponsorView != null) {
        this.sponsorView.setVisibility(View.VISIBLE);
      }
    }
  }

  public static class SingleImageFactory implements AdViewEvents {
    @Override
    public AdBaseView create(
        Context context, AdType adType, AdModel adModel, Listener listener) {
      return new SingleImageView(context, adType, adModel, listener);
    }
  }

  @Override
  public void onAttachStateChanged(View v, boolean attached) {
    if (attached) {
      // Runs on every attach; the recorded size is the reference that onCountdownEnd scales from.
      this.savedWidth = this.container.getLayoutParams().width;
      this.savedHeight = this.container.getLayoutParams().height;
    }
  }
}
