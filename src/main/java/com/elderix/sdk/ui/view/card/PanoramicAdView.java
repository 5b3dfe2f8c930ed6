/*
 * Shows a panoramic ad either inline as a card or full-screen, when its context is the
 * interstitial or splash ad activity; the constructor makes that choice once and stores it in
 * inAdActivity. The flag changes the sizing, which controls exist (a skip button only full-screen,
 * an indicator only inline) and how the cover file is named. A grey placeholder showing a cached
 * JPEG cover sits over the PanoramicView until the panoramic view asks to redraw, and the first
 * captured frame is saved as that cover on a background thread. attach starts controls and
 * sensors, detach undoes that, and onConfigChanged turns the next detach into a no-op.
 */
package com.elderix.sdk.ui.view.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.frequency.CapFilter;
import com.elderix.sdk.cache.frequency.ClassAnchor;
import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.manager.SizeConfig;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdType;
import com.elderix.sdk.model.asset.AssetKey;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.ui.view.panoramic.PanoramicView;
import com.elderix.sdk.ui.view.panoramic.TransitionView;
import com.elderix.sdk.util.DeviceInfoProvider;
import com.elderix.sdk.util.DeviceUtils2;
import com.elderix.sdk.util.ImageLoader2;
import com.elderix.sdk.util.Logger;
import com.torrobex.sdk.ActivityType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PanoramicAdView extends AdCard {
    /**
     * An invisible view with id 10001, sized like the panorama. The action button, ad icon and
     * sponsor icon align to it.
     */
    private View backgroundView = null;
    /**
     * Covers the panoramic view with the cached cover until onRedrawRequested hides it; a real
     * detach makes it visible again.
     */
    private ImageView placeholderView = null;
    protected ImageButton skipButton = null;
    protected ImageButton actionButton = null;
    /**
     * Only created inline; it stays null in the full-screen form.
     */
    private TransitionView pageIndicator = null;
    private PanoramicView panoramicView = null;
    private PanoramicView.PanoramicViewListener panoramicListener = null;

    private String imagePath = null;
    private String imageKey = null;
    /**
     * The key handed to ImageLoader2 along with the cover path: the model id, an underscore and
     * the cover file name.
     */
    private String cacheKey = null;
    /**
     * Whether the cover file existed at the last check. It is set in initImagePaths and again
     * after a captured frame is written.
     */
    private boolean imageCached = false;

    /**
     * True only when the context is itself the interstitial or splash ad activity.
     */
    private boolean inAdActivity = false;
    private boolean isPortrait = false;
    /**
     * Set by onConfigChanged and cleared by the next detach call, which it turns into a no-op.
     */
    private boolean orientationChanging = false;


    public PanoramicAdView(Context context, AdType type, AdModel adModel, AdViewEvents.Listener listener) {
        super(context, type, adModel, listener);

        // Each activity class is loaded through ClassAnchor's class loader. If loading fails, the
        // error is logged and inAdActivity stays false; otherwise the flag is set when the
        // context's runtime class name equals that activity's name.
        if (DeviceUtils2.hasActivity(context,
                "com.torrobex.sdk.InterstitialAdActivity")) {
            try {
                ClassAnchor.class
                        .getClassLoader()
                        .loadClass(
                                "com.torrobex.sdk.InterstitialAdActivity");

                inAdActivity = context instanceof android.app.Activity
                        && ((Activity) context)
                        .getClass()
                        .getName()
                        .equals(
                                "com.torrobex.sdk.InterstitialAdActivity");
            } catch (ClassNotFoundException e) {
                Logger.log(e);
            }
        }

        // The splash activity is only checked when the context did not match the interstitial one.
        if (!inAdActivity
                && DeviceUtils2.hasActivity(context,
                "com.torrobex.sdk.SplashAdActivity")) {
            try {
                ClassAnchor.class
                        .getClassLoader()
                        .loadClass(
                                "com.torrobex.sdk.SplashAdActivity");

                inAdActivity = context instanceof android.app.Activity
                        && ((Activity) context).getClass().getName()
                        .equals("com.torrobex.sdk.SplashAdActivity");
            } catch (ClassNotFoundException e) {
                Logger.log(e);
            }
        }

        isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // This must come after the activity checks, because the cover file name depends on the
        // final inAdActivity value.
        initImagePaths();
    }

    /**
     * Inline, the panorama is cardWidth by bodyHeight, centred, with a top margin of one border.
     * Full-screen, it takes the SizeConfig portrait or landscape size with no rules. Each call
     * returns a new object, so the rules and margin that relayoutViews adds stay on its own copy.
     */
    protected RelativeLayout.LayoutParams createPanoramicLayoutParams() {
        RelativeLayout.LayoutParams pLayout = new RelativeLayout.LayoutParams(cardWidth, bodyHeight);

        if (!inAdActivity) {
            pLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
            pLayout.topMargin = borderSize;
        } else {
            if (isPortrait) {
                pLayout.width = sizeConfig.getPortraitWidth();
                pLayout.height = sizeConfig.getPortraitHeight();
            } else {
                pLayout.width = sizeConfig.getLandscapeWidth();
                pLayout.height = sizeConfig.getLandscapeHeight();
            }
        }

        return pLayout;
    }

    private void loadCachedImage(ImageView img) {
        // When the file was missing at the last check nothing loads, and the placeholder stays
        // plain grey.
        if (imageCached) {
            ImageLoader2.loadImage(context, handler, imagePath, img, cacheKey, false);
        }
    }

    private void initImagePaths() {
        // The storage directory is joined to the cover file name with no separator added.
        imageKey = CapFilter.buildCoverFileName(adModel, inAdActivity);
        cacheKey = adModel.getId() + "_" + imageKey;
        imagePath = DeviceInfoProvider.getInstance(context).getStorageDir() + imageKey;
        imageCached = new File(imagePath).exists();
    }

    @Override
    public void attachTo(android.widget.RelativeLayout layout) {
        super.attachTo(layout);

        // The views are built on every attachTo, right after the base attachTo call.
        onLayoutReady(layout);
    }

    @Override
    protected void onLayoutReady(RelativeLayout layout) {
        // This sets cardWidth and bodyHeight first, because every createPanoramicLayoutParams call
        // below reads them.
        getDefaultHeight();
        backgroundView = new View(context);
        backgroundView.setId(10001);
        backgroundView.setLayoutParams(createPanoramicLayoutParams());

        placeholderView = new ImageView(context);
        placeholderView.setBackgroundColor(Color.GRAY);
        placeholderView.setScaleType(ScaleType.FIT_XY);
        placeholderView.setLayoutParams(createPanoramicLayoutParams());
        placeholderView.setOnClickListener(null);
        loadCachedImage(placeholderView);

        // The panoramic view takes its pixel size from the same params it is laid out with, and
        // syncLayout runs only after those params are set.
        RelativeLayout.LayoutParams pLayout = createPanoramicLayoutParams();
        panoramicView = new PanoramicView(context,
                handler,
                adModel,
                pLayout.width,
                pLayout.height,
                0.35f,
                sizeConfig,
                inAdActivity,
                true,
                imageCached,
                inAdActivity);

        panoramicView.setLayoutParams(pLayout);
        panoramicView.syncLayout();

        panoramicListener = new PanoramicView.PanoramicViewListener() {
            @Override
            public void onRedrawRequested() {
                // The first redraw request while attached hides the placeholder to reveal the live
                // panorama.
                if (shouldHandleTap()) {
                    placeholderView.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldHandleTap() {
                return attached && placeholderView.getVisibility() == View.VISIBLE;
            }

            // Despite its name, this opens the full-screen ad activity for this model and returns
            // false on every path. The splash activity is used when DeviceUtils2.hasActivity
            // reports it, otherwise the interstitial one; if the chosen class does not load,
            // nothing starts.
            @Override
            public boolean isAutoRotateEnabled() {
                Class<?> cls = null;

                if (DeviceUtils2.hasActivity(context, "com.torrobex.sdk.SplashAdActivity")) {
                    try {
                        cls = ClassAnchor.class.getClassLoader().loadClass("com.torrobex.sdk.SplashAdActivity");
                    } catch (ClassNotFoundException e) {
                    }
                } else if (DeviceUtils2.hasActivity(context, "com.torrobex.sdk.InterstitialAdActivity")) {
                    try {
                        cls = ClassAnchor.class.getClassLoader().loadClass("com.torrobex.sdk.InterstitialAdActivity");
                    } catch (ClassNotFoundException e) {
                        Logger.log(e);
                    }
                }

                if (cls != null) {
                    Intent iAdActivity = new Intent();
                    iAdActivity.setClass(context, cls);
                    // Starting an activity from a context that is not an Activity needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (!(context instanceof Activity)) {
                        iAdActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putInt("ACTIVITY_TYPE", ActivityType.SINGLE_OFFER.ordinal());
                    bundle.putString("PROFILE", adModel.toString());
                    // As written, PLACEMENT carries impressionId and TOKEN carries placement, so
                    // any change here has to match what reads these extras.
                    bundle.putString("PLACEMENT", impressionId);
                    bundle.putString("TOKEN", placement);
                    bundle.putInt("IS_AUTO_CLOSE_WHEN_ENGAGED", 0);
                    bundle.putString("PLACEMENT_GROUP", label);
                    bundle.putString("IS_PANORAMIC", "Y");

                    // The renderer is registered under placement before the activity is started.
                    AdManager2.getInstance(context).register(placement, adRenderer);
                    iAdActivity.putExtras(bundle);
                    context.startActivity(iAdActivity);
                }
                return false;
            }

            // Stores the captured frame as the cached cover image, then recycles it
            @Override
            public void onBitmapCaptured(final Bitmap bitmap) {
                // The file is written on a new thread; the placeholder update is posted back
                // through handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileOutputStream fos = null;

                        try {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                File file = new File(imagePath);

                                // Only the first capture is written; an existing cover file is
                                // never overwritten.
                                if (!file.exists()) {
                                    fos = new FileOutputStream(file);
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    fos.flush();

                                    imageCached = new File(imagePath).exists();
                                    // Once the file exists, the panoramic view is told to skip
                                    // further captures.
                                    panoramicView.setSkipCapture(imageCached);

                                    if (handler != null) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // Failures while loading the cover are swallowed, so
                                                    // the placeholder stays as it was.
                                                    loadCachedImage(placeholderView);
                                                } catch (Exception e) {
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            Logger.log(e);
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    Logger.log(e);
                                }
                            }

                            // The bitmap is recycled in every case, including a failed write or a
                            // file that already existed, so the caller must not use it after this
                            // call.
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        }
                    }
                }).start();
            }
        };

        panoramicView.setListener(panoramicListener);

        // Inline only: a SizeConfig-sized indicator is centred over the card and runs for 1600 ms
        // with a 300 ms fade. When it finishes, it shows the controls and starts the sensors if
        // the card is still attached.
        if (!inAdActivity) {
            int width = sizeConfig.getSize(SizeConfig.SizeKey.PANORAMIC_INDICATOR_WIDTH);
            int height = sizeConfig.getSize(SizeConfig.SizeKey.PANORAMIC_INDICATOR_HEIGHT);

            RelativeLayout.LayoutParams tLayout = new RelativeLayout.LayoutParams(width, height);
            tLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

            pageIndicator = new TransitionView(context, width, height, 1600L);
            pageIndicator.setLayoutParams(tLayout);
            pageIndicator.setBackgroundColor(Color.TRANSPARENT);
            pageIndicator.setTextSize(sizeConfig.getSize(SizeConfig.SizeKey.PANORAMIC_INDICATOR_TEXT_SIZE));
            pageIndicator.setTextStroke(sizeConfig.getSize(SizeConfig.SizeKey.PANORAMIC_INDICATOR_TEXT_STROKE_WIDTH));
            pageIndicator.setRingStroke(sizeConfig.getSize(SizeConfig.SizeKey.PANORAMIC_INDICATOR_CIRCLE_STROKE_WIDTH));
            pageIndicator.setShadowRadius(sizeConfig.getSize(SizeConfig.SizeKey.PANORAMIC_INDICATOR_SHADOW_SIZE));
            pageIndicator.setFadeDuration(300L);
            pageIndicator.setListener(new TransitionView.FinishListener() {
                @Override
                public void onFinished() {
                    if (attached) {
                        showControls();
                        panoramicView.startSensors();
                    }
                }
            });
        }

        skipButton = createSkipButton();
        actionButton = createActionButton();

        // Add order is drawing order: the placeholder goes above the panorama, and the indicator
        // and buttons go on top.
        layout.addView(backgroundView);
        layout.addView(panoramicView);
        layout.addView(placeholderView);

        if (pageIndicator != null) {
            layout.addView(pageIndicator);
        }

        if (skipButton != null) {
            layout.addView(skipButton);
        }

        if (actionButton != null) {
            actionButton.setOnClickListener(clickListener);
            layout.addView(actionButton);
        }

        // Shadows are only drawn around the inline card.
        if (!inAdActivity) {
            addShadows((ViewGroup) layout);
        }

        if (!hideAdIcon) {
            extraView = createAdIcon(false, 10001);

            if (extraView != null) {
                layout.addView(extraView);
            }
        }

        if (!hideSponsorIcon) {
            adIconView = createSponsorIcon(
                    sizeConfig.getSize(SizeConfig.SizeKey.AD_SPONSOR_ICON_W),
                    sizeConfig.getSize(SizeConfig.SizeKey.AD_SPONSOR_ICON_H),
                    sizeConfig.getSize(SizeConfig.SizeKey.AD_SPONSOR_ICON_MG),
                    false,
                    10001,
                    false, false);

            if (adIconView != null) {
                layout.addView(adIconView);
            }
        }

        updateSponsorIcon(cardWidth);
        // Controls start hidden; showControls reveals them after the indicator finishes or after
        // the delayed start in attach.
        hideControls();
    }

    /**
     * Only buttons that are currently GONE are made visible and faded to full alpha over 300 ms,
     * so calling this again does not restart a fade. The compass is shown over the same duration.
     */
    public void showControls() {
        if (skipButton != null && skipButton.getVisibility() == View.GONE) {
            skipButton.setVisibility(View.VISIBLE);
            ViewPropertyAnimator.animate(skipButton).alpha(1.0f).setDuration(300L);
        }

        if (actionButton != null && actionButton.getVisibility() == View.GONE) {
            actionButton.setVisibility(View.VISIBLE);
            ViewPropertyAnimator.animate(actionButton).alpha(1.0f).setDuration(300L);
        }

        panoramicView.showCompass(300L);
    }

    /**
     * Buttons become GONE at once and their alpha is animated to 0, so the next showControls fades
     * them in from transparent.
     */
    private void hideControls() {
        if (skipButton != null && skipButton.getVisibility() == View.VISIBLE) {
            skipButton.setVisibility(View.GONE);
            ViewPropertyAnimator.animate(skipButton).alpha(0.0f);
        }

        if (actionButton != null && actionButton.getVisibility() == View.VISIBLE) {
            actionButton.setVisibility(View.GONE);
            ViewPropertyAnimator.animate(actionButton).alpha(0.0f);
        }

        panoramicView.hideCompass();
    }

    @Override
    public boolean attach() {
        boolean attached = super.attach();

        // When the base attach fails, nothing is started and false is returned.
        if (!attached) {
            return false;
        }

        if (pageIndicator != null) {
            pageIndicator.start();
        } else {
            // With no indicator, as in the full-screen form, controls and sensors start after 300
            // ms. The runnable checks attached again, since the view may be detached during the
            // delay.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (PanoramicAdView.this.attached) {
                            showControls();
                            panoramicView.startSensors();
                        }
                    } catch (Exception e) {
                    }
                }
            }, 300L);
        }

        panoramicView.pause();

        return true;
    }

    @Override
    public boolean detach() {
        // The one detach right after onConfigChanged is swallowed and reported as false, so
        // sensors, indicator, controls and placeholder are left as they are.
        if (orientationChanging) {
            orientationChanging = false;
            return false;
        }

        boolean detached = super.detach();

        if (detached) {
            panoramicView.stopSensors();

            if (pageIndicator != null) {
                pageIndicator.stop();
            }

            hideControls();

            // The placeholder is shown again, so the next onRedrawRequested hides it anew.
            if (placeholderView.getVisibility() != View.VISIBLE) {
                placeholderView.setVisibility(View.VISIBLE);
            }
        }

        return detached;
    }

    @Override
    public void destroy() {
        // attached is cleared first, so the delayed start in attach and the indicator's finish
        // callback do nothing if they fire later.
        attached = false;

        panoramicView.release();
        if (pageIndicator != null) {
            pageIndicator.clearListener();
        }

        super.destroy();
    }

    @Override
    public void onConfigChanged(Configuration config) {
        // Only the full-screen form reacts; inline cards ignore configuration changes.
        if (!inAdActivity) {
            return;
        }

        orientationChanging = true;
        // The orientation flag is refreshed before getDefaultHeight, which then picks the matching
        // SizeConfig size for cardWidth and bodyHeight before onRelayout applies it.
        isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT;
        getDefaultHeight();
        onRelayout(cardWidth);
        panoramicView.onConfigChanged(config);

        if (skipButton != null) {
            skipButton.setLayoutParams(createSkipButtonLayoutParams());
        }

        if (actionButton != null) {
            actionButton.setLayoutParams(createActionButtonLayoutParams());
        }
    }

    /**
     * A missing ACTION_BUTTON asset gives 0x0 params. Otherwise the asset size is scaled:
     * full-screen by landscape width over 1280, inline by 70% of cardWidth over 680. For example,
     * a 200x80 asset with a landscape width of 640 gives a ratio of 0.5 and a 100x40 button at the
     * bottom right of view 10001.
     */
    private RelativeLayout.LayoutParams createActionButtonLayoutParams() {
        ImageAsset asset = (ImageAsset) adModel.getAsset(AssetKey.ACTION_BUTTON);
        int width = 0;
        int height = 0;
        float scaleRatio = 0.0f;

        if (asset != null) {
            if (inAdActivity) {
                scaleRatio = sizeConfig.getLandscapeWidth() / 1280.0f;
            } else {
                scaleRatio = (cardWidth * 0.7f) / 680.0f;
            }

            width = (int) (asset.getWidth() * scaleRatio);
            height = (int) (asset.getHeight() * scaleRatio);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, 10001);
        params.addRule(RelativeLayout.ALIGN_RIGHT, 10001);

        return params;
    }

    /**
     * Places the button in the top-right corner of the parent, sized by G_SKIP_WIDTH and
     * G_SKIP_HEIGHT.
     */
    private RelativeLayout.LayoutParams createSkipButtonLayoutParams() {
        RelativeLayout.LayoutParams params;
        if (isPortrait) {
            params = new RelativeLayout.LayoutParams(
                    sizeConfig.getSize(SizeConfig.SizeKey.G_SKIP_WIDTH),
                    sizeConfig.getSize(SizeConfig.SizeKey.G_SKIP_HEIGHT));
        } else {
            params = new RelativeLayout.LayoutParams(
                    sizeConfig.getSize(SizeConfig.SizeKey.G_SKIP_WIDTH),
                    sizeConfig.getSize(SizeConfig.SizeKey.G_SKIP_HEIGHT));
        }

        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        return params;
    }

    /**
     * Always returns a new button; onLayoutReady gives it the click listener.
     */
    private ImageButton createActionButton() {
        RelativeLayout.LayoutParams params = createActionButtonLayoutParams();
        ImageButton actionButton = new ImageButton(context);
        actionButton.setScaleType(ScaleType.FIT_XY);
        actionButton.setLayoutParams(params);
        loadImage(AssetKey.ACTION_BUTTON, actionButton);

        return actionButton;
    }

    /**
     * Returns null inline, so only the full-screen form gets a skip button. A click calls goBack,
     * and the touch listener switches between the pressed and normal drawables.
     */
    protected ImageButton createSkipButton() {
        if (!inAdActivity) {
            return null;
        }

        RelativeLayout.LayoutParams params = createSkipButtonLayoutParams();

        ImageButton skipButton = new ImageButton(context);
        skipButton.setScaleType(ScaleType.FIT_XY);
        skipButton.setLayoutParams(params);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PanoramicAdView.this.goBack();
            }
        });
        skipButton.setBackgroundDrawable(resourceLoader.getDrawable("btn_skip_nm.png"));
        skipButton.setOnTouchListener(ImageLoader2.createPressedTouchListener(
                resourceLoader.getDrawable("btn_skip_at.png"),
                resourceLoader.getDrawable("btn_skip_nm.png")));

        return skipButton;
    }

    @Override
    protected void onRelayout(int cardWidth) {
        // Rebuilds the params of the three panorama-sized views from the current cardWidth and
        // bodyHeight, then lets relayoutViews reposition the content view.
        super.onRelayout(cardWidth);

        backgroundView.setLayoutParams(createPanoramicLayoutParams());
        placeholderView.setLayoutParams(createPanoramicLayoutParams());

        panoramicView.setLayoutParams(createPanoramicLayoutParams());
        panoramicView.syncLayout();

        updateSponsorIcon(cardWidth);
        relayoutViews();
    }

    @Override
    public int getDefaultHeight() {
        // Full-screen, the SizeConfig portrait or landscape size overwrites both cardWidth and
        // bodyHeight.
        if (inAdActivity) {
            if (isPortrait) {
                cardWidth = sizeConfig.getPortraitWidth();
                bodyHeight = sizeConfig.getPortraitHeight();
            } else {
                cardWidth = sizeConfig.getLandscapeWidth();
                bodyHeight = sizeConfig.getLandscapeHeight();
            }

            return bodyHeight;
        }

        ImageAsset asset = (ImageAsset) adModel.getAsset(AssetKey.IMAGE1);

        int ow;
        int oh;

        // Inline, a third of the IMAGE1 height is scaled by cardWidth over half its width. For
        // example, a 2000x900 image on a 500 px card gives ow 1000 and oh 300, so the height is
        // 300 × 0.5 = 150.
        ow = asset.getWidth() / 2;
        oh = asset.getHeight() / 3;

        if (ow == 0 && oh == 0) {
            return 0;
        }
        bodyHeight = (int) (oh * ((float) cardWidth / ow));

        return bodyHeight;
    }

    @Override
    public void relayoutViews() {
        // The content view gets panorama-sized params, centred with a top margin of three borders.
        // It is removed first because addView fails for a view that still has a parent.
        if (container != null && contentView != null) {
            if (SdkConfig.debugMode) {
                RelativeLayout.LayoutParams layoutParams = createPanoramicLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.topMargin = borderSize * 3;
                container.removeView(debugText);
                debugText.setLayoutParams(layoutParams);
                container.addView(debugText);
            }

            container.removeView(contentView);

            RelativeLayout.LayoutParams layoutParams = createPanoramicLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.topMargin = borderSize * 3;
            contentView.setLayoutParams(layoutParams);
            container.addView(contentView);
        }
    }

    @Override
    public int getTypeOrdinal() {
        // Reports type 1 in the full-screen form, otherwise the base type.
        return inAdActivity ? 1 : super.getTypeOrdinal();
    }

    /**
     * Creates this view type through the AdViewEvents create call.
     */
    public static class PanoramicAdViewFactory implements AdViewEvents {
        @Override
        public AdBaseView create(Context context, AdType adType, AdModel adModel, Listener listener) {
            return new PanoramicAdView(context, adType, adModel, listener);
        }
    }
}
