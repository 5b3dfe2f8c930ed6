/*
 * Enum singleton caching ads: the list starts as the ad loader's data, and refresh replaces it
 * whenever the loader calls back.
 */
package io.cynoto.manager;

import io.cynoto.bean.Ad;
import io.cynoto.data.loader.DataLoaderMgr;
import io.cynoto.data.loader.RefreshCallback;

import java.util.ArrayList;
import java.util.List;

public enum AdManager {

    instance;

    private List<Ad> ads;

    private AdManager() {
        ads = DataLoaderMgr.getAdLoader().getData();
    }

    public void refresh() {
        DataLoaderMgr.getAdLoader().refresh(false, new RefreshCallback<List<Ad>>() {

            @Override
            public void call(List<Ad> obj) {
                ads = obj;
            }

            // On error the previously cached list is kept.
            @Override
            public void onError() {
            }
        });
    }

    /**
     * Returns a new list of the ads of the given type, empty when none match or nothing is cached.
     */
    public List<Ad> getAds(Ad.Type type) {
        List<Ad> retAds = new ArrayList<Ad>();
        if (ads != null && ads.size() > 0)
            for (Ad ad : ads) {
                if (ad.getType() == type)
                    retAds.add(ad);
            }
        return retAds;
    }
}
