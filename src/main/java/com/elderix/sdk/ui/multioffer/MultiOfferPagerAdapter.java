/*
 * Supplies the multi-offer pager with one MultiOfferFragment per ad model, passing each the
 * placement, group and token at the same position from parallel arrays and lists. Fragments are
 * cached by position until setProfiles replaces the model list and clears the cache.
 * getItemPosition returns POSITION_NONE, so after a data change the pager treats every page as
 * changed and rebuilds it. destroyItem also removes the fragment in its own transaction.
 */
package com.elderix.sdk.ui.multioffer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.util.ObjectMap;
import com.torrobex.sdk.I2WAdEventDelegate;

import java.util.ArrayList;

public class MultiOfferPagerAdapter extends FragmentStatePagerAdapter {

    private AdModel currentProfile = null;

    private ArrayList<AdModel> profiles = null;
    private String[] placements = null;
    private String[] placementGroups = null;
    private ArrayList<String> tokens = null;

    public int currentIndex = 0;

    private ObjectMap<Integer, Fragment> fragmentCache = new ObjectMap<Integer, Fragment>();

    /**
     * placements, placementGroups and tokens must have at least as many entries as profiles,
     * because getItem indexes them by position.
     */
    public MultiOfferPagerAdapter(FragmentManager fm, I2WAdEventDelegate delegate, ArrayList<AdModel> profiles, String[] placements, String[] placementGroups, ArrayList<String> tokens) {
        super(fm);
        setProfiles(profiles);

        this.placements = placements;
        this.placementGroups = placementGroups;
        this.tokens = tokens;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // A cache hit returns the same fragment instance, so its arguments are set only once.
        if (fragmentCache.get(position) != null) {
            fragment = fragmentCache.get(position);
        } else {
            currentProfile = profiles.get(position);
            fragment = new MultiOfferFragment();
            ((MultiOfferFragment) fragment).setPageArguments(currentProfile, placements[position], placementGroups[position], position, tokens.get(position));

            fragmentCache.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return profiles.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void setProfiles(ArrayList<AdModel> profiles) {
        if (profiles != null) {
            // A shallow copy, so later changes to the caller's list do not change getCount; the
            // cache is reset so fragments built for the old list are not reused.
            this.profiles = (ArrayList<AdModel>) profiles.clone();
        } else {
            this.profiles = new ArrayList<AdModel>();
        }
        fragmentCache = new ObjectMap<Integer, Fragment>();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // The removal is committed allowing state loss, so it can still run after the activity has
        // saved its state.
        FragmentTransaction trans = ((Fragment) object).getFragmentManager().beginTransaction();
        trans.remove((Fragment) object);
        trans.commitAllowingStateLoss();
    }
}
