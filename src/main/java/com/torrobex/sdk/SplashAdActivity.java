/*
 * Builds a one-page pager from the same model that InterstitialAdActivity reads, and finishes when
 * there is none. Pages register a PageEventListener by index through the delegate. The activity
 * passes page selection, scroll state, resume, pause, back and close to every registered listener.
 * activePage follows the selected page and is returned by getActivePageIndex.
 */
package com.torrobex.sdk;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;

import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.ui.multioffer.MultiOfferPagerAdapter;


import java.util.ArrayList;

/**
 * Full-screen ad activity that pages through offers, one MultiOfferFragment each. Started with the
 * same extras as InterstitialAdActivity (ACTIVITY_TYPE, PROFILE, PLACEMENT, TOKEN,
 * PLACEMENT_GROUP), which give one page. The fragments reach the pager through
 * getMultiOfferDelegate().
 */
public class SplashAdActivity extends FragmentActivity {

    /**
     * A fixed id for the pager view, set in onCreate.
     */
    private static final int PAGER_ID = 0x00ad0001;

    private ViewPager pager = null;
    /**
     * 0, the first page, until onPageSelected reports another.
     */
    private int activePage = 0;
    /**
     * Keyed by page index, so registering again for the same index replaces the earlier listener.
     */
    private SparseArray<PageEventListener> pageListeners = new SparseArray<PageEventListener>();

    private I2WAdEventDelegate multiOfferDelegate = new I2WAdEventDelegate() {

        @Override
        public int getActivePageIndex() {
            return activePage;
        }

        @Override
        public void onCloseAd() {
            // The return values are not read: every page is told, and the activity finishes either
            // way.
            for (int i = 0; i < pageListeners.size(); i++) {
                pageListeners.valueAt(i).onCloseAd();
            }
            finish();
        }

        @Override
        public void setOnPageEventListener(int pageIndex, PageEventListener listener) {
            pageListeners.put(pageIndex, listener);
        }
    };

    public I2WAdEventDelegate getMultiOfferDelegate() {
        return this.multiOfferDelegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        AdModel model = InterstitialAdActivity.readProfile(extras);
        if (model == null) {
            finish();
            return;
        }

        // Each list holds one item. The adapter takes parallel lists, where index i of each
        // describes page i.
        ArrayList<AdModel> profiles = new ArrayList<AdModel>();
        profiles.add(model);
        ArrayList<String> tokens = new ArrayList<String>();
        tokens.add(extras.getString("TOKEN"));
        String[] placements = new String[] { extras.getString("PLACEMENT") };
        String[] placementGroups = new String[] { extras.getString("PLACEMENT_GROUP") };

        this.pager = new ViewPager(this);
        // FragmentStatePagerAdapter needs the pager to have an id.
        this.pager.setId(PAGER_ID);
        this.pager.setAdapter(new MultiOfferPagerAdapter(getSupportFragmentManager(), this.multiOfferDelegate,
                                                         profiles, placements, placementGroups, tokens));
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Updated before the listeners are told, so a listener that calls
                // getActivePageIndex sees the new page.
                activePage = position;
                for (int i = 0; i < pageListeners.size(); i++) {
                    pageListeners.valueAt(i).onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (int i = 0; i < pageListeners.size(); i++) {
                    pageListeners.valueAt(i).onPageScrollStateChanged(state);
                }
            }
        });
        setContentView(this.pager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A listener registered after this loop gets no onActive until the next resume.
        for (int i = 0; i < this.pageListeners.size(); i++) {
            this.pageListeners.valueAt(i).onActive();
        }
    }

    @Override
    protected void onPause() {
        for (int i = 0; i < this.pageListeners.size(); i++) {
            this.pageListeners.valueAt(i).onDeactive();
        }
        super.onPause();
    }

    /**
     * A page may consume the back press; otherwise the activity closes.
     */
    @Override
    public void onBackPressed() {
        boolean consumed = false;
        // The loop does not stop at the first page that consumes the press. Every page sees it,
        // and a single true keeps the activity open.
        for (int i = 0; i < this.pageListeners.size(); i++) {
            if (this.pageListeners.valueAt(i).onBackPressed()) {
                consumed = true;
            }
        }
        if (!consumed) {
            super.onBackPressed();
        }
    }
}
