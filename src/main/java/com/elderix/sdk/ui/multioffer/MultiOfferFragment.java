/*
 * Shows one ad card as a page of a multi-offer pager. setPageArguments packs the ad model as JSON,
 * plus the placement data, into the fragment's arguments. onCreateView reads them back, builds the
 * card through AdViewFactory and attaches it to a margin-padded RelativeLayout: at once for the
 * active page, or after a delay that grows with the page's distance from it. Card callbacks go
 * through fireEvent, which records first occurrences and hands tracking payloads to AdManager2.
 * Page events from the host activity's delegate attach or detach the card. The layout is kept
 * through a weak reference so that a recreated view can reuse it.
 */
package com.elderix.sdk.ui.multioffer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elderix.sdk.tracking.AdEventType;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdType;
import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.cache.TrackingEvent.TrackingPayload;
import com.elderix.sdk.ui.view.card.AdBaseView;
import com.elderix.sdk.ui.view.card.AdViewEvents;
import com.elderix.sdk.ui.view.card.AdViewFactory;
import com.torrobex.sdk.I2WAdEventDelegate;
import com.torrobex.sdk.PageEventListener;
import com.torrobex.sdk.SplashAdActivity;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class MultiOfferFragment extends Fragment {

    /**
     * Held weakly so onCreateView can reuse the page's layout without the fragment keeping it
     * alive; once it is collected, a new layout is built.
     */
    private WeakReference<RelativeLayout> cachedLayout = null;
    protected AdBaseView adView = null;

    protected com.elderix.sdk.manager.SizeConfig sizeManager = null;
    protected com.elderix.sdk.manager.AssetProvider resourceManager = null;
    /**
     * Default until onAttach replaces it with SizeConfig's ratio; addMask uses it to choose where
     * the mask goes.
     */
    protected com.elderix.sdk.manager.SizeConfig.AdRatio ratio = com.elderix.sdk.manager.SizeConfig.AdRatio.RATIO_178;
    protected AdModel profile = null;
    protected String placement = null;
    protected String placementGroup = null;
    protected String adKey = null;
    protected String token = null;

    protected int index = 0;
    /**
     * Index of the page the pager currently shows, updated by pageListener; comparing it with
     * index sets the render delay and gates attach and detach.
     */
    protected int activePage = 0;

    protected I2WAdEventDelegate delegate = null;
    protected Handler handler = null;

    /**
     * Event types this fragment instance has already fired at least once; fireEvent uses it to
     * mark first fires.
     */
    protected Set<AdEventType> triggeredEvents = new HashSet<AdEventType>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The steps run in order, so a failure stops the rest: if the activity is not a
        // SplashAdActivity, handler, sizes and ratio are set but delegate stays null.
        try {
            handler = new Handler();
            sizeManager = com.elderix.sdk.manager.SizeConfig.getInstance(activity);
            resourceManager = com.elderix.sdk.manager.AssetProvider.getInstance(activity);
            ratio = sizeManager.getRatio();
            delegate = ((SplashAdActivity) activity).getMultiOfferDelegate();
        } catch (Exception e) {
        }
    }

    public void setPageArguments(AdModel profile, String placement, String placementGroup, int index, String token) {
        // The key joins placement, current millis and index, e.g. placement "p", millis 12345 and
        // index 2 give "p_12345_2", so each call makes a new key; fireEvent uses it as the
        // AdManager2 tracking key.
        String adKey = String.format("%s_%d_%d", placement, System.currentTimeMillis(), index);

        Bundle args = new Bundle();
        // Stored as the model's toString text, which readArguments parses back with JSONObject and
        // AdModel.fromJson.
        args.putString("profile", profile.toString());
        args.putString("placement", placement);
        args.putString("placement_group", placementGroup);
        args.putString("adkey", adKey);
        args.putInt("index", index);
        args.putString("token", token);

        this.setArguments(args);
    }

    /**
     * Builds the card only once per fragment. Callbacks that carry a token overwrite the
     * fragment's token before firing, so the payload carries the latest one.
     */
    private void createAdView() {
        if (adView == null) {
            adView = AdViewFactory.forCardType(profile.getCardType()).create(this.getActivity(), AdType.MULTIOFFER, profile, new AdViewEvents.Listener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onStop() {
                }

                @Override
                public void onClick(String token) {
                    MultiOfferFragment.this.token = token;
                    // A click records CLICK_TRACKING first, then CLICK.
                    fireEvent(AdEventType.CLICK_TRACKING);
                    fireEvent(AdEventType.CLICK);
                }

                @Override
                public void onMute(String token) {
                    MultiOfferFragment.this.token = token;
                    fireEvent(AdEventType.MUTE);
                }

                @Override
                public void onUnmute(String token) {
                    MultiOfferFragment.this.token = token;
                    fireEvent(AdEventType.UNMUTE);
                }

                @Override
                public void onReplay(String token) {
                    MultiOfferFragment.this.token = token;
                    fireEvent(AdEventType.REPLAY);
                }

                @Override
                public void onDismiss() {
                    // Dismissal is forwarded to the delegate to close the ad and fires no tracking
                    // event.
                    if (delegate != null) {
                        delegate.onCloseAd();
                    }
                }

                @Override
                public void onShow() {
                }

                @Override
                public void onHide() {
                }

                @Override
                public void onImpression(String token) {
                    MultiOfferFragment.this.token = token;
                    fireEvent(AdEventType.IMPRESSION);
                }

                @Override
                public void onVideoStart() {
                }

                @Override
                public void onVideoEnd() {
                }

                @Override
                public void onVideoProgress(int duration, int current) {
                }

                @Override
                public void onVastVideoStart() {
                    fireEvent(AdEventType.START);
                }

                @Override
                public void onVastVideoFirstQuartile() {
                    fireEvent(AdEventType.FIRST_QUARTILE);
                }

                @Override
                public void onVastVideoMidpoint() {
                    fireEvent(AdEventType.MIDPOINT);
                }

                @Override
                public void onVastVideoThirdQuartile() {
                    fireEvent(AdEventType.THIRD_QUARTILE);
                }

                @Override
                public void onVastVideoComplete() {
                    fireEvent(AdEventType.COMPLETE);
                }

                @Override
                public void onVastRewind() {
                    fireEvent(AdEventType.REWIND);
                }

                @Override
                public void onVastVideoProgress(List<String> urls) {
                    // The progress URLs are passed through into the payload's urls field.
                    fireEvent(AdEventType.PROGRESS, urls);
                }

                @Override
                public void onVastVideoPause() {
                    fireEvent(AdEventType.PAUSE);
                }

                @Override
                public void onVastVideoResume() {
                    fireEvent(AdEventType.RESUME);
                }
            });

            // The placement becomes the impression id, the group the label, and the token the
            // placement; the priority is 1-based, so index 0 gives 1.
            adView.setImpressionId(placement);
            adView.setLabel(placementGroup);
            adView.setPlacement(token);
            adView.setPriority(index + 1);
        }
    }

    /**
     * Restores the fields from the arguments, registers pageListener with the delegate under this
     * index and copies the active page. It builds the card and returns true only when profile,
     * placement and adKey are all non-null; a JSON or other error returns false and leaves the
     * card uncreated.
     */
    private boolean readArguments() {
        Bundle args = this.getArguments();

        if (args != null) {
            try {
                String jsonProfile = args.getString("profile");
                this.profile = AdModel.fromJson(new JSONObject(jsonProfile));
                this.placement = args.getString("placement");
                this.placementGroup = args.getString("placement_group");
                this.adKey = args.getString("adkey");
                this.index = args.getInt("index");
                this.token = args.getString("token");

                if (delegate != null) {
                    delegate.setOnPageEventListener(this.index, pageListener);
                    this.activePage = delegate.getActivePageIndex();
                }

                // A null token or placement group does not stop the card from being built.
                if (this.profile != null && this.placement != null && this.adKey != null) {
                    createAdView();
                    return true;
                }
            } catch (Exception e) {
            }
        }

        return false;
    }

    private RelativeLayout createLayout() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                );
        // Both side margins use the same SO_BD_SIDE_MG size, so the card stays centred with a gap
        // on each side.
        params.leftMargin = this.sizeManager.getSize(com.elderix.sdk.manager.SizeConfig.SizeKey.SO_BD_SIDE_MG);
        params.rightMargin = this.sizeManager.getSize(com.elderix.sdk.manager.SizeConfig.SizeKey.SO_BD_SIDE_MG);

        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setLayoutParams(params);

        return layout;
    }

    /**
     * Returns the page layout. A cached layout is detached from its previous parent before it is
     * returned, because Android throws if a view that already has a parent is added to a
     * container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readArguments();

        RelativeLayout layout = cachedLayout == null ? null : cachedLayout.get();

        if (layout == null) {
            layout = createLayout();

            // Cancels any render still queued for an earlier layout, so it cannot attach the card
            // there.
            if (pendingRender != null) {
                handler.removeCallbacks(pendingRender);
            }

            pendingRender = new RenderTask(layout);

            if (activePage != index) {
                // Pages further from the active one are rendered later.
                long delay = Math.abs(activePage - index) * 500;
                // For example, with activePage 0 and index 3 the delay is 3 × 500 = 1500 ms;
                // adjacent pages wait 500 ms.
                handler.postDelayed(pendingRender, delay);
            } else {
                showAd(layout);
            }

            cachedLayout = new WeakReference<RelativeLayout>(layout);
        } else {
            ViewParent parent = layout.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(layout);
            }
        }

        return layout;
    }

    /**
     * Attaches the card, lays it out, then adds the mask, which draws on top because it is added
     * last. Any failure is swallowed, which can leave the layout without a card or mask.
     */
    private void showAd(RelativeLayout layout) {
        if (adView != null) {
            try {
                adView.attachTo(layout);
                adView.relayoutViews();

                addMask(layout);
            } catch (Exception e) {
            }
        }
    }

    /**
     * True for RATIO_167 and RATIO_178; the latter is also the default before onAttach.
     */
    private boolean isBottomMaskRatio() {
        return ratio == com.elderix.sdk.manager.SizeConfig.AdRatio.RATIO_167 || ratio == com.elderix.sdk.manager.SizeConfig.AdRatio.RATIO_178;
    }

    /**
     * Adds a mask image sized MO_BD_W by MO_BD_H and centred horizontally. For the bottom-mask
     * ratios it is pinned to the bottom with mask_bottom_.9.png; otherwise it sits at
     * RelativeLayout's default top position with bg_mask.9.png.
     */
    private void addMask(RelativeLayout layout) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (
                        sizeManager.getSize(com.elderix.sdk.manager.SizeConfig.SizeKey.MO_BD_W),
                        sizeManager.getSize(com.elderix.sdk.manager.SizeConfig.SizeKey.MO_BD_H)
                );
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        Drawable drableMask = null;

        if (isBottomMaskRatio()) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            drableMask = resourceManager.getDrawable("mask_bottom_.9.png");
        } else {
            drableMask = resourceManager.getDrawable("bg_mask.9.png");
        }

        ImageView ivMask = new ImageView(getActivity());
        ivMask.setScaleType(ImageView.ScaleType.FIT_XY);
        ivMask.setLayoutParams(params);
        ivMask.setImageDrawable(drableMask);

        layout.addView(ivMask);
    }

    private boolean fireEvent(AdEventType eventType) {
        return fireEvent(eventType, null);
    }

    /**
     * Tracks an event whenever a profile is present, even when the payload is marked not to send.
     * shouldSend is true on the first fire or when the model says the event is repeatable; for
     * example, a second IMPRESSION on a non-repeatable model is tracked with firstFire and
     * shouldSend both false, and the method returns false. Without a profile nothing is tracked
     * and it returns false.
     */
    private boolean fireEvent(AdEventType eventType, List<String> urls) {
        boolean result = false;
        if (profile != null) {
            boolean isFirstEvent = !triggeredEvents.contains(eventType);
            if (isFirstEvent) {
                triggeredEvents.add(eventType);
            }

            TrackingPayload payload = new TrackingPayload();
            payload.adModel = profile;
            // The position is 1-based, matching the priority given to the card.
            payload.position = index+1;
            payload.placement = placement;
            payload.scope = "*";
            // Without a card, adReady is false.
            payload.adReady = adView != null ? adView.isReady() : false;
            payload.token = token;
            payload.firstFire = isFirstEvent;
            payload.shouldSend = isFirstEvent || profile.isRepeatable(eventType);
            payload.event = eventType;
            payload.urls = urls;

            AdManager2.getInstance((Context) getActivity()).track(adKey, payload);
            result = payload.shouldSend;
        }
        return result;
    }

    /**
     * Registered with the delegate under this page's index in readArguments.
     */
    private PageEventListener pageListener = new PageEventListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling settles on this page, the card is attached and told it is shown,
            // unless it reports itself already loaded.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (activePage == index) {
                    if (adView != null && adView.isLoaded() == false) {
                        adView.attach();
                        adView.notifyShown();
                    }
                }
            }
        }

        @Override
        public void onPageSelected(int page) {
            // Only records the newly selected page; attaching waits for the scroll to become idle.
            activePage = page;
        }

        @Override
        public void onActive() {
        }

        @Override
        public void onDeactive() {
            // Detaches and hides the card only on the active page, and only when the card does not
            // report itself loaded.
            if (index == activePage) {
                if (adView.isLoaded() == false) {
                    adView.detach();
                    adView.notifyHidden();
                }
            }
        }

        @Override
        public boolean onBackPressed() {
            if (index == activePage) {
                if (adView.isLoaded() == false) {
                    adView.detach();
                    adView.notifyHidden();
                }
            }
            // Returns false in every case.
            return false;
        }

        @Override
        public boolean onCloseAd() {
            if (index == activePage) {
                if (adView.isLoaded() == false) {
                    adView.detach();
                    adView.notifyHidden();
                }
            }
            return false;
        }
    };

    /**
     * Same attach step as on an idle scroll, for when the fragment comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (activePage == index) {
            if (adView != null && adView.isLoaded() == false) {
                adView.attach();
                adView.notifyShown();
            }
        }
    }

    /**
     * Mirrors onResume: the active page's card is detached and hidden when the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (index == activePage) {
            if (adView != null && adView.isLoaded() == false) {
                adView.detach();
                adView.notifyHidden();
            }
        }
    }
    /**
     * Renders a specific layout after a delay, skipping the work if the fragment no longer has an
     * activity by then.
     */
    class RenderTask implements Runnable {

        private RelativeLayout layout = null;

        public RenderTask(RelativeLayout layout) {
            this.layout = layout;
        }

        @Override
        public void run() {
            if (getActivity() != null && layout != null) {
                showAd(layout);
            }
        }
    }
    /**
     * The last scheduled render, kept so that the next onCreateView can cancel it.
     */
    private RenderTask pendingRender = null;
}
