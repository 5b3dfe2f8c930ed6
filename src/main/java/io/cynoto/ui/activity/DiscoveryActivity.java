/*
 * Shows the DiscoveryFragment that the layout declares, then sets the screen title. The fragment
 * is found by id in the inflated layout, so setContentView must run before the lookup. The lookup
 * and the show call go through one transaction, which is started and committed inside onCreate.
 */
package io.cynoto.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import zentaria.hi.wifi.R;

import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.ui.fragment.DiscoveryFragment;

public class DiscoveryActivity extends CommonActivity{

	DiscoveryFragment mDiscoveryFragment;
	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_discovery);
		mFragmentManager = getSupportFragmentManager();
		mFragmentTransaction = mFragmentManager.beginTransaction();
		// The lookup works only because setContentView has already inflated the fragment tag with
		// this id.
		mDiscoveryFragment = (DiscoveryFragment) mFragmentManager.findFragmentById(R.id.discovery_fragment);
		mFragmentTransaction.show(mDiscoveryFragment);
		mFragmentTransaction.commit();
		initTitle("新闻小说");
	}
}
