/*
 * Runs rich-media ad commands that arrive as Messages, handling each on the Looper thread this
 * Handler was created on. handleMessage reads the message's Bundle and dispatches on its what code
 * to open, close, expand, resize, playVideo, hide, createCalendarEvent or
 * setOrientationProperties. Each of these returns null on success or an error string, which
 * handleMessage turns into fireErrorEvent plus tracking or notify calls. Expand shows an
 * ExpandDialog holding adView, or hands an expand URL to a download thread. Resize pulls adView
 * out of its banner into a wrapper inserted at the root of the Activity's decor view, and close
 * undoes both using the layout, parent and touch listener saved by saveOriginalLayout. Orientation
 * settings are shared by expandWithProperties, updateOrientationProperties, updateOrientation and
 * dismissExpandDialog.
 */
package cn.com.qualezo.sdk.show.views;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.com.qualezo.sdk.show.api.MplusBanner;
import cn.com.qualezo.sdk.show.conListener.MplusBannerTrackListener;
import cn.com.qualezo.sdk.show.conListener.MplusItstTrackListener;
import cn.com.qualezo.sdk.show.listener.MplusMraidInterface;
import cn.com.qualezo.sdk.show.util.MplusDeviceActions;
import cn.com.qualezo.sdk.show.util.MraidHtmlUtil;
import cn.com.qualezo.sdk.show.util.MplusEnumUtil.CALENDAR_EVENT_PARAMETERS;
import cn.com.qualezo.sdk.show.util.MplusEnumUtil.EXPAND_PROPERTIES;
import cn.com.qualezo.sdk.show.util.MplusEnumUtil.FORCE_ORIENTATION_PROPERTIES;
import cn.com.qualezo.sdk.show.util.MplusEnumUtil.ORIENTATION_PROPERTIES;
import cn.com.qualezo.sdk.show.util.MplusEnumUtil.PLACEMENT_TYPES;
import cn.com.qualezo.sdk.show.util.MplusEnumUtil.RESIZE_CUSTOM_CLOSE_POSITION;
import cn.com.qualezo.sdk.show.util.MplusEnumUtil.RESIZE_PROPERTIES;
import cn.com.qualezo.sdk.show.util.MplusEnumUtil.STATES;
import cn.com.qualezo.sdk.util.MLogUtil;

import java.net.URLDecoder;

/**
 * Built through Handler's no-argument constructor, so it binds to the Looper of the constructing
 * thread. The view and dialog work below must therefore run on the UI thread, which is where this
 * handler has to be created.
 */
public final class MraidCommandHandler extends Handler {
    /**
     * Most layout, dialog and orientation paths require this to be an Activity. A different
     * Context gets an error string back, or the orientation step is skipped.
     */
    Context context;
    MplusWebView adView;
    /**
     * Non-null only between showExpandDialog creating it and dismissExpandDialog clearing it. A
     * repeated expand only reconfigures the dialog that is already showing.
     */
    ExpandDialog expandDialog;
    /**
     * Stays null until the first handleMessage fetches it from adView. resize,
     * setOrientationProperties and expandWithProperties read it directly, so they depend on at
     * least one message having been handled first.
     */
    MplusMraidInterface mraidInterface = null;

    /**
     * Optional tracker. While it is null, every tracking call on it is skipped.
     */
    private MplusBannerTrackListener bannerTrackListener = null;
    private MplusItstTrackListener itstTrackListener = null;


    private DisplayMetrics screenMetrics;
    /**
     * Used unscaled as the close button's minimum size. createCloseParams and validateResize scale
     * it by adView.getScale() first.
     */
    private final int closeControlSize = 50; // pixels
    MplusWebView pendingWebView = null;

    /**
     * Holds adView and the close button at the resized rectangle. When it is non-null, the decor
     * view has been rewrapped and close must tear the wrapper down.
     */
    private RelativeLayout expandContent;
    /**
     * Captured by saveOriginalLayout and not cleared anywhere in this class, so the first banner
     * layout is the one close restores.
     */
    private RelativeLayout.LayoutParams originalParams;

    private RelativeLayout originalParent;
    /**
     * Taken off adView while it is expanded or resized, then put back by close when adView returns
     * to the banner.
     */
    private View.OnTouchListener originalTouchListener;


    /**
     * The decor view's first child, moved into expandRoot during a resize. restoreView moves it
     * back and then nulls this field.
     */
    private View savedView = null;


    private ViewGroup savedParent = null;


    /**
     * Always 0 when set, so the wrapper takes over the decor view's first slot.
     */
    private int savedIndex = 0;

    /**
     * Registered from outside through setInterstitialDialog. closeInterstitial dismisses it and
     * drops the reference.
     */
    private ExpandDialog2 interstitialDialog;


    private Button closeButton = null;


    /**
     * A full-size RelativeLayout placed at decor index 0. It holds the app's original content with
     * expandContent drawn on top.
     */
    private RelativeLayout expandRoot = null;


    /**
     * Starts unspecified, so restoring before any expand requests no particular orientation.
     */
    private int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * Rewritten on every expand and orientation update. It is false only when the bundle says
     * "false", in any case, and true otherwise, including when the key is missing.
     */
    private boolean allowOrientationChange = true;


    /**
     * When set to anything other than none, it overrides allowOrientationChange in
     * updateOrientation.
     */
    private FORCE_ORIENTATION_PROPERTIES forceOrientation = FORCE_ORIENTATION_PROPERTIES.none;

    public MraidCommandHandler(Context context, MplusWebView adView) {
        this.context = context;
        this.adView = adView;
        // Read once, so every bound below uses this DisplayMetrics instance.
        this.screenMetrics = this.context.getResources().getDisplayMetrics();
    }


    /**
     * Returns a square whose side is the close control size scaled by adView.getScale(), pinned to
     * a corner or centre of its RelativeLayout parent. The position name is mapped to an enum
     * first, and the matching alignment rules are added for it.
     */
    private RelativeLayout.LayoutParams createCloseParams(String customClosePosition) {
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(MraidHtmlUtil.multiplyRound(closeControlSize, adView.getScale()),
                MraidHtmlUtil.multiplyRound(closeControlSize, adView.getScale()));

        switch (MplusMraidInterface.get_RESIZE_CUSTOM_CLOSE_POSITION_by_name(customClosePosition)) {
            case top_left:
                adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                break;
            case top_center:
                adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                adParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                break;
            case center:
                adParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                break;
            case bottom_left:
                adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                break;
            case bottom_right:
                adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                break;
            case bottom_center:
                adParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                break;

            // top_right, and any position without its own case, lands here in the top-right
            // corner.
            default:
                adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                break;
        }
        return adParams;
    }

    /**
     * Returns null when the size is acceptable and an error string otherwise. Only width and
     * height are checked: for example, a width of 1200 on a 1080-pixel-wide screen is rejected, as
     * is a side smaller than the scaled close control. The position, offsets and allowOffscreen
     * arguments are not examined.
     */
    private String validateResize(int width, int height, String customClosePosition, int offsetX, int offsetY, boolean allowOffscreen) {

        int screenWidth = screenMetrics.widthPixels;
        int screenHeight = screenMetrics.heightPixels;

        if (width > screenWidth || height > screenHeight) {
            return "Resize to larger than screen size not allowed";
        }

        // This local shadows the field with the scaled value, so the minimum matches the close
        // button's layout size.
        int closeControlSize = MraidHtmlUtil.multiplyRound(this.closeControlSize, adView.getScale()); // pixels
        if (width < closeControlSize || height < closeControlSize) {
            return "Resize must be large enough for close control.";
        }
        return null;
    }

    /**
     * On a repeat expand while the dialog is showing, it only pushes the new AdStateHolder into
     * that dialog. Otherwise it detaches adView from wherever it sits, records the banner layout
     * first if needed, and shows a fresh ExpandDialog built around adView. Returns null on success
     * or an error string for a bad Context.
     */
    private String showExpandDialog(AdStateHolder st) {
        if (expandDialog != null && expandDialog.isShowing()) {
            expandDialog.updateConfig(st);
        } else {
            // Must run before removeView, because saveOriginalLayout reads adView's current parent
            // and layout params.
            if (adView.getParent() instanceof MplusBannerView)
                saveOriginalLayout();

            clearPendingWebView();

            // A view can have only one parent, and Android's addView rejects a child that still
            // has one, so adView is detached before the dialog takes it.
            if (adView.getParent() != null)
                ((ViewGroup) adView.getParent()).removeView(adView);

            // The banner's listener is already held in originalTouchListener when the parent was a
            // banner. close reinstalls it.
            adView.setOnTouchListener(null);

            if (!(context instanceof Activity)) {
                MLogUtil.addErrorLog("context must instanceof Activity");
                return "context must instanceof Activity";
            }
            if (((Activity) context).isFinishing()) {
                MLogUtil.addErrorLog("mcontext instanceof Activity is finishing");
                return "mcontext instanceof Activity is finishing";
            }

            expandDialog = new ExpandDialog(context, adView, st);
            expandDialog.show();
        }
        // Runs for both a new and an updated dialog, so changed orientation properties take effect
        // either way.
        updateOrientation();

        return null;
    }


    /**
     * Starts an ExpandUrlDownloader thread with the URL, a fresh StringBuffer and the expand
     * settings, then returns null at once. expand is therefore reported as successful before any
     * download has finished, and this method never sees the download's result.
     */
    private String startExpandThread(AdStateHolder st, String expandLocalHtml, Integer width, Integer height, Boolean useCustomClose) {

        // StringBuffer is synchronized, which suits a buffer handed to another thread.
        StringBuffer externallyLoadedHtmlData = new StringBuffer();


        Thread downloadThread = new ExpandUrlDownloader(this, expandLocalHtml, externallyLoadedHtmlData, st, width, height, useCustomClose);
        downloadThread.setName("[AdSizeUtilities] expandTwoCreative");
        downloadThread.start();

        return null;
    }


    /**
     * Builds an invisible hit area with a transparent background and no text, placed by
     * createCloseParams. A tap goes to ControllerCloseListener, which is given this handler.
     */
    private Button createCloseButton(String customClosePosition) {
        Button closeButton = new Button(context);
        closeButton.setMinimumHeight(closeControlSize);
        closeButton.setMinimumWidth(closeControlSize);
        closeButton.setText("");

        closeButton.setBackgroundColor(Color.TRANSPARENT);

        closeButton.setLayoutParams(createCloseParams(customClosePosition));

        closeButton.setOnClickListener(new ControllerCloseListener(this));

        return closeButton;
    }


    /**
     * Computes the resized rectangle from adView's on-screen position plus the offsets, clamps its
     * size to the screen, and shifts it back inside the visible area. It then fires the size and
     * state events, and finally moves either the existing wrapper or, on the first resize from a
     * banner, builds the wrapper around the decor view's content.
     */
    private String applyResize(int desWidth, int desHeight, String customClosePosition, int offsetX, int offsetY, boolean allowOffscreen) {


        MLogUtil.addLog(desWidth + "," + desHeight + "," + offsetX + "," + offsetY + "," + customClosePosition);

        // Only the banner path casts context to Activity, so a non-Activity context is allowed
        // when adView already sits in a wrapper.
        if (!(context instanceof Activity) && adView.getParent() instanceof MplusBannerView) {
            MLogUtil.addErrorLog("context must instanceof Activity");
            return "context must instanceof Activity";
        }

        // saveOriginalLayout records nothing once the originals are set, so calling it on every
        // resize keeps the first banner layout.
        if (adView.getParent() instanceof MplusBannerView)
            saveOriginalLayout();

        int[] location = new int[]{0, 0};

        // Once resized, adView sits in the wrapper and its own screen position reflects the last
        // resize. Reusing the stored location keeps the offsets relative to where the banner was.
        if (mraidInterface.getState() == STATES.resized) {
            location = savedLocation;
        } else {
            adView.getLocationOnScreen(location);
            savedLocation = location;
        }

        // The start values keep the requested position for the bounds tests, and only the end
        // values are adjusted and used for the margins.
        int dispStartLeft = location[0];
        int dispEndLeft = location[0];
        int dispStartTop = location[1];
        int dispEndTop = location[1];

        dispStartLeft += offsetX;
        dispEndLeft += offsetX;

        dispStartTop += offsetY;
        dispEndTop += offsetY;

        context.getResources().getDisplayMetrics();
        // When context is not an Activity, this Rect stays empty, so the top bound and minimum top
        // are 0 and the height limit is the full screen.
        Rect displayRectangle = new Rect();
        Window window = null;
        if (context instanceof Activity) {
            window = ((Activity) context).getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        }

        int maxWidth = screenMetrics.widthPixels;
        int maxRight = screenMetrics.widthPixels;
        // The height excludes everything above the visible frame's top edge, such as a status bar.
        // The width uses the full screen.
        int maxHeight = screenMetrics.heightPixels - displayRectangle.top;
        int maxTop = displayRectangle.top;
        int minLeft = 0;
        int minTop = displayRectangle.top;

        // Oversized requests are trimmed here rather than rejected, for example a height of 2000
        // on a 1860-pixel usable height becomes 1860.
        if (desWidth > maxWidth) {
            desWidth = maxWidth;
        }

        if (desHeight > maxHeight) {
            desHeight = maxHeight;
        }

        // the resized view is always kept on screen
        if (dispStartLeft < minLeft) {
            // A left edge pushed past the screen's left side snaps to 0.
            dispEndLeft = minLeft;
        } else if (dispStartLeft + desWidth > maxRight) {
            // With minLeft at 0 this becomes screenWidth minus desWidth. For example, with a width
            // of 1080, a start of 900 and a width of 300 ends at 1200, so the end becomes 900 -
            // (1200 - 1080) = 780 and the right edge lands on 1080.
            dispEndLeft = dispStartLeft - (dispStartLeft + desWidth - minLeft - maxWidth);
        }

        // A top above the visible frame snaps to the frame's top, so the ad never covers the area
        // above it.
        if (dispStartTop < minTop) {
            dispEndTop = minTop;
        } else if (dispStartTop + desHeight > maxTop + maxHeight) {
            // With maxTop equal to displayRectangle.top, this reduces to screenHeight - desHeight,
            // which puts the bottom edge on the screen bottom. For example, with screen 1920 and
            // top 60, maxHeight is 1860. A start of 1700 with height 300 ends past the screen
            // bottom, so the end becomes 60 + 1860 - 300 = 1620.
            dispEndTop = dispStartTop - (dispStartTop + desHeight - maxTop - maxHeight);
        }

        // The events carry the clamped size and fire before any view is moved.
        adView.getMraidInterface().fireSizeChangeEvent(desWidth, desHeight);
        adView.getMraidInterface().setState(STATES.resized);
        adView.getMraidInterface().fireStateChangeEvent(STATES.resized);


        // On the first resize this is the banner. On a repeat resize it is expandContent from the
        // earlier call.
        ViewGroup parent = (ViewGroup) adView.getParent();

        RelativeLayout.LayoutParams presentationalParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        presentationalParams.setMargins(dispEndLeft, dispEndTop, Integer.MIN_VALUE, Integer.MIN_VALUE);
        // The FILL_PARENT passed to the constructor is overwritten here by the clamped pixel size,
        // which sets the wrapper's real size.
        presentationalParams.width = desWidth;
        presentationalParams.height = desHeight;


        if (adView.isTransparent())
            adView.setBackgroundColor(Color.TRANSPARENT);

        // Repeat resize: only the existing wrapper's rectangle changes, and the close button is
        // rebuilt in case its position name changed.
        if (!(parent instanceof MplusBannerView)) {

            // Here the parent is the wrapper holding adView, so its params carry the new margins
            // and size.
            parent.setLayoutParams(presentationalParams);
            parent.requestLayout();
            adView.requestLayout();

            if (expandContent != null) {
                // The old button is removed before the replacement is added, so only one close
                // control stays in the wrapper.
                expandContent.removeView(closeButton);

                closeButton = createCloseButton(customClosePosition);

                expandContent.addView(closeButton);
            }
        } else {
            // First resize from the banner: expandRoot fills the window, expandContent sits at the
            // computed rectangle, adView fills expandContent, and the close button sits above
            // adView.
            expandRoot = new RelativeLayout(context);
            ViewGroup.LayoutParams fillParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            expandRoot.setLayoutParams(fillParams);

            // adView must leave the banner before it can be added to expandContent, and its touch
            // listener is cleared because close reinstalls the saved one.
            parent.removeView(adView);
            adView.setOnTouchListener(null);
            expandContent = new RelativeLayout(context);
            expandContent.setLayoutParams(presentationalParams);

            expandRoot.addView(expandContent);
            adView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            expandContent.addView(adView);

            closeButton = createCloseButton(customClosePosition);

            expandContent.addView(closeButton);

            // The decor view's first child is moved into expandRoot, and expandRoot then takes its
            // slot. The app's content keeps rendering underneath the resized ad.
            savedParent = (ViewGroup) ((Activity) context).getWindow().getDecorView();
            savedIndex = 0;
            savedView = savedParent.getChildAt(savedIndex);


            ViewGroup vg = (ViewGroup) savedView.getParent();
            // savedView has to be detached from the decor view before expandRoot can adopt it,
            // because a child can have only one parent.
            vg.removeView(savedView);

            expandRoot.addView(savedView);
            savedParent.addView(expandRoot, savedIndex);
            // Without these calls, the app content added after expandContent would draw over the
            // ad, and adView over the close button.
            expandRoot.bringChildToFront(expandContent);
            expandContent.bringChildToFront(closeButton);
            adView.requestLayout();
            expandRoot.requestLayout();
            adView.requestFocus();
        }
        return null;
    }

    /**
     * adView's screen position when the banner layout was first saved. applyResize reads it on
     * repeat resizes and may replace the array with the one it measured.
     */
    private int[] savedLocation = new int[2];

    /**
     * Records the layout params, parent and touch listener only while a value is still missing, so
     * later calls do nothing. The casts assume the parent is a RelativeLayout carrying
     * RelativeLayout params.
     */
    private void saveOriginalLayout() {
        if (originalParams == null || originalParent == null) {
            originalParams = (RelativeLayout.LayoutParams) adView.getLayoutParams();

            originalParent = (RelativeLayout) adView.getParent();

            originalTouchListener = adView.getTouchListener();

            adView.getLocationOnScreen(savedLocation);

        }
    }

    /**
     * Changes orientation only when the Activity's manifest orientation is unspecified or sensor,
     * or cannot be read. A forced orientation wins first. With none forced, allowOrientationChange
     * selects the sensor, or a lock on the current orientation.
     */
    final void updateOrientation() {
        MLogUtil.addLog("updateOrientation");
        // A non-Activity context skips orientation handling entirely.
        if (context instanceof Activity) {
            try {
                ComponentName cn = ((Activity) context).getComponentName();
                ActivityInfo ai = ((Activity) context).getPackageManager().getActivityInfo(cn, PackageManager.GET_META_DATA);
                MLogUtil.addLog("config orientation = " + ai.screenOrientation);
                // Any fixed orientation declared for the Activity is respected, and the method
                // returns without requesting anything.
                if (ai.screenOrientation != android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED && ai.screenOrientation != android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                    MLogUtil.addLog("开发者不允许转屏");
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }

            // A NameNotFoundException is swallowed, so the method carries on as if rotation were
            // allowed.
            MLogUtil.addLog("expandForceOrientation == " + this.forceOrientation.toString());
            // When portrait or landscape is forced, neither branch of the following if runs,
            // because both test for none.
            switch (this.forceOrientation) {
                case portrait:
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case landscape:
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                default:
                    break;
            }
            // When allowOrientationChange is true and nothing is forced, the sensor is requested.
            // When it is false and nothing is forced, the
            // current orientation is locked, and an undefined configuration falls back to
            // NOSENSOR.
            if (allowOrientationChange && forceOrientation == FORCE_ORIENTATION_PROPERTIES.none)
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            else if (forceOrientation == FORCE_ORIENTATION_PROPERTIES.none) {
                // Locks to the orientation currently shown. An orientation that is neither
                // landscape nor portrait falls back to NOSENSOR.
                switch (((Activity) context).getResources().getConfiguration().orientation) {
                    case Configuration.ORIENTATION_LANDSCAPE:
                        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case Configuration.ORIENTATION_PORTRAIT:
                        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    default:
                        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

                        break;
                }
            }

        }
    }

    /**
     * Returns null for a non-Activity context without expanding, which handleMessage counts as
     * success. Expanding is allowed from DEFAULT, resized, and an already expanded state.
     */
    public String expand(Bundle parameters) {
        if (!(context instanceof Activity)) {
            MLogUtil.addErrorLog("context must instanceof Activity");
            return null;
        }
        if (adView.getMraidInterface().getState() != STATES.DEFAULT && adView.getMraidInterface().getState() != STATES.expanded && adView.getMraidInterface().getState() != STATES.resized) {

            return "Error: expand: Cannot expand an ad that is not in the current state.";
        } else {

            return expandWithProperties(parameters);
        }
    }

    /**
     * Acts only for interstitial placements in DEFAULT or loading. It dismisses the registered
     * dialog if it is showing, then sets the ad to hidden and not viewable. Any other case is only
     * logged.
     */
    public void closeInterstitial() {
        if (adView.getPlacementType() == PLACEMENT_TYPES.interstitial) {
            STATES state = adView.getMraidInterface().getState();
            if (state == STATES.DEFAULT || state == STATES.loading) {

                if (interstitialDialog != null && interstitialDialog.isShowing()) {
                    // The reference is dropped so a later close does not dismiss the same dialog
                    // again.
                    interstitialDialog.dismiss();
                    interstitialDialog = null;
                }

                adView.getMraidInterface().setState(STATES.hidden);
                adView.getMraidInterface().fireStateChangeEvent(STATES.hidden);
                adView.getMraidInterface().setViewable(false);
            } else
                MLogUtil.addErrorLog("AdView Attempt to close interstitial with state not default, ignored");
        } else
            MLogUtil.addErrorLog("AdView Attempt to close interstitial with wrong placement");
    }

    public void setBannerTrackListener(MplusBannerTrackListener bannerTrackListener) {
        this.bannerTrackListener = bannerTrackListener;
    }

    public void setItstTrackListener(MplusItstTrackListener itstTrackListener) {
        this.itstTrackListener = itstTrackListener;
    }

    public void setInterstitialDialog(ExpandDialog2 interstitialDialog) {
        this.interstitialDialog = interstitialDialog;
    }

    /**
     * Reads "open.Url", URL-decodes it once and dispatches on its scheme: mailto, sms and tel go
     * to email, messaging and dial intents, and anything else goes to an external browser or to
     * MplusBrowserView. Any exception, including a missing URL or a URI without a scheme, is
     * caught and its message returned as the error.
     */
    public String open(Bundle parameters) {
        String saddr = parameters.getString("open.Url");
        try {
            String saddrDecode = URLDecoder.decode(saddr, "UTF-8");
            Uri uri = Uri.parse(saddrDecode);
            if (uri.getScheme().equalsIgnoreCase("mailto")) {
                // MailTo splits the decoded address into recipient, subject, cc and body, which
                // become the ACTION_SEND extras.
                MailTo mt = MailTo.parse(saddrDecode);
                Intent emailActivity = new Intent(Intent.ACTION_SEND);
                emailActivity.setType("text/plain");
                emailActivity.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[]{mt.getTo()});
                emailActivity.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        mt.getSubject());
                emailActivity.putExtra(android.content.Intent.EXTRA_CC,
                        mt.getCc() == null ? null : mt.getCc().split(","));
                emailActivity.putExtra(android.content.Intent.EXTRA_TEXT,
                        mt.getBody());
                // NEW_TASK lets startActivity work even when context is not an Activity.
                emailActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(emailActivity);

                if (bannerTrackListener != null)
                    bannerTrackListener.trackEmail();
                if (itstTrackListener != null)
                    itstTrackListener.trackEmail();

            } else if (uri.getScheme().equalsIgnoreCase("sms")) {
                Intent sms = new Intent(Intent.ACTION_VIEW);
                sms.setType("vnd.android-dir/mms-sms");
                // substring(4) drops the four-character scheme and colon, so "sms:12345" passes
                // "12345" as the address.
                sms.putExtra("address", saddrDecode.substring(4));
                sms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(sms);

                if (bannerTrackListener != null)
                    bannerTrackListener.trackSms();
                if (itstTrackListener != null)
                    itstTrackListener.trackSms();

            } else if (uri.getScheme().equalsIgnoreCase("tel")) {
                // ACTION_DIAL only pre-fills the number from the tel URI; it places no call.
                Intent phone = new Intent(Intent.ACTION_DIAL);
                phone.setData(uri);
                phone.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(phone);

                if (bannerTrackListener != null)
                    bannerTrackListener.trackCall();
                if (itstTrackListener != null)
                    itstTrackListener.trackCall();
            } else {
                // A missing "open.Type" makes getString return null, and the equalsIgnoreCase call
                // then throws. The catch turns that into false, so the in-app browser is used.
                boolean isExternal = false;
                try {
                    String sIsExternal = parameters.getString("open.Type");
                    isExternal = sIsExternal.equalsIgnoreCase("true");
                } catch (Exception e) {

                    isExternal = false;
                }

                // Only the literal "true", in any case, sends the URL to an external browsable
                // handler.
                if (isExternal) {
                    Intent in = new Intent();
                    in.setAction(Intent.ACTION_VIEW);
                    in.addCategory(Intent.CATEGORY_BROWSABLE);
                    in.setComponent(null);
                    in.setData(uri);
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(in);
                } else {


                    // Listeners and the ad entity reach MplusBrowserView through its static
                    // setters rather than intent extras. A null getter skips the call and leaves
                    // the earlier value in place.
                    if (adView.getBannerLaunchListener() != null)
                        MplusBrowserView.setBannerListener(adView.getBannerLaunchListener());
                    if (adView.getEventListener() != null)
                        MplusBrowserView.setFullscreenListener(adView.getEventListener());
                    if (adView.getAdEntity() != null)
                        MplusBrowserView.setAdEntity(adView.getAdEntity());


                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle params = new Bundle();
                    params.putBoolean("istransparent", adView.isTransparent());
                    params.putString("browserurl", saddrDecode);

                    // downloadtrack is added only for a non-empty source URL.
                    if (adView.getSourceUrl() != null && adView.getSourceUrl().length() > 0)
                        params.putString("downloadtrack", adView.getSourceUrl());
                    intent.putExtras(params);

                    intent.setClass(context, MplusBrowserView.class);

                    context.startActivity(intent);
                }

                // A click is tracked for both the external and the in-app browser.
                if (bannerTrackListener != null)
                    bannerTrackListener.trackClick();
                if (itstTrackListener != null)
                    itstTrackListener.trackClick();
            }

        } catch (Exception ex) {
            return ex.getMessage();
        }

        return null;
    }

    /**
     * Moves the saved decor child out of expandRoot and back into the decor view at its old index.
     * Both references are then cleared, so a second call does nothing.
     */
    public synchronized void restoreView() {

        if (savedParent != null && savedView != null) {
            ViewGroup vg = (ViewGroup) savedView.getParent();
            vg.removeView(savedView);


            savedParent.addView(savedView, savedIndex);
            savedView = null;
            savedParent = null;
        }
    }

    /**
     * Reads "playback.Url" and URL-decodes it once for the dialog. The validity check parses a
     * second decoding of that value. A missing key leaves the string empty, and the method returns
     * an error before any dialog opens.
     */
    public String playVideo(Bundle parameters) {
        String playbackUri = "";
        try {
            String tempUri = parameters.getString("playback.Url");
            if (tempUri != null)
                playbackUri = URLDecoder.decode(tempUri, "utf-8");
            Uri parsedUri = Uri.parse(URLDecoder.decode(playbackUri, "utf-8"));

            if (parsedUri == null || playbackUri.length() == 0) {

                return "No playback uri for video found, skipping...";
            }
        } catch (Exception e) {

            return "Error getting playback uri for video: " + e.getMessage();
        }


        if (!(context instanceof Activity)) {
            MLogUtil.addErrorLog("context must instanceof Activity");
            return "context must instanceof Activity";
        }
        if (((Activity) context).isFinishing()) {
            MLogUtil.addErrorLog("context instanceof Activity is finishing");
            return "context instanceof Activity is finishing";
        }

        // The Activity checks above guard this, since a dialog needs a live Activity window.
        VideoDialog videoDialog = new VideoDialog(context,
                playbackUri);
        videoDialog.show();

        // ControllerDismissListener, registered after show, gets this handler once the video
        // dialog is dismissed.
        adView.notifyBannerCollapse();
        videoDialog.setOnDismissListener(new ControllerDismissListener(this));

        return null;
    }

    /**
     * Restores the orientation captured when expansion began, but only if a dialog was actually
     * showing. A second call finds expandDialog null and does nothing.
     */
    public synchronized void dismissExpandDialog() {
        if (expandDialog != null && expandDialog.isShowing()) {
            expandDialog.dismiss();
            expandDialog = null;
            if (context instanceof Activity)
                ((Activity) context).setRequestedOrientation(savedOrientation);
        }
    }

    /**
     * Only inline placements in DEFAULT or resized can resize. It reads mraidInterface directly,
     * so it assumes handleMessage has already set it.
     */
    public String resize(Bundle parameters) {

        MLogUtil.addLog(mraidInterface.getState().toString());
        if (mraidInterface.getPlacementType() != PLACEMENT_TYPES.inline) {
            return "Error: resize: Cannot resize an ad that is not inline ad";
        } else if (mraidInterface.getState() == STATES.DEFAULT || mraidInterface.getState() == STATES.resized) {
            MLogUtil.addLog(mraidInterface.getState().toString());
            return resizeWithProperties(parameters);
        } else {
            return "Error: resize: Cannot resize an ad that is not in the current state.";

        }
    }

    public synchronized void clearPendingWebView() {

        pendingWebView = null;
    }

    /**
     * Handles three cases. An interstitial goes to closeInterstitial. Expanded dismisses the
     * dialog, removes any resize wrapper and puts adView back in its banner. Resized removes the
     * wrapper and returns the ad to the banner. Any other state does nothing, and the method
     * always returns null.
     */
    public String close(Bundle parameters) {
        STATES state = adView.getMraidInterface().getState();
        if (adView.getPlacementType() == PLACEMENT_TYPES.interstitial) {


            closeInterstitial();
        } else if (state == STATES.expanded) {
            // An ad expanded from the resized state can still have the resize wrapper, so both the
            // dialog and the wrapper are torn down.
            dismissExpandDialog();
            if (expandContent != null) {


                // adView and the button leave expandContent first, then expandContent leaves
                // expandRoot, and restoreView moves the app content back before the wrapper
                // references are dropped.
                expandContent.removeView(adView);
                expandContent.removeView(closeButton);

                if (expandRoot != null)
                    expandRoot.removeView(expandContent);

                restoreView();

                expandContent = null;
                expandRoot = null;
                adView.notifyBannerExpand();
            }

            // Any non-banner parent still holding adView is detached here so the banner can take
            // it back.
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null && !(parent instanceof MplusBannerView))
                parent.removeView(adView);

            // adView is added back only when it is free, because a second addView would fail while
            // it still has a parent.
            if (originalParent instanceof MplusBannerView && adView.getParent() == null) {
                ((MplusBannerView) originalParent).addView(adView, originalParams);
                ((MplusBannerView) originalParent).requestLayout();

                adView.setOnTouchListener(originalTouchListener);
            }

            // The default viewport is reset before DEFAULT is announced, so listeners see the
            // restored size.
            adView.getMraidInterface().setDefaultVP();
            adView.getMraidInterface().setState(STATES.DEFAULT);
            adView.getMraidInterface().fireStateChangeEvent(STATES.DEFAULT);

            adView.notifyBannerDismiss();

        } else if (state == STATES.resized) {
            if (expandContent != null) {


                expandContent.removeView(adView);
                expandContent.removeView(closeButton);

                if (expandRoot != null)
                    expandRoot.removeView(expandContent);

                restoreView();

                expandContent = null;
                expandRoot = null;
            }

            // Unlike the expanded branch, this adds without checking adView's parent. It relies on
            // the wrapper teardown above having already detached adView.
            if (originalParent instanceof MplusBannerView) {
                ((MplusBannerView) originalParent).addView(adView, originalParams);

                adView.setOnTouchListener(originalTouchListener);
            }

            adView.getMraidInterface().setDefaultVP();
            adView.getMraidInterface().setState(STATES.DEFAULT);
            adView.getMraidInterface().fireStateChangeEvent(STATES.DEFAULT);

            adView.notifyBannerExpand();
        }
        return null;
    }

    /**
     * Only interstitials can be hidden. The view becomes GONE, but no state change or event is
     * fired.
     */
    public String hide(Bundle parameters) {
        if (adView.getPlacementType() == PLACEMENT_TYPES.interstitial) {
            adView.setVisibility(View.GONE);
            return null;
        } else {
            return "Hide called for ad that is not interstitial";
        }
    }

    /**
     * Description, summary and location default to empty strings, while a missing start or end
     * returns an error. The raw strings go to MplusDeviceActions.addCalendarEvent, along with two
     * empty trailing arguments.
     */
    public String createCalendarEvent(Bundle parameters) {
        String systemError = null;
        try {


            String description = parameters.getString(MplusMraidInterface.get_calendar_event_parameters_name(CALENDAR_EVENT_PARAMETERS.description));
            if (description == null)
                description = "";

            String summary = parameters.getString(MplusMraidInterface.get_calendar_event_parameters_name(CALENDAR_EVENT_PARAMETERS.summary));
            if (summary == null)
                summary = "";

            String location = parameters.getString(MplusMraidInterface.get_calendar_event_parameters_name(CALENDAR_EVENT_PARAMETERS.location));
            if (location == null)
                location = "";

            String startTime = parameters.getString(MplusMraidInterface.get_calendar_event_parameters_name(CALENDAR_EVENT_PARAMETERS.start));
            if (startTime == null)
                return "Missing calendar event start date/time, cannot continue";

            String endTime = parameters.getString(MplusMraidInterface.get_calendar_event_parameters_name(CALENDAR_EVENT_PARAMETERS.end));
            if (endTime == null)
                return "Missing calendar event end date/time, cannot continue";

            // The inner catch separates a failure while adding the event from a failure while
            // reading the parameters, so each error message names its stage.
            try {
                MplusDeviceActions.addCalendarEvent(context, summary, description, location, startTime, endTime, "", "");
                return null;
            } catch (Exception e2) {
                systemError = "Error creating calendar: " + e2.getMessage();
                MLogUtil.addErrorLog(systemError);
                return systemError;
            }
        } catch (Exception e) {

            return "Error getting parameters for calendar event: " + e.getMessage();
        }
    }

    /**
     * Changes apply only while expanded. In any other state the call returns null, so no error
     * fires and the stored properties stay as they are until the next expand rewrites them.
     */
    public String setOrientationProperties(Bundle parameters) {
        if (mraidInterface.getState() == STATES.expanded)
            return updateOrientationProperties(parameters);
        return null;
    }

    /**
     * Synchronized with the other public synchronized methods, so a command never interleaves with
     * restoreView or dismissExpandDialog on this instance. Codes without a case fall through to
     * super.handleMessage only.
     */
    @Override
    public synchronized void handleMessage(Message msg) {
        Bundle parameters = msg.getData();

        // Fetched lazily because adView's interface may not exist yet when the constructor runs.
        if (mraidInterface == null)
            mraidInterface = adView.getMraidInterface();
        switch (msg.what) {
            case 1006: {
                String error = open(parameters);
                if (error != null) {
                    mraidInterface.fireErrorEvent(error, "open");
                    MLogUtil.addErrorLog(error);
                }
                break;
            }
            case 1001: {
                String error = close(parameters);
                if (error != null) {
                    mraidInterface.fireErrorEvent(error, "close");
                }
                break;
            }
            // On failure the banner gets notifyBannerDismiss along with the error. On success the
            // expand is tracked and notifyBannerLaunch is called.
            case 1004: {
                String error = expand(parameters);
                if (error != null) {
                    adView.notifyBannerDismiss();
                    mraidInterface.fireErrorEvent(error, "expand");
                    MLogUtil.addErrorLog(error);
                } else {
                    if (bannerTrackListener != null)
                        bannerTrackListener.trackExpand();
                    adView.notifyBannerLaunch();
                }
                break;
            }
            case 1007: {
                String error = playVideo(parameters);
                if (error != null) {
                    mraidInterface.fireErrorEvent(error, "playVideo");
                    MLogUtil.addErrorLog(error);
                } else {
                    if (bannerTrackListener != null)
                        bannerTrackListener.trackOpenVideo();
                    if (itstTrackListener != null)
                        itstTrackListener.trackOpenVideo();
                }
                break;
            }
            // notifyBannerLoaded runs before resize, whatever its outcome. On failure
            // notifyBannerExpand follows along with the error event.
            case 1000: {
                adView.notifyBannerLoaded();
                String error = resize(parameters);
                if (error != null) {
                    adView.notifyBannerExpand();
                    mraidInterface.fireErrorEvent(error, "resize");
                } else {
                    if (bannerTrackListener != null)
                        bannerTrackListener.trackResize();
                }
                break;
            }
            case 1002: {
                String error = hide(parameters);
                if (error != null) {
                    mraidInterface.fireErrorEvent(error, "hide");
                    MLogUtil.addErrorLog(error);
                }
                break;
            }
            // The calendar result is always reported, as false alongside the error or as true
            // before tracking.
            case 1008: {
                String error = createCalendarEvent(parameters);
                if (error != null) {
                    mraidInterface.fireErrorEvent(error, "createCalendarEvent");
                    mraidInterface.fireCalendarAddedEvent(false);
                    MLogUtil.addErrorLog(error);
                } else {
                    mraidInterface.fireCalendarAddedEvent(true);

                    if (bannerTrackListener != null)
                        bannerTrackListener.trackCalendar();
                    if (itstTrackListener != null)
                        itstTrackListener.trackCreateCalendar();
                }
                break;
            }
            case 1009: {
                // No command runs here; the outcome comes from the bundle. A missing
                // "storePicture" flag counts as success.
                boolean successful = parameters.getBoolean("storePicture", true);
                if (successful) {
                    if (bannerTrackListener != null)
                        bannerTrackListener.trackStorePicture();
                    if (itstTrackListener != null)
                        itstTrackListener.trackStorePicture();
                }
                mraidInterface.firePictureAddedEvent(successful);

                break;
            }
            case 1011: {
                String error = setOrientationProperties(parameters);
                if (error != null) {
                    mraidInterface.fireErrorEvent(error, "setOrientationProperties");
                    MLogUtil.addErrorLog(error);
                }
                break;
            }
            // Forwards an error raised elsewhere, with its action name, straight to the ad.
            case 1010: {
                String error = parameters.getString("error.Message");
                String action = parameters.getString("error.Action");
                mraidInterface.fireErrorEvent(error, action);
                MLogUtil.addErrorLog(error);
                break;
            }
        }
        super.handleMessage(msg);
    }

    /**
     * Parses size, custom close, orientation properties and "expand.Url". A missing size defaults
     * to the screen size, and a parse failure returns the error string. The state is set to
     * expanded and the event fired before either the dialog or the download thread starts.
     */
    public synchronized String expandWithProperties(Bundle parameters) {
        String state = "Error: expand: Cannot expand an ad that is not in the current state.";
        Integer width;
        Integer height;
        Boolean useCustomClose;
        String expandLocalHtml;
        try {

            String sWidth = parameters.getString(MplusMraidInterface.get_expandProperties_name(EXPAND_PROPERTIES.width));
            if (sWidth != null)
                width = Integer.parseInt(sWidth);
            else
                width = screenMetrics.widthPixels;

            String sHeight = parameters.getString(MplusMraidInterface.get_expandProperties_name(EXPAND_PROPERTIES.height));
            if (sHeight != null)
                height = Integer.parseInt(sHeight);
            else
                height = screenMetrics.heightPixels;

            String sUseCustomClose = parameters.getString(MplusMraidInterface.get_expandProperties_name(EXPAND_PROPERTIES.useCustomClose));
            // useCustomClose is true only for the literal "true", in any case.
            if (sUseCustomClose != null && sUseCustomClose.equalsIgnoreCase("true"))
                useCustomClose = true;
            else
                useCustomClose = false;


            String sAllowOrientationChange = parameters.getString(MplusMraidInterface.get_orientation_properties_name(ORIENTATION_PROPERTIES.allowOrientationChange));

            if (sAllowOrientationChange != null && sAllowOrientationChange.equalsIgnoreCase("false"))
                allowOrientationChange = false;
            else
                allowOrientationChange = true;

            String sForceOrientation = parameters.getString(MplusMraidInterface.get_orientation_properties_name(ORIENTATION_PROPERTIES.forceOrientation));

            // With no forceOrientation key, nothing is forced and allowOrientationChange decides.
            if (sForceOrientation == null)
                forceOrientation = FORCE_ORIENTATION_PROPERTIES.none;
            else
                forceOrientation = MplusMraidInterface.get_force_orientation_properties__by_name(sForceOrientation);

            expandLocalHtml = parameters.getString("expand.Url");
        } catch (Exception ex) {
            return state;
        }

        // Negative or oversized values snap to the screen size; for example, -1 or 2000 on a
        // 1080-pixel-wide screen both become 1080.
        if (width < 0 || width > screenMetrics.widthPixels) {
            width = screenMetrics.widthPixels;
        }

        if (height < 0 || height > screenMetrics.heightPixels) {
            height = screenMetrics.heightPixels;
        }

        // Captured only on entering expansion, because once expanded the requested orientation is
        // whatever updateOrientation set. dismissExpandDialog restores this value.
        if (mraidInterface.getState() != STATES.expanded)
            savedOrientation = ((Activity) context).getRequestedOrientation();

        AdStateHolder st = new AdStateHolder();
        st.backgroundColor = Color.BLACK;
        st.useCustomClose = useCustomClose;
        st.height = height;
        st.width = width;
        // The close task receives this handler, giving the expanded view a way back to it.
        st.pendingTask = new ControllerCloseTask(this);

        if (this.adView.getParent().getParent() instanceof MplusBanner) {
            MplusBanner view = (MplusBanner) this.adView.getParent().getParent();
        }

        // Expanded is announced before the dialog or thread runs, so the ad sees the state change
        // even on the thread path, whose result arrives later.
        mraidInterface.setState(STATES.expanded);
        mraidInterface.fireStateChangeEvent(STATES.expanded);
        // A missing, empty or literal "undefined" URL shows the current adView in a dialog. Any
        // other value starts the download thread.
        if (expandLocalHtml == null || expandLocalHtml.length() < 1 || expandLocalHtml.equalsIgnoreCase("undefined")) {
            state = showExpandDialog(st);
        } else {

            state = startExpandThread(st, expandLocalHtml, width, height, useCustomClose);

        }
        return state;
    }

    /**
     * Re-reads both orientation properties with the same rules as expandWithProperties, so a
     * missing key resets to its default instead of keeping the previous value. Then
     * updateOrientation applies them.
     */
    public synchronized String updateOrientationProperties(Bundle parameters) {
        String state = "Error: expand: Cannot expand an ad that is not in the current state.";
        try {
            String sAllowOrientationChange = parameters.getString(MplusMraidInterface.get_orientation_properties_name(ORIENTATION_PROPERTIES.allowOrientationChange));

            if (sAllowOrientationChange != null && sAllowOrientationChange.equalsIgnoreCase("false"))
                allowOrientationChange = false;
            else
                allowOrientationChange = true;

            String sForceOrientation = parameters.getString(MplusMraidInterface.get_orientation_properties_name(ORIENTATION_PROPERTIES.forceOrientation));

            if (sForceOrientation == null)
                forceOrientation = FORCE_ORIENTATION_PROPERTIES.none;
            else
                forceOrientation = MplusMraidInterface.get_force_orientation_properties__by_name(sForceOrientation);

        } catch (Exception ex) {
            return state;
        }

        updateOrientation();
        return null;
    }

    /**
     * Width and height are required and scaled by adView.getScale(). The close position defaults
     * to the name of top_right, offsets default to 0 and allowOffscreen is true unless it is
     * "false". Any parse failure returns the error string. validateResize must pass before
     * applyResize changes any view.
     */
    public synchronized String resizeWithProperties(Bundle parameters) {
        String state = "Error: resize: Cannot resize an ad that is not in the current state.";
        Integer width;
        Integer height;
        String customClosePosition;
        Integer offsetX;
        Integer offsetY;
        Boolean allowOffscreen;
        try {

            String sWidth = parameters.getString(MplusMraidInterface.get_resize_properties_name(RESIZE_PROPERTIES.width));
            if (sWidth == null)
                return state;
            // Scaling here means the sizes passed to validateResize and applyResize are in the
            // same pixels as screenMetrics.
            width = MraidHtmlUtil.multiplyRound(Integer.parseInt(sWidth), adView.getScale());

            String sHeight = parameters.getString(MplusMraidInterface.get_resize_properties_name(RESIZE_PROPERTIES.height));
            if (sHeight == null)
                return state;
            height = MraidHtmlUtil.multiplyRound(Integer.parseInt(sHeight), adView.getScale());

            String sCustomClosePosition = parameters.getString(MplusMraidInterface.get_resize_properties_name(RESIZE_PROPERTIES.customClosePosition));

            if (sCustomClosePosition == null)
                customClosePosition = MplusMraidInterface.get_resize_custom_close_position_name(RESIZE_CUSTOM_CLOSE_POSITION.top_right);
            else
                customClosePosition = sCustomClosePosition;

            String sOffsetX = parameters.getString(MplusMraidInterface.get_resize_properties_name(RESIZE_PROPERTIES.offsetX));
            if (sOffsetX != null)
                offsetX = MraidHtmlUtil.multiplyRound(Integer.parseInt(sOffsetX), adView.getScale());
            else
                offsetX = 0;
            String sOffsetY = parameters.getString(MplusMraidInterface.get_resize_properties_name(RESIZE_PROPERTIES.offsetY));
            if (sOffsetY != null)
                offsetY = MraidHtmlUtil.multiplyRound(Integer.parseInt(sOffsetY), adView.getScale());
            else
                offsetY = 0;

            String sAllowOffscreen = parameters.getString(MplusMraidInterface.get_resize_properties_name(RESIZE_PROPERTIES.allowOffscreen));

            if (sAllowOffscreen != null && sAllowOffscreen.equalsIgnoreCase("false"))
                allowOffscreen = false;
            else
                allowOffscreen = true;
        } catch (Exception ex) {
            return state;
        }

        state = validateResize(width, height, customClosePosition, offsetX, offsetY, allowOffscreen);

        // applyResize runs only when validation returned null, and otherwise the validation
        // message is returned.
        if (state == null)
            state = applyResize(width, height, customClosePosition, offsetX, offsetY, allowOffscreen);
        return state;
    }
}
