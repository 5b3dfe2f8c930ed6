/*
 * Forwards the launch event of an InterstitialAd2 to its controller listener as onCloseItst, and
 * does nothing while no controller listener is set.
 */
package cn.com.qualezo.sdk.show.ad;

import cn.com.qualezo.sdk.show.conListener.MplusItstLaunchListener;

class BannerLaunchListenerAdapter implements
        MplusItstLaunchListener {
    final InterstitialAd2 owner;

    BannerLaunchListenerAdapter(InterstitialAd2 owner) {
		this.owner = owner;
	}

	@Override
    public void onItstLaunch() {
        if (owner.controllerListener != null) {
            owner.controllerListener.onCloseItst();
        }
    }

}
